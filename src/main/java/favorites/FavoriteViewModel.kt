package favorites

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.FavoriteService
import app.api.ProductService
import app.network.ApiClientProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import datastore.DataStoreRepository
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import state.UiState
import tw.com.zalrirex.shopping.api.model.FavoriteProductItem
import viewmodel.result

/**
 * FavoriteFragment's pages: the member's favourites and restock alerts (the app's favourites call,
 * GET v1/users/favorites, which gives both), removing one or all of either (DELETE
 * v1/users/favorites, DELETE v1/products/notify), the page shown, and the page to load again.
 */
@HiltViewModel
class FavoriteViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dataStore: DataStoreRepository,
) : ViewModel() {
    val selectedPosition = MutableLiveData<Int>()
    /** The page (0 favourites, 1 restock alerts) whose list changed. */
    val refreshPage = MutableLiveData<Int>()

    /** The favourites, or with [arrivals] the restock alerts. */
    fun items(arrivals: Boolean): LiveData<UiState<List<FavoriteProductItem>>> = liveData {
        emit(result { load(arrivals) })
    }

    fun remove(item: FavoriteProductItem): LiveData<UiState<Unit>> = liveData {
        emit(result { remove(item.isArrivalNotify, listOf(item)) })
    }

    /** Removes all the favourites. */
    fun openFirstTabConfirmWithResult(owner: LifecycleOwner): LiveData<UiState<Unit>> = liveData {
        emit(result { remove(false, load(false)) })
    }

    /** Removes all the restock alerts. */
    fun openSecondTabConfirmWithResult(owner: LifecycleOwner): LiveData<UiState<Unit>> = liveData {
        emit(result { remove(true, load(true)) })
    }

    /** Whether the restock alerts were explained already: false the first time only. */
    fun getDialogState(): LiveData<Boolean> = liveData {
        val shown = dataStore.getBoolean(ARRIVAL_INFO_SHOWN, false)
        emit(shown)
        if (!shown) dataStore.setBoolean(ARRIVAL_INFO_SHOWN, true)
    }

    private suspend fun load(arrivals: Boolean): List<FavoriteProductItem> =
        execute(client().create(FavoriteService::class.java).favorites).filter { it.isArrivalNotify == arrivals }

    private suspend fun remove(arrivals: Boolean, items: List<FavoriteProductItem>) {
        if (items.isEmpty()) return
        if (arrivals) {
            execute(client().create(ProductService::class.java).cancelProductNotify(ArrayList(items.map { it.sn }))).close()
        } else {
            execute(client().create(FavoriteService::class.java).removeFavorites(ArrayList(items.map { it.id }))).close()
        }
    }

    private fun client() = ApiClientProvider(context).authClient()

    private suspend fun <T> execute(call: Call<T>): T = withContext(Dispatchers.IO) {
        val response = call.execute()
        response.body() ?: throw IOException("HTTP ${response.code()}")
    }

    private companion object {
        const val ARRIVAL_INFO_SHOWN = "arrival_info_shown"
    }
}
