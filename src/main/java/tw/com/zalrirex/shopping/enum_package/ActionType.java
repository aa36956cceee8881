/*
 * Kinds of action, which Gson reads and writes as the numeric strings 0 to 6 given in each
 * SerializedName; Gson's enum adapter yields null for any other code.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum ActionType {
    @com.google.gson.annotations.SerializedName("0") None,
    @com.google.gson.annotations.SerializedName("1") CheckSale,
    @com.google.gson.annotations.SerializedName("2") CheckOrder,
    @com.google.gson.annotations.SerializedName("3") CheckLogistic,
    @com.google.gson.annotations.SerializedName("4") CheckReturn,
    @com.google.gson.annotations.SerializedName("5") CheckProduct,
    @com.google.gson.annotations.SerializedName("6") CustomUrl
}
