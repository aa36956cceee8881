package app.util2

import kotlinx.coroutines.flow.first
import callback.ApiCallback

class NewMessageEventIdLoader (private val callback: ApiCallback<Int>?) {

    suspend operator fun invoke() {
        callback ?: return
        // Always succeeds with the first value of getNewMessageEventId.
        callback.onSuccess(PreferenceStore.getNewMessageEventId().first())
    }

}
