package model

import proto.ProductList

/** An entry of a special issue's list: its key, its kind (0 one colour of a product, 1 a product) and the product. */
data class ProductItem(val id: String, val viewType: Int, val item: ProductList.Item)
