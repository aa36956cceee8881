package com.zalrirex.shopping.ui.order.receipt

import androidx.navigation.NavDirections
import args.ReceiptArgs
import com.zalrirex.shopping.R

/** Where the e-invoice page goes: the page on the invoice [args] names, in the web view. */
object ReceiptNavigation {
    fun navigationTaxReceipt(args: ReceiptArgs): NavDirections = object : NavDirections {
        override val actionId = R.id.to_url
        override val arguments = args.toBundle()
    }
}
