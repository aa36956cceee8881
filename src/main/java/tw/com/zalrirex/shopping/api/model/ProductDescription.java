/*
 * Holds a product's origin and list of materials and moves them through a Parcel, writing origin
 * and then material, and reading them back in the same order via CREATOR.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductDescription implements Parcelable {

    //原產地
    public String origin = "";
    //成分
    public ArrayList<String> material = new ArrayList<>();

    public ProductDescription() {
    }

    protected ProductDescription(Parcel in) {
        origin = in.readString();
        // createStringArrayList returns a new list, or null if a null list was written, and
        // replaces the empty default.
        material = in.createStringArrayList();
    }

    public static final Creator<ProductDescription> CREATOR = new Creator<ProductDescription>() {
        @Override
        public ProductDescription createFromParcel(Parcel in) {
            return new ProductDescription(in);
        }

        @Override
        public ProductDescription[] newArray(int size) {
            return new ProductDescription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(origin);
        dest.writeStringList(material);
    }
}
