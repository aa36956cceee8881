package com.zalrirex.shopping.data.provider.cache

import androidx.room.RoomDatabase
import dao.PageDao

abstract class ZalrirexCacheDb : RoomDatabase() {

    /**
     * Room generates the implementation behind this DAO accessor.
     */
    abstract val pageDao: PageDao
}
