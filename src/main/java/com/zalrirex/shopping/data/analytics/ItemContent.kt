/*
 * Holds one item's id, name, quantity and price as plain value data.
 */
package com.zalrirex.shopping.data.analytics

data class ItemContent(
    val id: String,
    val quantity: Int,
    val itemPrice: Double,
    val name: String
)
