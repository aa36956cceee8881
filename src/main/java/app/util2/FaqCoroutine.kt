/*
 * Gives the callback the stored FAQ list of key-value groups.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair

suspend fun faqCoroutine(
    callback: ApiCallback<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>?
) {
    if (callback == null) {
        return
    }

    // An empty stored list counts as a failure and is reported with an empty message. If the list
    // is not empty, it is read again and passed to onResult.
    if (PreferenceStore.faqList.first().size == 0) {
        callback.onFailure("")
    } else {
        callback.onResult(PreferenceStore.faqList.first())
    }

}
