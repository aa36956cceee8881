/*
 * Reads the current user-question item for a suffix and passes it to the callback. An item with no
 * order number, which includes the empty fallback, is reported as a failure with an empty message.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.UserQuestionItem

suspend fun loadUserQuestionItem(callback: ApiCallback<UserQuestionItem?>?, suffix: String?) {
    callback ?: return
    val dataStore = with(PreferenceStore) { context.dataStore }
    val flow = UserQuestionFlow(dataStore.data, suffix)
    if (flow.first().orderNo == null) {
        callback.onFailure("")
    } else {
        callback.onSuccess(flow.first())
    }
}
