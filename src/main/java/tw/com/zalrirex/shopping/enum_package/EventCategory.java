package tw.com.zalrirex.shopping.enum_package;

/**
 * Analytics names; the value is the name sent with the event.
 */
public enum EventCategory {
    PRODUCT("product"),
    PAYMENT("payment");

    private String value;

    EventCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
