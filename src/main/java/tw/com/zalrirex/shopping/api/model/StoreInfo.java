/*
 * One store's id, name and address, filled by Gson from the short JSON keys a, b and c.
 */
package tw.com.zalrirex.shopping.api.model;

import com.google.gson.annotations.SerializedName;

public class StoreInfo {
    @SerializedName("a")
    public String id;
    @SerializedName("b")
    public String name;
    @SerializedName("c")
    public String address;
}
