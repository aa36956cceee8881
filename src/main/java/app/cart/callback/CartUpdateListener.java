/*
 * Callbacks for updating, removing or selecting a cart item by price, quantity or id, and for
 * supplying a PositionData list.
 */
package app.cart.callback;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public interface CartUpdateListener {
    void updateItem(int price, float unitPrice, int quantity);

    void removeItem(int cartId);

    void selectItem(int product_box_id);

    void setItems(List<PositionData> products);

}
