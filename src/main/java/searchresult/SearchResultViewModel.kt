/*
 * Caches one search and its per-category product loads, keyed by the last request. search hands
 * back the cached LiveData when asked again with an equal request, and drops both caches when the
 * request changes. products makes each tab's load once per category, against the request current
 * at that moment. Every load emits Loading first, then the result or an ErrorState.
 */
package searchresult

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.CatalogRepository
import proto.ProductMeta
import proto.SearchRequest
import proto.SearchResponse
import source.PageSource
import state.UiState

/** Search results: the search, its tabs (categories), and each tab's products. */
@HiltViewModel
class SearchResultViewModel @Inject constructor(private val repository: CatalogRepository) : PageSource() {

    private var request: SearchRequest? = null
    private var result: LiveData<UiState<SearchResponse>>? = null
    /**
     * The product loads, one per category id, valid only for the current request.
     */
    private val pages = HashMap<String, LiveData<UiState<List<ProductMeta>>>>()

    /** false once the tabs are ready (the one-time prompt then shows). */
    val promptShown: LiveData<Boolean> get() = loading()

    fun search(request: SearchRequest): LiveData<UiState<SearchResponse>> {
        // Protobuf messages compare by field values, so an equal request reuses the cached result.
        // A different one also clears the tabs, so the old search's products never show under the
        // new one.
        if (request != this.request) {
            result = null
            pages.clear()
        }
        this.request = request
        // A new load is made on the first call and after any change; its call runs once it is
        // observed.
        return result ?: liveData {
            emit(UiState.Loading)
            emit(runCatching { repository.search(request) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
        }.also { result = it }
    }

    /** The products the search finds in one category (a tab). */
    fun products(categoryId: String): LiveData<UiState<List<ProductMeta>>> = pages.getOrPut(categoryId) {
        // Before any search the default request is used, and that load stays cached for the
        // category until search is called with a different request.
        val asked = request ?: SearchRequest.getDefaultInstance()
        liveData {
            emit(UiState.Loading)
            emit(runCatching { repository.searchCategory(asked, categoryId) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
        }
    }
}

/** SearchResultFragment's arguments (res/xml/nav_graph.xml). */
data class SearchResultFragmentArgs(
    val seriesId: String,
    val labelId: String,
    val keyword: String,
    val filterKey: String,
    val filterValue: String,
    val categoryId: String,
    val fromSearch: Boolean,
) : androidx.navigation.NavArgs {
    /**
     * Missing strings become "", a blank keyword falls back to hotKeywordId, and a missing
     * fromSearch reads as false.
     */
    companion object {
        @JvmStatic
        fun fromBundle(b: android.os.Bundle) = SearchResultFragmentArgs(
            b.getString("seriesId").orEmpty(), b.getString("labelId").orEmpty(),
            b.getString("keyword").orEmpty().ifBlank { b.getString("hotKeywordId").orEmpty() },
            b.getString("filterKey").orEmpty(), b.getString("filterValue").orEmpty(), b.getString("categoryId").orEmpty(),
            b.getBoolean("fromSearch"),
        )
    }
}
