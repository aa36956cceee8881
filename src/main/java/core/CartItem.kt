package core

import proto.ShoppingCart

/** A row of the cart list: a cart line, replaced in place when the member changes it. */
class CartItem(var child: ShoppingCart.Item)
