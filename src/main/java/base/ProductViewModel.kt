/*
 * Builds cached LiveData streams for one category at a time. contents loads a category's tabs, and
 * products loads one tab's products for whichever category contents last set. Each stream emits
 * Loading, then the data as OrderEvent or the failure as ErrorState. A new category id in contents
 * drops the cached contents and every cached tab.
 */
package base

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.CatalogRepository
import proto.CategoryContents
import proto.ProductMeta
import source.PageSource
import state.UiState

/** A category's product list: its tabs, and each tab's products. */
@HiltViewModel
class ProductViewModel @Inject constructor(private val repository: CatalogRepository) : PageSource() {

    private var categoryId = ""
    private var contents: LiveData<UiState<CategoryContents>>? = null
    private val pages = HashMap<String, LiveData<UiState<List<ProductMeta>>>>()

    fun contents(categoryId: String, categoryType: String): LiveData<UiState<CategoryContents>> {
        // Switching categories clears both caches. For example, going from "A" to "B" discards A's
        // tabs, so a tab id that both share is fetched again for B.
        if (categoryId != this.categoryId) {
            contents = null
            pages.clear()
        }
        this.categoryId = categoryId
        // While the category stays the same, the same LiveData is returned, so its load runs once
        // and later observers get the last state.
        return contents ?: liveData {
            emit(UiState.Loading)
            emit(runCatching { repository.categoryContents(categoryId) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
        }.also { contents = it }
    }

    /** The products of the tab with this id. */
    fun products(tabId: String): LiveData<UiState<List<ProductMeta>>> = pages.getOrPut(tabId) {
        // Captured when the tab's stream is created, so the block queries that category even after
        // contents switches to another one.
        val category = categoryId
        liveData {
            emit(UiState.Loading)
            emit(runCatching { repository.categoryProducts(category, tabId) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
        }
    }
}

/** ProductListFragment's arguments (res/xml/nav_graph.xml). */
data class ProductListArgs(val categoryId: String, val categoryType: String, val currentCategory: String) : androidx.navigation.NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: android.os.Bundle) = ProductListArgs(
            bundle.getString("categoryId").orEmpty(),
            bundle.getString("categoryType").orEmpty(),
            bundle.getString("currentCategory").orEmpty(),
        )
    }
}
