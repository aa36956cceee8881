/*
 * Describes one product category entry (name, English name, image and child category names) and
 * moves it through a Parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductCategoryListDetailItem implements Parcelable {
    public ArrayList<String> childCategories = new ArrayList<>();

    public String name;
    public String englishName;
    public String image;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order differs from the field order: the three strings go first and
        // childCategories goes last. The Parcel constructor follows this parcel order, not the
        // declaration order.
        dest.writeString(this.name);
        dest.writeString(this.englishName);
        dest.writeString(this.image);
        dest.writeStringList(this.childCategories);
    }

    public ProductCategoryListDetailItem() {
    }

    protected ProductCategoryListDetailItem(Parcel in) {
        this.name = in.readString();
        this.englishName = in.readString();
        this.image = in.readString();
        // A null list written by writeStringList comes back as null and replaces the empty
        // default.
        this.childCategories = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ProductCategoryListDetailItem> CREATOR = new Parcelable.Creator<ProductCategoryListDetailItem>() {
        @Override
        public ProductCategoryListDetailItem createFromParcel(Parcel source) {
            return new ProductCategoryListDetailItem(source);
        }

        @Override
        public ProductCategoryListDetailItem[] newArray(int size) {
            return new ProductCategoryListDetailItem[size];
        }
    };
}
