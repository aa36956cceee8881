package tw.com.zalrirex.shopping.enum_package;

/**
 * Order status numbers as the server sends them in orderStatus.status.
 */
public enum OrderStatusCode {
    待付款(1),
    已取消訂單(2),
    未領取消訂單(3),
    未完成付款取消訂單(4),
    訂單已取消申請退款(5),
    訂單已取消退款處理中(6),
    退款完成(7);

    private int value;

    OrderStatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
