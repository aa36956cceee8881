package state;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.ShoppingProduct;

/**
 * The local shopping cart: one entry per product sn with its count and flags. CartUtils keeps it
 * in the preferences as JSON.
 */
public class CartState {
    public ArrayList<ShoppingProduct> products = new ArrayList<>();
}
