/*
 * Serves the home feed and the product categories as LiveData, both built by one load routine on
 * the IO dispatcher. It emits Loading, then the page's cached JSON from the cache database if
 * there is any, then the server's body. The server's body is also written back to the cache with
 * the current time. An error is emitted only when there is neither a cached copy nor a server
 * body.
 */
package home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.ImageCollectService
import app.api.ProductCategoryService
import app.network.ApiClientProvider
import com.google.gson.Gson
import com.zalrirex.shopping.data.provider.cache.ZalrirexCacheDb
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dao.Page
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import prefetch.Prefetcher
import state.UiState
import tw.com.zalrirex.shopping.api.model.Home
import tw.com.zalrirex.shopping.api.model.ProductCategories

/**
 * The home and catalog tabs' content: first the copy the prefetcher cached (if any), then the
 * server's (the app's home and category calls), which also refreshes the cache.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cacheDb: ZalrirexCacheDb,
) : ViewModel() {

    /**
     * Both LiveData are created with the view model, but a liveData block starts only once it is
     * observed.
     */
    val home: LiveData<UiState<Home>> = load(Prefetcher.PAGE_HOME, Home::class.java) {
        ApiClientProvider(context).plainClient().create(ImageCollectService::class.java).getHome().execute()
    }

    val categories: LiveData<UiState<ProductCategories>> = load(Prefetcher.PAGE_CATEGORIES, ProductCategories::class.java) {
        ApiClientProvider(context).plainClient().create(ProductCategoryService::class.java).getProductCategories().execute()
    }

    private fun <T : Any> load(page: String, type: Class<T>, call: () -> retrofit2.Response<T>): LiveData<UiState<T>> =
        liveData(Dispatchers.IO) {
            emit(UiState.Loading)
            val gson = Gson()
            // Pages are cached as Gson JSON under the page key and read back into the given class.
            val cached = cacheDb.pageDao.get(page)?.let { gson.fromJson(it.body, type) }
            if (cached != null) emit(UiState.OrderEvent(cached))
            // An exception from the call is caught, so a network failure falls through to the
            // cached copy or to an error state.
            val fresh = runCatching { call() }
            val body = fresh.getOrNull()?.body()
            when {
                body != null -> {
                    cacheDb.pageDao.put(Page(page, gson.toJson(body), System.currentTimeMillis()))
                    emit(UiState.OrderEvent(body))
                }
                // When a cached copy was shown, a failed refresh emits nothing more and the cached
                // data stays. Without one, the error is the exception thrown or, for a response
                // with no body, one naming its HTTP code.
                cached == null -> emit(UiState.ErrorState(fresh.exceptionOrNull() ?: IllegalStateException("HTTP ${fresh.getOrNull()?.code()}")))
            }
        }
}
