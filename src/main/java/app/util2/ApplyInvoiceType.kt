package app.util2

import i7.a_2
import tw.com.zalrirex.shopping.api.model.ApplyInvoice

/**
 * Subclassing fixes the type argument ApplyInvoice? in the class signature.
 */
class ApplyInvoiceType : a_2<ApplyInvoice?>()
