/*
 * A city with its list of StoreRegion; Gson maps them from the short JSON keys a and b.
 */
package tw.com.zalrirex.shopping.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Store {
    @SerializedName("a")
    public String city;
    @SerializedName("b")
    public ArrayList<StoreRegion> region = new ArrayList<>();
}
