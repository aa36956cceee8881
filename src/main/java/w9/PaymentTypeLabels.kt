package w9

import android.content.Context
import proto.PaymentType
import util.label

/** Titles of the address screens of a payment type. */
object PaymentTypeLabels {
    /** [title] with the payment type's name ("Select address: 7-Eleven pickup"); [title] alone without a type. */
    fun titleFor(type: PaymentType?, context: Context, title: String): String =
        if (type == null || type == PaymentType.PAYMENT_TYPE_UNSPECIFIED || type == PaymentType.UNRECOGNIZED) {
            title
        } else {
            "$title: ${type.label(context)}"
        }
}
