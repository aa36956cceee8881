package app.util2

import db.ResultCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.ApplyInvoice

suspend fun applyInvoiceFetchCoroutine(callback: ResultCallback<ApplyInvoice>?) {
    if (callback == null) {
        return
    }

    // A stored invoice without an invoice number counts as absent and reports failure.
    if (App.instance.invoice.first().invoiceNo == null) {
        callback.onFailure("")
    } else {
        callback.onResult(App.instance.invoice.first())
    }
}
