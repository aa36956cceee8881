package prefetch

import android.app.Activity
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.api.ImageCollectService
import app.api.ProductCategoryService
import app.network.ApiClientProvider
import com.google.gson.Gson
import com.zalrirex.shopping.data.provider.cache.ZalrirexCacheDb
import com.zalrirex.shopping.data.provider.prefetch.PrefetchWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import dao.Page
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the pages the first screens show (the home feed and the categories) ahead of time into
 * the cache database, so the home and catalog tabs can show them before their own calls return.
 * start() hands the work to WorkManager (PrefetchWorker, once at a time, when online).
 */
@Singleton
class Prefetcher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cacheDb: ZalrirexCacheDb,
) {

    fun start() {
        val request = OneTimeWorkRequestBuilder<PrefetchWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    /** Fetches each page and stores it; a page whose call fails keeps its older copy. */
    suspend fun prefetch() = withContext(Dispatchers.IO) {
        val client = ApiClientProvider(context).plainClient()
        try {
            store(PAGE_HOME, client.create(ImageCollectService::class.java).getHome().execute())
        } catch (e: IOException) {
            // The home page keeps its older copy; the categories are still fetched.
        }
        store(PAGE_CATEGORIES, client.create(ProductCategoryService::class.java).getProductCategories().execute())
    }

    private fun store(name: String, response: retrofit2.Response<*>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            cacheDb.pageDao.put(Page(name, Gson().toJson(body), System.currentTimeMillis()))
        }
    }

    companion object {
        const val WORK_NAME = "prefetch"
        const val PAGE_HOME = "home"
        const val PAGE_CATEGORIES = "categories"

        /** Makes WorkManager ready for this app (with the app's Hilt worker factory). */
        fun install(activity: Activity) {
            WorkManager.getInstance(activity.applicationContext)
        }
    }
}
