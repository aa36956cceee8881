/*
 * Holds a compact list-entry form of a product detail: identifier, color image, detail image and
 * sizes. Gson maps the short JSON keys ci, i and s onto the three annotated fields, and the same
 * data moves through a Parcel in declaration order. clone gives a shallow copy.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductListDetailItemAll implements Cloneable, Parcelable {
    /**
     * Only field here without a SerializedName annotation.
     */
    public String sn = ""; //商品識別碼 (yyMMdd-pain_id-size_id)
    @SerializedName("ci")
    public String colorImage = ""; // color image
    @SerializedName("i")
    public String image = ""; //detail image
    @SerializedName("s")
    public ArrayList<KeyValuePair> sizes = new ArrayList<>();

    public ProductListDetailItemAll() {
    }

    /**
     * super.clone copies the fields one for one, so the clone shares the same sizes list. It works
     * only because the class implements Cloneable, and since it is protected it can be called only
     * from this package and subclasses.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.colorImage);
        dest.writeString(this.image);
        dest.writeTypedList(this.sizes);
    }

    protected ProductListDetailItemAll(Parcel in) {
        this.sn = in.readString();
        this.colorImage = in.readString();
        this.image = in.readString();
        this.sizes = in.createTypedArrayList(KeyValuePair.CREATOR);
    }

    public static final Creator<ProductListDetailItemAll> CREATOR = new Creator<ProductListDetailItemAll>() {
        @Override
        public ProductListDetailItemAll createFromParcel(Parcel source) {
            return new ProductListDetailItemAll(source);
        }

        @Override
        public ProductListDetailItemAll[] newArray(int size) {
            return new ProductListDetailItemAll[size];
        }
    };
}
