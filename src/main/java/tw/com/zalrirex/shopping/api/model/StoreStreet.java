/*
 * A street and its StoreInfo list, mapped from JSON keys a and b.
 */
package tw.com.zalrirex.shopping.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreStreet {
    @SerializedName("a")
    public String street;
    @SerializedName("b")
    public ArrayList<StoreInfo> stores = new ArrayList<>();
}
