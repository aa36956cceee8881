package source

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The model behind a list of product tabs (a category's list, search results): the grid's mode,
 * which the tabs' pages follow, and whether the tabs are still coming (true until the pages are
 * ready).
 */
abstract class PageSource : ViewModel() {
    /** 0: two columns; 1: one column. */
    val mode = MutableLiveData(0)

    private val loading = MutableLiveData(true)

    fun loading(): LiveData<Boolean> = loading

    fun pagesReady() {
        loading.value = false
    }
}
