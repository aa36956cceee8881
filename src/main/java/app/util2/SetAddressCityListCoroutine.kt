/*
 * Opens a DataStore edit on PreferenceStore's context and saves the address list inside it through
 * saveAddressCityListAction.
 */
package app.util2

import androidx.datastore.preferences.core.edit
import tw.com.zalrirex.shopping.api.model.Address

suspend fun setAddressCityListCoroutine(addresses: ArrayList<Address>) {
    with(PreferenceStore) {
        context.dataStore.edit { prefs ->
            saveAddressCityListAction(prefs, addresses)
        }
    }
}
