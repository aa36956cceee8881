/*
 * Gives the callback the stored invoice. If that invoice has no invoice number, it reports failure
 * with an empty message instead.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.ApplyInvoice

suspend fun applyInvoiceFetchCoroutine(callback: ApiCallback<ApplyInvoice>?) {
    if (callback == null) {
        return
    }

    if (PreferenceStore.invoice.first().invoiceNo == null) {
        callback.onFailure("")
    } else {
        callback.onResult(PreferenceStore.invoice.first())
    }
}
