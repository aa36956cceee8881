package validation

/**
 * Checks of a bank account number: 8 to 14 digits, or, for an account already saved, the masked
 * number the server shows (stars, then its last digits), which keeps the stored one.
 */
object AccountNumberValidator {
    private val DIGITS = Regex("\\d{8,14}")
    private val MASKED = Regex("\\*+\\d{1,4}")

    fun isValid(number: String): Boolean {
        val n = number.trim()
        return DIGITS.matches(n) || (MASKED.matches(n) && n.length in 8..14)
    }
}

/** Checks of an account holder's name: letters of any script, with spaces, dots and hyphens between; at most 20 characters. */
object ProtoMapper {
    private const val MAX_NAME = 20

    /** The name holds a digit or a sign that no name has. */
    fun hasInvalidChars(name: String): Boolean = name.any { !(it.isLetter() || it == ' ' || it == '.' || it == '-' || it == '·') }

    /** The name has a letter, and at most [MAX_NAME] characters. */
    fun isValidName(name: String): Boolean = name.trim().let { it.length in 1..MAX_NAME && it.any(Char::isLetter) }
}
