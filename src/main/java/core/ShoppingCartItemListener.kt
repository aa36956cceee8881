package core

/** What the cart list reports to its screen. */
interface ShoppingCartItemListener {
    /** The line's quantity was changed. */
    fun onItemChanged(item: CartItem)

    fun onItemDeleteRequested(item: CartItem)

    fun onProductClick(item: CartItem)

    /** The member wants another colour or size. */
    fun onEditItemClick(item: CartItem)

    fun onItemSelectToggled(item: CartItem)
}
