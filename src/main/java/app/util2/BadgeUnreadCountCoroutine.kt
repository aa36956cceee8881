/*
 * Gives the callback the latest stored badge unread count, or does nothing if the callback is
 * null.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first

suspend fun badgeUnreadCountCoroutine(
    callback: ApiCallback<Int>?
) {
    if (callback == null) {
        return
    }

    callback.onResult(PreferenceStore.badgeUnreadCount.first())
}
