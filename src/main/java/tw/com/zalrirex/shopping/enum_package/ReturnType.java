package tw.com.zalrirex.shopping.enum_package;

/**
 * How returned goods go back: picked up at home (宅配取件), sent back by the member (自行寄回)
 * or sent with the return-parcel service (退貨便寄回).
 */
public enum ReturnType {
    @com.google.gson.annotations.SerializedName("1") 宅配取件(1),
    @com.google.gson.annotations.SerializedName("2") 自行寄回(2),
    @com.google.gson.annotations.SerializedName("3") 退貨便寄回(3);

    private int value;

    ReturnType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type with this value, or null when there is none.
     */
    public static ReturnType getEnum(int value) {
        for (ReturnType type : ReturnType.values()) {
            if (type.value == value) return type;
        }
        return null;
    }
}
