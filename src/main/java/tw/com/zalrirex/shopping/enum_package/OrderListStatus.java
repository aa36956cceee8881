package tw.com.zalrirex.shopping.enum_package;

/**
 * Order list status numbers; 未完成授權 is a card payment whose authorisation did not finish.
 */
public enum OrderListStatus {
    未完成授權(8);

    private int value;

    OrderListStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
