package tw.com.zalrirex.shopping.enum_package;

/**
 * Analytics names; the value is the name sent with the event.
 */
public enum EventAction {
    PRODUCT_ADD_TO_SHOPPING_CART("product_add_to_shopping_cart"),
    PRODUCT_REMOVE_FROM_SHOPPING_CART("product_remove_from_shopping_cart"),
    PAYMENT_FLOW("payment_flow");

    private String value;

    EventAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
