package tw.com.zalrirex.shopping.enum_package;

/**
 * Row kinds of the product lists, used as RecyclerView view types: a model photo, a clothes
 * photo or a banner.
 */
public enum ListItemType {
    MODEL(1),
    CLOTHES(2),
    BANNER(3);

    private int value;

    ListItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
