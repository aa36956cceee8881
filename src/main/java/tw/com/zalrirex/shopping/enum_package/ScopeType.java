/*
 * Scope kinds that Gson serializes as 0 or 1; each constant carries a label string that getValue
 * returns.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum ScopeType {
    @com.google.gson.annotations.SerializedName("0") NONE(""),
    @com.google.gson.annotations.SerializedName("1") APP("APP限定");

    private String value;

    ScopeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
