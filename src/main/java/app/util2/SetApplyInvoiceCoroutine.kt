/*
 * Opens a DataStore edit on PreferenceStore's context and saves the invoice inside it through
 * saveApplyInvoiceAction.
 */
package app.util2

import androidx.datastore.preferences.core.edit
import tw.com.zalrirex.shopping.api.model.ApplyInvoice

suspend fun setApplyInvoiceCoroutine(invoice: ApplyInvoice) {
    with(PreferenceStore) {
        context.dataStore.edit { prefs ->
            saveApplyInvoiceAction(prefs, invoice)
        }
    }
}
