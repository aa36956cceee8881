/*
 * Converts each preferences snapshot into a store-region list and passes it downstream.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.StoreRegion

class StoreRegionFlowCollector(
    private val collector: FlowCollector<ArrayList<StoreRegion>>,
    private val storeType: String,
    private val city: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The key joins the prefix, store type and city with no separator. For example, type "A"
        // and city "B" read PRF_STORE_TYPE_CITY_LIST_AB.
        val json = value[stringPreferencesKey("PRF_STORE_TYPE_CITY_LIST_" + storeType + city)]
        // A missing key is parsed as empty text. A null parse result becomes an empty list, so
        // downstream always receives a list.
        collector.emit(Gson().fromJson<ArrayList<StoreRegion>>(json ?: "", StoreRegionListTypeToken().type) ?: ArrayList())
    }
}
