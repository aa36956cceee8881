package tw.com.zalrirex.shopping.enum_package;

/**
 * Analytics names; the value is the name sent with the event.
 */
public enum AnalyticsEventType {
    ADD_TO_SHOPPING_CART("add_to_shopping_cart"),
    OPEN_SHOPPING_CART("open_shopping_cart"),
    PRODUCT_CLICK("product_click"),
    PAYMENT_COMPLETED("payment_completed"),
    REMOVE_FROM_SHOPPING_CART("remove_from_shopping_cart");

    private String value;

    AnalyticsEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
