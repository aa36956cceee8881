package tw.com.zalrirex.shopping.enum_package;

/**
 * The kinds of a customer-service question. The value is the name shown in the type list.
 */
public enum QuestionType {
    訂單問題("訂單問題"),
    商品問題("商品問題"),
    物流問題("物流問題"),
    退換貨問題("退換貨問題"),
    其他問題("其他問題");

    private String value;

    QuestionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type whose value is this name, or null when there is none.
     */
    public static QuestionType getEnumFromString(String value) {
        for (QuestionType type : QuestionType.values()) {
            if (type.value.equals(value)) return type;
        }
        return null;
    }
}
