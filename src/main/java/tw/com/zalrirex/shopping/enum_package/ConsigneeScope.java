package tw.com.zalrirex.shopping.enum_package;

/**
 * Which consignees to read or write: all of them, home-delivery ones (宅配) or those of one
 * store type. The value goes into the consignee URLs.
 */
public enum ConsigneeScope {
    ALL(0),
    宅配(1),
    SEVEN(2),
    CVS(3);

    private int value;

    ConsigneeScope(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
