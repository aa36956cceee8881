package tw.com.zalrirex.shopping.enum_package;

/**
 * Row kinds of the product detail lists; the value is the RecyclerView view type.
 */
public enum DetailImageMode {
    IMAGE(0),
    IMAGE_SIZE(1),
    IMAGE_SIZE_MAP(2),
    IMAGE_FITTING(3),
    IMAGE_MODEL(4),
    IMAGE_FEATHER(5),
    COLOR_SAMPLE(6),
    STYLE_IMAGE(7),
    PRODUCT_TITLE(8),
    PAYMENT(9),
    SIZE_CHART(10),
    COMMENT(11),
    TITLE_TEXT(12),
    CONTENT_TEXT(13),
    LINE(14),
    MATERIAL(15),
    NOTE_LIST(16),
    GO_TOP(17);

    private int value;

    DetailImageMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
