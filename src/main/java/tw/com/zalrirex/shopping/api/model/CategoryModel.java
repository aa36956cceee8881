/*
 * Carries a chosen main, sub and item category path between Android components: writeToParcel
 * flattens the three strings into a Parcel, and CREATOR rebuilds an equal object from it.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category path picked for a product list: main, sub and item category names.
 */
public class CategoryModel implements Parcelable {
    public String mainCategory;
    public String subCategory;
    public String itemCategory;

    public CategoryModel() {
    }

    /**
     * Reads main, sub, then item, the exact order writeToParcel writes them; changing one order
     * without the other silently swaps the category names.
     */
    protected CategoryModel(Parcel in) {
        mainCategory = in.readString();
        subCategory = in.readString();
        itemCategory = in.readString();
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mainCategory);
        dest.writeString(subCategory);
        dest.writeString(itemCategory);
    }
}
