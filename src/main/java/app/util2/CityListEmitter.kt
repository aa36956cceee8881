/*
 * Reads the cached city address list JSON from each Preferences snapshot, parses it with Gson and
 * forwards it to the wrapped collector.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.Address

class CityListEmitter(private val collector: FlowCollector<java.util.ArrayList<Address>>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val json = value[stringPreferencesKey("PRF_V1_ADDRESS_CITY_LIST")].orEmpty()
        val response = Gson().fromJson<ArrayList<Address>>(json, AddressListType().type)
        // An empty list is sent when nothing is stored, so collectors never receive null.
        collector.emit(response ?: ArrayList())
    }
}
