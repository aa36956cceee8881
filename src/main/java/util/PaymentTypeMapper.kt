package util

import proto.PaymentType
import proto.Recipient

/** Which payment type's form an address book entry is edited in. */
object PaymentTypeMapper {
    /** An overseas address: the overseas form; a home address: the home delivery (credit card) form. */
    fun toPaymentType(recipient: Recipient): PaymentType = when {
        recipient.hasAddress() -> PaymentType.PAYMENT_TYPE_OVERSEA
        recipient.hasHome() -> PaymentType.PAYMENT_TYPE_CREDIT_CARD
        else -> PaymentType.PAYMENT_TYPE_UNSPECIFIED
    }
}
