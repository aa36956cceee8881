package dao

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

/** One cached page of content: its name (e.g. "home"), its body as fetched, and when. */
@Entity(tableName = "page")
data class Page(
    @PrimaryKey val name: String,
    val body: String,
    val updatedAt: Long,
)

/** The pages the prefetcher stores and the screens read first. Call off the main thread. */
@Dao
interface PageDao {
    @Query("SELECT * FROM page WHERE name = :name")
    fun get(name: String): Page?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(page: Page)
}
