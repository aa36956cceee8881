/*
 * Reports the remembered login phone as success; there is no error path.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first

suspend fun getLoginPhone(callback: ApiCallback<String>?) {

    callback ?: return

    callback.onSuccess(PreferenceStore.getLoginPhoneMemory().first())
}
