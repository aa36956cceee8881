package model

// Checks of the card details typed on the payment screen.

/** 13 to 19 digits (blanks allowed between groups) that pass the Luhn check. */
fun isValidCardNumber(number: String): Boolean {
    val digits = number.filter { it != ' ' }
    if (digits.length !in 13..19 || !digits.all { it.isDigit() }) return false
    val sum = digits.reversed().mapIndexed { i, c ->
        val d = c - '0'
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum()
    return sum % 10 == 0
}

/** MM/YY (or MMYY) of a month not before [year]-[month]. */
fun isValidCardExpiry(expiry: String, year: Int, month: Int): Boolean {
    val digits = expiry.filter { it.isDigit() }
    if (digits.length != 4 || expiry.count { !it.isDigit() && it != '/' } > 0) return false
    val mm = digits.substring(0, 2).toInt()
    val yy = 2000 + digits.substring(2).toInt()
    if (mm !in 1..12) return false
    return yy > year || (yy == year && mm >= month)
}

/** Three or four digits. */
fun isValidCardCvc(cvc: String): Boolean = cvc.length in 3..4 && cvc.all { it.isDigit() }
