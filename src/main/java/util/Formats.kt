package util

import java.math.BigDecimal
import java.text.DecimalFormat

/** A price given as text in dollars, as shown: "$1,290"; text that is no number is shown as it is. */
fun formatPrice(price: String): String {
    val value = price.trim().toBigDecimalOrNull() ?: return price
    val text = DecimalFormat("#,##0.##").format(value.abs())
    return if (value < BigDecimal.ZERO) "-$$text" else "$$text"
}
