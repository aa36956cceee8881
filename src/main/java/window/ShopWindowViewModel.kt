package window

import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.CatalogRepository
import proto.ShopWindow
import state.UiState

/** A shop window laid out in columns, and each column's height (its bottom) in pixels. */
data class ShopWindowData(val info: ShopWindow, val bottomOffsets: List<Int>)

/** The shop window screen: the window for the screen's width, and the columns' scroll positions. */
@HiltViewModel
class ShopWindowViewModel @Inject constructor(private val repository: CatalogRepository) : ViewModel() {

    private val states = MutableLiveData<Map<String, Parcelable?>>(emptyMap())
    private var items: LiveData<UiState<ShopWindowData>>? = null
    private var key = ""

    /** Called with each new view of the screen (the data and the saved positions stay). */
    fun attach(owner: LifecycleOwner) {
        items?.removeObservers(owner)
    }

    fun loadItems(id: String, screenWidth: Int): LiveData<UiState<ShopWindowData>> {
        if (key != "$id/$screenWidth") items = null
        key = "$id/$screenWidth"
        return items ?: liveData {
            emit(UiState.Loading)
            emit(runCatching { repository.shopWindow(id, screenWidth, GAP) }
                .fold({ (window, heights) -> UiState.OrderEvent(ShopWindowData(window, heights)) }, { UiState.ErrorState(it) }))
        }.also { items = it }
    }

    fun savedStates(): LiveData<Map<String, Parcelable?>> = states

    /** Keeps a column's scroll position (null forgets it). */
    fun saveScrollState(column: String, state: Parcelable?) {
        states.value = states.value.orEmpty() + (column to state)
    }

    private companion object {
        const val GAP = 16
    }
}

/** StaggeredShopWindowFragment's arguments (res/xml/nav_graph.xml). */
data class ShopWindowFragmentArgs(val id: String) : androidx.navigation.NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: android.os.Bundle) = ShopWindowFragmentArgs(bundle.getString("id").orEmpty())
    }
}
