/*
 * Room database with a single Page table, reached through pageDao, at schema version 1.
 */
package com.zalrirex.shopping.data.provider.cache

import androidx.room.Database
import androidx.room.RoomDatabase
import dao.Page
import dao.PageDao

@Database(entities = [Page::class], version = 1, exportSchema = false)
abstract class ZalrirexCacheDb : RoomDatabase() {

    abstract val pageDao: PageDao
}
