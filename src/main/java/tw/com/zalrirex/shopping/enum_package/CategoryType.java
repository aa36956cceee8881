package tw.com.zalrirex.shopping.enum_package;

/**
 * The main categories by their key.
 */
public enum CategoryType {
    WOMEN,
    MEN,
    KIDS,
    BABY,
    SPORTS;

    /**
     * The key the search categories carry for this category.
     */
    public String displayName() {
        return name();
    }
}
