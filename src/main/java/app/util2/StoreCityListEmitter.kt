/*
 * Parses the stored store-city list JSON from each Preferences snapshot with Gson and emits it to
 * the wrapped collector.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo

class StoreCityListEmitter(private val collector: FlowCollector<java.util.ArrayList<StoreTypeCityInfo>>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val json = value[stringPreferencesKey("PRF_STORE_CITY_LIST")].orEmpty()
        val response = Gson().fromJson<ArrayList<StoreTypeCityInfo>>(json, StoreTypeCityInfoListTypeToken().type)
        // Gson returns null for the empty string produced by a missing key, so that case becomes
        // an empty list.
        val list = response ?: ArrayList()
        collector.emit(list)
    }
}
