package special

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import model.ProductItem
import network.CatalogRepository
import proto.ProductMeta
import proto.SpecialIssue
import state.UiState

/**
 * A special issue: its entries by category, the category chosen, the colours picked (a filter,
 * per product), the product to open and the product to add to the cart, the header's state, and
 * how far the list is scrolled.
 */
@HiltViewModel
class SpecialIssueViewModel @Inject constructor(private val repository: CatalogRepository) : ViewModel() {

    private var issue: LiveData<UiState<SpecialIssue>>? = null
    private var issueId = ""
    private val categories = MutableLiveData<Map<Int, List<ProductItem>>>(emptyMap())
    val selectedCategory = MutableLiveData(0)
    private val query = MutableLiveData<Map<String, String>>(emptyMap())
    private val filter = MutableLiveData<Map<String, String>>(emptyMap())
    private val wished = androidx.lifecycle.MediatorLiveData<Boolean>().apply {
        val update = { value = !query.value.isNullOrEmpty() || !filter.value.isNullOrEmpty() || selectedCategory.value != 0 }
        addSource(query) { update() }
        addSource(filter) { update() }
        addSource(selectedCategory) { update() }
    }
    private val product = MutableLiveData<ProductMeta?>()
    private val toast = MutableLiveData("")
    private val headerVisible = MutableLiveData(true)
    private val offset = MutableLiveData(0)
    private val coachShown = MutableLiveData(false)

    /** Called with each new view of the screen; what was read and chosen stays. */
    fun init(owner: LifecycleOwner) {
        issue?.removeObservers(owner)
    }

    fun observeSpecialIssue(issueId: String): LiveData<UiState<SpecialIssue>> {
        if (issueId != this.issueId) issue = null
        this.issueId = issueId
        return issue ?: liveData {
            emit(UiState.Loading)
            emit(runCatching { repository.specialIssue(issueId) }.fold({
                categoryNames = it.categoriesList.map { c -> c.name }
                UiState.OrderEvent(it)
            }, { UiState.ErrorState(it) }))
        }.also { issue = it }
    }

    /** The categories' names, by place. */
    var categoryNames: List<String> = emptyList()
        private set

    /** The entries of each category, by the category's place. */
    fun categories(): MutableLiveData<Map<Int, List<ProductItem>>> = categories

    fun observeShowDialog(): LiveData<Boolean> = coachShown

    /** True while something is chosen (a category other than the first, a colour): the reset button then shows it. */
    fun observeWishIcon(): LiveData<Boolean> = wished

    fun observeHeader(): LiveData<Boolean> = headerVisible

    fun isHeaderVisible(): MutableLiveData<Boolean> = headerVisible

    fun observeProduct(): MutableLiveData<ProductMeta?> = product

    /** The id of a product to put in the cart ("" for none). */
    fun observeToast(): MutableLiveData<String> = toast

    fun observeOffset(): LiveData<Int> = offset

    fun clearSelection() {
        selectedCategory.value = 0
    }

    fun clearQuery(): MutableLiveData<Map<String, String>> = query

    /** Colours picked, by product id. */
    fun clearFilter(): MutableLiveData<Map<String, String>> = filter

    fun setOffset(value: Int) {
        if (offset.value != value) offset.value = value
    }
}

/** SpecialIssueFragment's arguments (res/xml/nav_graph.xml). */
data class SpecialIssueFragmentArgs(val issueId: String) : androidx.navigation.NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: android.os.Bundle) = SpecialIssueFragmentArgs(bundle.getString("issueId").orEmpty())
    }
}
