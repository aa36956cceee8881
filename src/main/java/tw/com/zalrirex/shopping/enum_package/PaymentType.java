package tw.com.zalrirex.shopping.enum_package;

/**
 * How an order is paid. 尚未選擇 means no payment type is chosen yet.
 */
public enum PaymentType {
    @com.google.gson.annotations.SerializedName("0") 尚未選擇(0),
    @com.google.gson.annotations.SerializedName("1") CREDIT(1),
    @com.google.gson.annotations.SerializedName("2") COD(2),
    @com.google.gson.annotations.SerializedName("3") SEVEN(3),
    @com.google.gson.annotations.SerializedName("4") CVS(4),
    @com.google.gson.annotations.SerializedName("5") LINEPay(5),
    @com.google.gson.annotations.SerializedName("6") OVERSEAS(6);

    private int value;

    PaymentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search by numeric value; returns null for any unknown number.
     */
    public static PaymentType fromInt(int value) {
        for (PaymentType type : PaymentType.values()) {
            if (type.value == value) return type;
        }
        return null;
    }

    /**
     * The kind of address the payment ships to: the store types SEVEN and CVS stand for
     * themselves, every other payment ships to a home address, given as CREDIT.
     */
    public PaymentType getAddressType(PaymentType type) {
        return type == SEVEN || type == CVS ? type : CREDIT;
    }
}
