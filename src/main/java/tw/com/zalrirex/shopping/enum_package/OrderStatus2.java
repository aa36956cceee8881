package tw.com.zalrirex.shopping.enum_package;

/**
 * Order list status numbers; 未完成授權 is a card payment whose authorisation did not finish.
 */
public enum OrderStatus2 {
    未完成授權(8);

    private int value;

    OrderStatus2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
