/*
 * A region name and its StoreStreet list, read from JSON keys a and b.
 */
package tw.com.zalrirex.shopping.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreRegion {
    @SerializedName("a")
    public String region;
    @SerializedName("b")
    public ArrayList<StoreStreet> streets = new ArrayList<>();
}
