/*
 * Search filter choices, all, image or text, which Gson serializes as 1 to 3.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum SearchFilter {
    @com.google.gson.annotations.SerializedName("1") ALL,
    @com.google.gson.annotations.SerializedName("2") IMAGE,
    @com.google.gson.annotations.SerializedName("3") TEXT
}
