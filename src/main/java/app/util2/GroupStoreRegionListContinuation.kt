/*
 * Collects cached store-region lists for type, one per group in order, and reports them through
 * callback.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.StoreRegion

suspend fun getGroupStoreTypeRegionList(
        callback: ApiCallback<ArrayList<ArrayList<StoreRegion>>>?,
        groups: ArrayList<String>,
        type: String) {

    callback ?: return

    val data = ArrayList<ArrayList<StoreRegion>>()

    groups.forEach {
        StoreRegionFlow(with(PreferenceStore) { context.dataStore }.data, type, it).first()?.let {
            data.add(it)
        }
    }

    // Skipped groups shift indices relative to groups; the error is sent only when no group had a
    // value.
    if (data.size == 0)
        callback.onError("")
    else
        callback.onSuccess(data)
}
