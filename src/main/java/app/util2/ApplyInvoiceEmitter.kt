/*
 * Adapts a Preferences flow into ApplyInvoice values by parsing each snapshot's stored JSON string
 * with Gson and forwarding the result.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.ApplyInvoice

class ApplyInvoiceEmitter(private val collector: FlowCollector<ApplyInvoice>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val json = value[stringPreferencesKey("PRF_V1_3_APPLY_INVOICE")].orEmpty()
        val response = Gson().fromJson<ApplyInvoice>(json, ApplyInvoiceType().type)
        // A missing key becomes an empty string, which Gson parses to null, so an empty
        // ApplyInvoice is emitted instead.
        collector.emit(response ?: ApplyInvoice())
    }
}
