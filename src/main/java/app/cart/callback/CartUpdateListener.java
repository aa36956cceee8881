package app.cart.callback;

import java.util.List;

import app.model.Product;

/**
 * Callbacks a cart view uses to report item changes back to its owner.
 */
public interface CartUpdateListener {
    void updateItem(int price, float unitPrice, int quantity);

    void removeItem(int cartId);

    void selectItem(int product_box_id);

    void setItems(List<Product> products);

}
