package model

/**
 * What the cart's selected lines come to: the lines that can't be bought as asked (not for sale,
 * or more than the stock), and the price and count of the others.
 */
data class CartSummary(
    val unavailableSkuIds: Set<String>,
    val total: Total,
) {
    /** [price] in dollars as text, [count] in pieces. */
    data class Total(val price: String, val count: Int)
}
