/*
 * Holds a search result (the widest color count, imageBeds, category pairs, products and category
 * infos) and parcels them in that order. clone copies the product and category lists into new
 * ArrayLists so they can be changed apart from the original.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchAll implements Parcelable, Cloneable {
    public int maxColorSize = 0;
    public ArrayList<String> imageBeds = new ArrayList<>();
    public ArrayList<KeyValuePair> categories = new ArrayList<>();
    public ArrayList<ProductListItemAll> products = new ArrayList<>();
    public ArrayList<CategoryInfos> categoryInfos = new ArrayList<>();

    @Override
    public SearchAll clone() {
        SearchAll clone = null;
        try {
            clone = (SearchAll) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        clone.products = new ArrayList<>(products);
        clone.categories = new ArrayList<>(categories);
        return clone;
    }

    public SearchAll() {

    }

    // region Parcelable methods

    protected SearchAll(Parcel in) {
        this.maxColorSize = in.readInt();
        this.imageBeds = in.createStringArrayList();
        // Each typed list is rebuilt with its element CREATOR, in the same order writeToParcel
        // writes them.
        this.categories = in.createTypedArrayList(KeyValuePair.CREATOR);
        this.products = in.createTypedArrayList(ProductListItemAll.CREATOR);
        this.categoryInfos = in.createTypedArrayList(CategoryInfos.CREATOR);
    }

    public static final Creator<SearchAll> CREATOR = new Creator<SearchAll>() {
        @Override
        public SearchAll createFromParcel(Parcel in) {
            return new SearchAll(in);
        }

        @Override
        public SearchAll[] newArray(int size) {
            return new SearchAll[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxColorSize);
        dest.writeStringList(this.imageBeds);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.products);
        dest.writeTypedList(this.categoryInfos);
    }

    //endregion
}
