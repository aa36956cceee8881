package app.util2

import db.ResultCallback
import kotlinx.coroutines.flow.first

suspend fun badgeUnreadCountCoroutine(
    callback: ResultCallback<Int>?
) {
    if (callback == null) {
        return
    }

    // Takes only the current value, then stops collecting the flow.
    val unread = App.instance.badgeUnreadCount.first()
    callback.onResult(unread)
}
