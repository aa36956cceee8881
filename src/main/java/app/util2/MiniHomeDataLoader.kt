/*
 * Reads the cached AllProductItem stored under key from the preference DataStore and passes it to
 * the callback, or fails when its products list is empty.
 */
package app.util2

import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.AllProductItem
import callback.ApiCallback

/**
 * 小首頁資料
 */
class MiniHomeDataLoader (private val callback: ApiCallback<AllProductItem>?, private val key: String) {

    suspend operator fun invoke() {
        callback ?: return
        val flow = AllProductItemFlow(with(PreferenceStore) { context.dataStore }.data, key)

        if (flow.first().products.isEmpty()) {
            callback.onFailure("")

        } else {
            callback.onSuccess(flow.first())
        }
    }

}
