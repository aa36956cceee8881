package tw.com.zalrirex.shopping.enum_package;

/**
 * Analytics names; the value is the name sent with the event.
 */
public enum PaymentFlowLabel {
    PAYMENT_FLOW_SHOPPING_CART("payment_flow_shopping_cart"),
    PAYMENT_FLOW_COMPLETED("payment_flow_completed");

    private String value;

    PaymentFlowLabel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
