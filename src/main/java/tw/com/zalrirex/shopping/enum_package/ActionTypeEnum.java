package tw.com.zalrirex.shopping.enum_package;

/**
 * Where a product page was opened from; the value travels with the page arguments.
 */
public enum ActionTypeEnum {
    HOME("home"),
    EVENT("event"),
    COMMENT("comment"),
    COLLECTION("collection"),
    ARRIVAL("arrival"),
    ORDER_DETAIL("order_detail"),
    SHOPPING_CART("shopping_cart");

    private String value;

    ActionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
