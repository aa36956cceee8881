/*
 * Captures ApplyInvoice? as a Gson TypeToken for reflective deserialization.
 */
package app.util2

import com.google.gson.reflect.TypeToken
import tw.com.zalrirex.shopping.api.model.ApplyInvoice

class ApplyInvoiceType : TypeToken<ApplyInvoice?>()
