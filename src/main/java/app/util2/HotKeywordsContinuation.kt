/*
 * Reports cached hot keywords or, for an empty list, an error; success reads the store again.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first

suspend fun getHotKeywords(callback: ApiCallback<ArrayList<String>>?) {

    callback ?: return

    if (PreferenceStore.getHotKeywords().first().size == 0)
        callback.onError("")
    else
        callback.onSuccess(PreferenceStore.getHotKeywords().first())
}
