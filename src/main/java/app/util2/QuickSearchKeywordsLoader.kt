/*
 * Passes the cached quick-search keyword list from PreferenceStore to the callback, or calls
 * onFailure with an empty message when the list is empty; a null callback skips everything.
 */
package app.util2

import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.QuickSearch
import callback.ApiCallback
import java.util.ArrayList

class QuickSearchKeywordsLoader (private val callback: ApiCallback<ArrayList<QuickSearch>>?) {

    suspend operator fun invoke() {
        callback ?: return
        if (PreferenceStore.getQuickSearchKeywords().first().isEmpty()) {
            callback.onFailure("")
        } else {
            callback.onSuccess(PreferenceStore.getQuickSearchKeywords().first())
        }
    }

}
