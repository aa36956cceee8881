package tw.com.zalrirex.shopping.enum_package;

/**
 * Declared in the same order as the quoted codes "0" to "6", so each ordinal matches its code.
 */
public enum ActionType {
    @d7.c_2("0") None,
    @d7.c_2("1") CheckSale,
    @d7.c_2("2") CheckOrder,
    @d7.c_2("3") CheckLogistic,
    @d7.c_2("4") CheckReturn,
    @d7.c_2("5") CheckProduct,
    @d7.c_2("6") CustomUrl
}
