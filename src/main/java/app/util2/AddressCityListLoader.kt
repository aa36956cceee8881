/*
 * Reads the stored address list and passes it to the callback. The list is passed whole, or cut
 * down to cities that have at least one serviced region.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.Address

suspend fun loadAddressCityList(callback: ApiCallback<ArrayList<Address>>?, onlyHaveRegion: Boolean) {
    callback ?: return
    // A null stored list is returned as it is. So is any list when the caller does not ask to keep
    // only cities with regions.
    if (PreferenceStore.addresses.first() == null || !onlyHaveRegion) {
        callback.onSuccess(PreferenceStore.addresses.first())
        return
    }

    val categoryList = ArrayList<Address>()
    for (address in PreferenceStore.addresses.first()) {
        categoryList.add(address.clone())
    }
    // Keep only serviced regions, and only cities that still have any
    val result = ArrayList<Address>()
    for (n in categoryList.indices) {
        // Each copy's regions are emptied and then refilled from the stored entry at the same
        // index n. This only works because both lists line up position by position. For example, a
        // city with regions A (serviced) and B (not) ends up with just A.
        categoryList[n].regions.clear()
        for (s in PreferenceStore.addresses.first()[n].regions.indices) {
            val detail = PreferenceStore.addresses.first()[n].regions[s]
            if (detail.isServiced) {
                categoryList[n].regions.add(detail)
            }
        }
        if (categoryList[n].regions.size > 0) {
            result.add(categoryList[n])
        }
    }
    callback.onSuccess(result)
}
