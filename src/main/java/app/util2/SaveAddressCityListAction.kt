/*
 * Turns the whole address list into JSON with Gson and stores it under one key, replacing any
 * earlier value there.
 */
package app.util2

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import tw.com.zalrirex.shopping.api.model.Address

suspend fun saveAddressCityListAction(prefs: MutablePreferences, addresses: ArrayList<Address>) {
    val key = stringPreferencesKey("PRF_V1_ADDRESS_CITY_LIST")
    val json = Gson().toJson(addresses)

    prefs[key] = json
}
