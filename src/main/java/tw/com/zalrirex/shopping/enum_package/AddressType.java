package tw.com.zalrirex.shopping.enum_package;

/**
 * The kind of a consignee address, as the addressType numbers of the server: home delivery
 * (宅配), a 7-11 store or another convenience store. The numbers match ConsigneeScope.
 */
public enum AddressType {
    宅配(1),
    SEVEN(2),
    CVS(3);

    private int value;

    AddressType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
