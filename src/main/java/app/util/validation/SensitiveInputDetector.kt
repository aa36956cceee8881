/*
 * Classifies a view as sensitive input when it is a TextView whose input type or transformation
 * marks it as password, date, number, phone or email, or whose text passes a Luhn card check or
 * matches the email pattern. isSensitiveInput is the only public entry point, and any other view,
 * including null, counts as not sensitive.
 */
package app.util.validation

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.TextView

object SensitiveInputDetector {
    // Luhn checksum over 12 to 19 digits, whitespace ignored
    private fun isCardNumber(view: TextView): Boolean {
        val digits = TextHelper.textOf(view).replace("\\s".toRegex(), "")
        // Only lengths from 12 to 19 are checked; any other length is rejected before the checksum
        // runs.
        if (digits.length !in 12..19)
            return false

        var sum = 0
        var doubleDigit = false
        var idx = digits.length - 1
        while (idx >= 0) {
            val char = digits[idx]
            // A single non-digit anywhere after whitespace removal rejects the text.
            if (!char.isDigit())
                return false
            var digitValue = char.digitToInt()
            idx -= 1

            if (doubleDigit) {
                digitValue *= 2
                if (digitValue > 9)
                    // For doubled values 10 to 18 this gives the digit sum, so 16 becomes 7.
                    digitValue = digitValue % 10 + 1
            }

            sum += digitValue
            // Doubling alternates starting from the second digit from the right.
            doubleDigit = !doubleDigit
        }

        return sum % 10 == 0
    }

    private fun isEmailInput(view: TextView): Boolean {
        // Masking to class and variation lets extra flags such as auto-correct still match the
        // email type.
        if ((view.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)) ==
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
            return true
        val text = TextHelper.textOf(view)
        // Views with empty text can only be flagged by their input type.
        return if (text.isNullOrEmpty()) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(text).matches()
        }
    }

    private fun isPasswordInput(view: TextView): Boolean =
        if (view.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            true
        } else {
            view.transformationMethod is PasswordTransformationMethod
        }

    private fun isDateInput(view: TextView): Boolean =
        (view.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_DATETIME

    private fun isPhoneInput(view: TextView): Boolean =
        view.inputType == InputType.TYPE_CLASS_PHONE

    private fun isNumberInput(view: TextView): Boolean =
        (view.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER

    @JvmStatic
    fun isSensitiveInput(view: View?): Boolean =
        when (view) {
            is TextView -> isPasswordInput(view) || isCardNumber(view) ||
                    isDateInput(view) || isNumberInput(view) ||
                    isPhoneInput(view) || isEmailInput(view)
            else -> false
        }
}
