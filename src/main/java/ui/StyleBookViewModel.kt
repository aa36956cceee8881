package ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import api.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.CatalogRepository
import proto.Outfit
import proto.OutfitRequest
import proto.OutfitStyleRequest
import proto.OutfitStyleResponse
import proto.ProductMeta
import proto.Style
import state.UiState

/** The style books read: whether the read worked, and the books. */
data class StylesResult(val isSuccess: Boolean, val styles: List<Style>)

/** The style book screens: the books (covers), the one chosen, and a book's pages and products. */
@HiltViewModel
class StyleBookViewModel @Inject constructor(private val repository: CatalogRepository) : ViewModel() {

    private val stylesData = MutableLiveData<UiState<StylesResult>>()
    val styles: LiveData<UiState<StylesResult>> = stylesData

    /** The id of the book chosen last. */
    val selection = MutableLiveData<String>()
    private var outfitStyle: LiveData<UiState<ApiResult<OutfitStyleResponse>>>? = null

    fun load(owner: LifecycleOwner) {
        viewModelScope.launch {
            stylesData.value = runCatching { repository.styles() }
                .fold({ UiState.OrderEvent(StylesResult(true, it)) }, { UiState.ErrorState(it) })
        }
    }

    fun select(id: String, styles: List<Style>) {
        if (styles.any { it.id == id }) selection.value = id
    }

    fun getOutfitStyle(request: OutfitStyleRequest): LiveData<UiState<ApiResult<OutfitStyleResponse>>> = outfitStyle ?: liveData {
        emit(UiState.Loading)
        emit(runCatching { repository.outfitStyle(request) }.fold({ UiState.OrderEvent(ApiResult(it)) }, { UiState.ErrorState(it) }))
    }.also { outfitStyle = it }

    fun removeObservers(owner: LifecycleOwner) {
        outfitStyle?.removeObservers(owner)
        outfitStyle = null
    }
}

/** A style book's pages with the products' metas by id. */
data class OutfitData(val style: Outfit, val metasMap: Map<String, ProductMeta>)

/** An outfit as shown: shouldAnimate while its dots were not shown yet. */
data class OutfitResult(val data: OutfitData, val shouldAnimate: Boolean)

/** A style book page by page: the outfit, the page shown, and whether the read failed. */
@HiltViewModel
class OutfitViewModel @Inject constructor(private val repository: CatalogRepository) : ViewModel() {

    private val outfit = MutableLiveData<UiState<OutfitResult>>()
    private var request: OutfitRequest? = null
    private val position = MutableLiveData(0)
    private val error = MutableLiveData<Boolean>()
    private var animated = false

    /** Called with each new view of the screen: the outfit read is kept. */
    fun bindLifecycle(owner: LifecycleOwner) {
        outfit.removeObservers(owner)
    }

    fun outfitLiveData(request: OutfitRequest): LiveData<UiState<OutfitResult>> {
        // One read a request: the screen observes it twice (onReload and onViewCreated), and a second
        // read answering later would place the dots again after a tap showed them.
        if (request != this.request) {
            this.request = request
            load(request)
        }
        return outfit
    }

    private fun load(request: OutfitRequest) {
        viewModelScope.launch {
            val read = runCatching { repository.outfit(request.style) }
            error.value = read.isSuccess
            outfit.value = read.fold({ (o, metas) ->
                UiState.OrderEvent(OutfitResult(OutfitData(o, metas), !animated)).also { animated = true }
            }, { UiState.ErrorState(it) })
        }
    }

    fun positionLiveData(): LiveData<Int> = position

    /** false after a read that failed (true after one that worked). */
    fun errorLiveData(): LiveData<Boolean> = error

    fun retry() {
        request?.let { load(it) }
    }

    /** The page with this picture is shown. */
    fun selectItem(outfitId: String, imageHash: String) {
        val index = (outfit.value as? UiState.OrderEvent)?.data?.data?.style?.itemsList?.indexOfFirst { it.imageHash == imageHash } ?: -1
        if (index >= 0) position.value = index
    }
}

/** StyleBookCoverFragment's arguments: a style book to open at once (part of its id). */
data class StyleBookCoverArgs(val query: String) : androidx.navigation.NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: android.os.Bundle) = StyleBookCoverArgs(bundle.getString("query").orEmpty())
    }
}
