/*
 * Turns the invoice into JSON with Gson and stores it under its key, replacing any earlier value
 * there.
 */
package app.util2

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import tw.com.zalrirex.shopping.api.model.ApplyInvoice

suspend fun saveApplyInvoiceAction(prefs: MutablePreferences, invoice: ApplyInvoice) {
    val key = stringPreferencesKey("PRF_V1_3_APPLY_INVOICE")
    val json = Gson().toJson(invoice)

    prefs[key] = json
}
