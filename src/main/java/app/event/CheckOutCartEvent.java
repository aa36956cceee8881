package app.event;

import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;

/**
 * The member's cart as read from the server, or, silent and without data, word that it could not
 * be read. showNotices tells the cart page to pop its notices (forbidden payment, stock shortage) on
 * binding; showSuccess asks it for the edit-success toast.
 */
public class CheckOutCartEvent extends BaseEvent<ShoppingCartListItem> {

  public boolean showNotices;

  public boolean showSuccess = false;

  public CheckOutCartEvent(boolean silent) {
    super(silent);
  }

  public CheckOutCartEvent(ShoppingCartListItem data, boolean showNotices) {
    super(data);
    this.showNotices = showNotices;
  }

}
