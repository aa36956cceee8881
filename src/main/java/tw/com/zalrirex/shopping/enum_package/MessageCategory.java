/*
 * Message categories with codes 1, 2, 4 and 5, used both by Gson and by getValue; no constant has
 * code 3.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum MessageCategory {
    @com.google.gson.annotations.SerializedName("1") CUSTOMER_SERVICE(1),
    @com.google.gson.annotations.SerializedName("2") SALE_EVENT(2),
    @com.google.gson.annotations.SerializedName("4") LOGISTICS(4),
    @com.google.gson.annotations.SerializedName("5") PRODUCT(5);
    private int value;

    MessageCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
