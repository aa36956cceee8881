/*
 * Passes the stored app version to the callback, or reports a failure with an empty message when
 * no version string is stored.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.Version

suspend fun loadAppVersion(callback: ApiCallback<Version>?) {
    callback ?: return
    if (PreferenceStore.version.first().version == null) {
        callback.onFailure("")
    } else {
        callback.onSuccess(PreferenceStore.version.first())
    }
}
