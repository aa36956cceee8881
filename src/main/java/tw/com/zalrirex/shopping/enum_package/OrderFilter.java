package tw.com.zalrirex.shopping.enum_package;

/**
 * The order list tabs; the value is the key of the filter counts and of an order's
 * filterStatus.
 */
public enum OrderFilter {
    全部訂單(0),
    待出貨(1),
    已出貨(2),
    待評價(3),
    售後服務(4);

    private int value;

    OrderFilter(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
