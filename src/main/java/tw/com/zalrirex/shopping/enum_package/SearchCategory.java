package tw.com.zalrirex.shopping.enum_package;

/**
 * The main categories as search result tabs, named by their English key, with the Chinese
 * tab name.
 */
public enum SearchCategory {
    WOMEN("女裝"),
    MEN("男裝"),
    KIDS("童裝"),
    BABY("嬰幼兒"),
    SPORTS("運動");

    private String value;

    SearchCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String displayName() {
        return value;
    }
}
