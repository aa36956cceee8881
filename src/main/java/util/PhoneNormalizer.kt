package util

/** Phone numbers as the member types them and as the screens show them. */
object PhoneNormalizer {
    /**
     * Drops spaces, dashes and brackets, and writes a Taiwan number given with its calling code
     * (+886 912 345 678) as a local one (0912345678). Other text is only trimmed of those.
     */
    fun normalize(phone: String): String {
        val compact = phone.filterNot { it.isWhitespace() || it == '-' || it == '(' || it == ')' }
        val local = compact.removePrefix("+886").takeIf { it != compact } ?: compact.removePrefix("00886").takeIf { it != compact }
        return when {
            local == null -> compact
            local.startsWith("0") -> local
            else -> "0$local"
        }
    }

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
