package ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import androidx.paging.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.CatalogRepository
import proto.Review
import proto.ReviewPage
import state.UiState

/**
 * The reviews screen: the first page at once, then the pages after it, loaded as the list
 * reaches its end (paging, keyed by the page token).
 */
@HiltViewModel
class RatingViewModel @Inject constructor(private val repository: CatalogRepository) : ViewModel() {

    private var first: LiveData<UiState<ReviewPage>>? = null
    private var rest: LiveData<UiState<PagingData<Review>>>? = null

    /** Forgets the pages loaded, so the next loads start again (a refresh). */
    fun reset(owner: LifecycleOwner) {
        first?.removeObservers(owner)
        rest?.removeObservers(owner)
        first = null
        rest = null
    }

    fun loadRatings(productId: String): LiveData<UiState<ReviewPage>> = first ?: liveData {
        emit(UiState.Loading)
        emit(runCatching { repository.reviews(productId, "") }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }.also { first = it }

    fun loadRatingPages(productId: String, pageToken: String): LiveData<UiState<PagingData<Review>>> = rest ?: Pager(
        PagingConfig(pageSize = CatalogRepository.REVIEW_PAGE, enablePlaceholders = false),
    ) { ReviewSource(repository, productId, pageToken) }
        .liveData
        .cachedIn(viewModelScope)
        .map<PagingData<Review>, UiState<PagingData<Review>>> { UiState.OrderEvent(it) }
        .also { rest = it }

    /** The pages from [start] on; each page's key is its token, the next key the page's own token. */
    class ReviewSource(
        private val repository: CatalogRepository,
        private val productId: String,
        private val start: String,
    ) : PagingSource<String, Review>() {
        override suspend fun load(params: LoadParams<String>): LoadResult<String, Review> = runCatching {
            repository.reviews(productId, params.key ?: start)
        }.fold(
            { page -> LoadResult.Page(page.reviewsList, null, page.nextPageToken.ifBlank { null }) },
            { LoadResult.Error(it) },
        )

        override fun getRefreshKey(state: PagingState<String, Review>): String? = null
    }
}

/** RatingFragment's arguments (res/xml/nav_graph.xml); a blank product id means all products' reviews. */
data class RatingArgs(val productId: String) : androidx.navigation.NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: android.os.Bundle) = RatingArgs(bundle.getString("productId").orEmpty())
    }
}
