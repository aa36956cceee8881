package validation

import app.util2.PhoneValidator

/** Checks of what the K account screens ask the member to type. */
object StringValidators {
    /** A mobile number as the shop takes it: 09 and eight digits (after PhoneNormalizer.normalize). */
    fun isValid(phone: String): Boolean = PhoneValidator.isValidPhone(phone)
}
