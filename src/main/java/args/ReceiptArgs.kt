package args

import android.os.Bundle

/** What the e-invoice page opens about the invoice: the page on a tax ID (company) invoice, or on a member one. */
class ReceiptArgs private constructor(val taxId: Boolean) {
    fun toBundle(): Bundle = Bundle().apply {
        putString("url", if (taxId) TAX_ID_PAGE else MEMBER_PAGE)
        putBoolean("showAction", false)
    }

    companion object {
        const val TAX_ID_PAGE = "https://store.example/page/receipt/taxid"
        const val MEMBER_PAGE = "https://store.example/page/receipt"

        fun create(taxId: Boolean) = ReceiptArgs(taxId)
    }
}
