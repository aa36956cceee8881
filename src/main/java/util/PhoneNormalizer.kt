package util

/** Phone numbers as the screens show them. */
object PhoneNormalizer {
    /** A ten-digit mobile number in groups ("0912-345-678"); other text as it is. */
    fun format(phone: String): String {
        val digits = phone.trim()
        return if (digits.length == 10 && digits.all { it.isDigit() }) {
            "${digits.substring(0, 4)}-${digits.substring(4, 7)}-${digits.substring(7)}"
        } else {
            digits
        }
    }
}
