package tw.com.zalrirex.shopping.enum_package;

/**
 * The sale event a cart line belongs to. Every event has a value above 0.
 */
public enum EventType {
    @com.google.gson.annotations.SerializedName("1") APP特惠價(1),
    @com.google.gson.annotations.SerializedName("2") 任選折扣(2),
    @com.google.gson.annotations.SerializedName("3") 任選特價(3),
    @com.google.gson.annotations.SerializedName("4") 任選變價(4),
    @com.google.gson.annotations.SerializedName("5") 全館折扣(5),
    @com.google.gson.annotations.SerializedName("6") 滿額加價(6),
    @com.google.gson.annotations.SerializedName("7") 熱門商品推薦(7);

    private int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
