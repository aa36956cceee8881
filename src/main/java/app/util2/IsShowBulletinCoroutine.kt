/*
 * Tells the callback whether a bulletin should be shown by checking its id against the stored
 * bulletin list.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.Bulletin

// A bulletin is shown unless one with the same id is already stored.
suspend fun isShowBulletinCoroutine(callback: ApiCallback<Boolean>?,
                                    bulletin: Bulletin?) {
    if(callback == null){
        return
    }

    if(bulletin == null){
        callback.onResult(true)
        return
    }

    val title = bulletin.title
    // A null or empty title means true before any ids are compared.
    if(title == null || title.isEmpty()){
        callback.onResult(true)
        return
    }

    var isShow = true
    // The loop stops at the first match. For example, stored ids [3, 7] and bulletin id 7 give
    // false, while id 5 gives true.
    for (index in 0 until PreferenceStore.bulletins.first().size) {
        if (bulletin.id == PreferenceStore.bulletins.first()[index].id) {
            isShow = false
            break
        }
    }
    callback.onResult(isShow)
}
