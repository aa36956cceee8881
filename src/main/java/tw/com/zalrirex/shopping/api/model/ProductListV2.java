/*
 * Groups a sub-category with the products listed under it and the largest color count among them.
 * clone gives the copy its own product list. The sub-category travels through the parcel as a
 * nested Parcelable.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductListV2 implements Cloneable, Parcelable {
    public ProductCategoryListItem subCategory;
    public ArrayList<ProductListItemV2> products;
    public int maxColorSize = 0;


    public ProductListV2() {
        products = new ArrayList<>();
    }

    /**
     * The copy gets a new products list holding the same ProductListItemV2 objects; the items
     * themselves are not cloned, so edits to one show in both lists.
     */
    @Override
    public ProductListV2 clone() {
        ProductListV2 productListV2 = null;
        try {
            productListV2 = (ProductListV2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        productListV2.products = new ArrayList<>(products);
        return productListV2;
    }

    public static final Creator<ProductListV2> CREATOR = new Creator<ProductListV2>() {
        @Override
        public ProductListV2 createFromParcel(Parcel in) {
            return new ProductListV2(in);
        }

        @Override
        public ProductListV2[] newArray(int size) {
            return new ProductListV2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also writes the object's class name, which the reader uses to find that
        // class's CREATOR.
        dest.writeParcelable(this.subCategory, flags);
        dest.writeTypedList(this.products);
        dest.writeInt(this.maxColorSize);
    }

    protected ProductListV2(Parcel in) {
        // The class loader must be able to load ProductCategoryListItem, or the nested object
        // cannot be rebuilt.
        this.subCategory = in.readParcelable(ProductCategoryListItem.class.getClassLoader());
        this.products = in.createTypedArrayList(ProductListItemV2.CREATOR);
        this.maxColorSize = in.readInt();
    }
}
