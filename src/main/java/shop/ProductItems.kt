package shop

import proto.Product

/**
 * One row of the product page. viewType: 0 pictures (share), 1 name, price and options (add to
 * cart), 2 colours, 3 reviews, 4 a colour's picture (preview), 5 details, 6 pre-order notice,
 * 7 size chart, 8 collection, 9 fabric, 10 care. colorId names the colour of a type 4 row.
 */
data class ProductItem(
    val id: String,
    val viewType: Int,
    val product: Product?,
    val skus: List<SkuItem>? = null,
    val colorId: String = "",
)

/** A colour's picture in the page's gallery; confirmed once the product came from the server. */
class SkuItem(val variant: Product.Variant, var confirmed: Boolean)

/** A line of the product info sheet: a heading alone, or a title with its text (or link). */
data class InfoRow(val title: String, val content: String = "")

interface ProductAdapterListener {
    fun onExpandChanged(expanded: Boolean)

    fun onVariantClick(product: Product.Variant.Detail)
}

/** The product page's rows; isRemote is false while they come from the cache. */
data class ProductPage(val items: List<ProductItem>, val isRemote: Boolean)
