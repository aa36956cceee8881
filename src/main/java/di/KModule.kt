/*
 * Supplies the HTTP client and the cache database to Hilt's singleton component, so each is built
 * once and shared by every injection point.
 */
package di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import android.content.Context
import androidx.room.Room
import com.zalrirex.shopping.data.provider.cache.ZalrirexCacheDb
import dagger.hilt.android.qualifiers.ApplicationContext

/** What the K generation injects that no class of its own constructs. */
@Module
@InstallIn(SingletonComponent::class)
object KModule {

    /**
     * Connect, read and write each time out after 15 seconds, so a stalled call fails rather than
     * hanging.
     */
    @Provides
    @Singleton
    fun okHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15L, TimeUnit.SECONDS)
        .readTimeout(15L, TimeUnit.SECONDS)
        .writeTimeout(15L, TimeUnit.SECONDS)
        .build()

    /**
     * The file name fixes where the database lives on disk; a different name starts from a fresh
     * file.
     */
    @Provides
    @Singleton
    fun cacheDb(@ApplicationContext context: Context): ZalrirexCacheDb =
        Room.databaseBuilder(context, ZalrirexCacheDb::class.java, "zalrirex_cache.db").build()
}
