package ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.CatalogRepository
import proto.ListSearchKeywordsResponse
import proto.SearchRequest
import state.UiState

/**
 * The search screen: the hint and hot keywords, the suggestions for what is typed, the searches
 * made before (newest first, each once, at most [MAX_HISTORY], kept in the DataStore), and the
 * search itself.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val repository: CatalogRepository,
    private val dataStore: DataStoreRepository,
) : ViewModel() {

    private val keywords = MutableLiveData<UiState<ListSearchKeywordsResponse>>()
    val uiState: LiveData<UiState<ListSearchKeywordsResponse>> = keywords

    private val historyData = MutableLiveData<List<String>>()
    val history: LiveData<List<String>> = historyData

    private val suggestionData = MutableLiveData<List<String>>(emptyList())
    val suggestions: LiveData<List<String>> = suggestionData

    private var names: List<String>? = null
    private var query = ""

    init {
        viewModelScope.launch { historyData.value = readHistory() }
    }

    /** Loads the hot keywords (once per screen). */
    fun bind(owner: LifecycleOwner) {
        if (keywords.value is UiState.OrderEvent) return
        viewModelScope.launch {
            keywords.value = UiState.Loading
            keywords.value = runCatching { repository.searchKeywords() }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) })
        }
    }

    /** The suggestions for this text: the names that contain it (none for a blank text). */
    fun updateQuery(text: String) {
        query = text
        if (text.isBlank()) {
            suggestionData.value = emptyList()
            return
        }
        viewModelScope.launch {
            val all = names ?: runCatching { repository.searchSuggestions() }.getOrNull()?.also { names = it } ?: emptyList()
            if (query == text) suggestionData.value = all.filter { it.contains(text.trim(), ignoreCase = true) && it != text.trim() }
        }
    }

    fun addHistory(keyword: String) {
        viewModelScope.launch {
            val list = withAdded(readHistory(), keyword)
            dataStore.putString(HISTORY, list.joinToString("\n"))
            historyData.value = list
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            dataStore.putString(HISTORY, "")
            historyData.value = emptyList()
        }
    }

    fun search(owner: LifecycleOwner, request: SearchRequest): LiveData<UiState<*>> = liveData {
        emit(runCatching { repository.search(request) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }

    private suspend fun readHistory() = dataStore.readString(HISTORY, "").split('\n').filter { it.isNotBlank() }

    companion object {
        private const val HISTORY = "search_history"
        const val MAX_HISTORY = 10

        /** The history with this keyword put first: trimmed, once, at most [MAX_HISTORY] entries. */
        fun withAdded(history: List<String>, keyword: String): List<String> {
            val text = keyword.trim()
            if (text.isEmpty()) return history
            return (listOf(text) + history.filter { it != text }).take(MAX_HISTORY)
        }
    }
}

/** SearchFragment's arguments (res/xml/nav_graph.xml). */
data class SearchFragmentArgs(val keyword: String) : androidx.navigation.NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: android.os.Bundle) = SearchFragmentArgs(bundle.getString("keyword").orEmpty())
    }
}
