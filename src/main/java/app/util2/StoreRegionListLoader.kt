/*
 * Reads the current store-region list for a store type and city and passes it to the callback. An
 * empty list is reported as a failure with an empty message.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.StoreRegion

suspend fun loadStoreRegionList(callback: ApiCallback<ArrayList<StoreRegion>>?, storeType: String, city: String) {
    callback ?: return
    val dataStore = with(PreferenceStore) { context.dataStore }
    val flow = StoreRegionFlow(dataStore.data, storeType, city)
    if (flow.first().size == 0) {
        callback.onFailure("")
    } else {
        callback.onSuccess(flow.first())
    }
}
