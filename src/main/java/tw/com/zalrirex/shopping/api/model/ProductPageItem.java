/*
 * Holds one product shown on a product page, with its category and prices. It serves IProductTitle
 * by mapping productPrice and productOriginPrice to the interface's price getters. writeToParcel
 * and the protected Parcel constructor move all eight fields in one shared order, and CREATOR
 * builds items from a parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class ProductPageItem implements IProductTitle {
    public int index;
    public String sn;
    public String name;
    public String image;
    public String itemCategory;
    public String itemCategoryName;
    public int productPrice;
    public int productOriginPrice;

    @Override
    public int getOriginPrice() {
        return productOriginPrice;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPrice() {
        return productPrice;
    }

    /**
     * Unlike the list item types, this returns the stored index field, so callers get the item's
     * own position.
     */
    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getImage() {
        return image;
    }

    public ProductPageItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes index first and the two prices last; the constructor below reads in this same order,
     * and swapping the two int price writes would swap price and original price with no error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.itemCategory);
        dest.writeString(this.itemCategoryName);
        dest.writeInt(this.productPrice);
        dest.writeInt(this.productOriginPrice);
    }

    /**
     * Reads each field in the order writeToParcel wrote it.
     */
    protected ProductPageItem(Parcel in) {
        this.index = in.readInt();
        this.sn = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.itemCategory = in.readString();
        this.itemCategoryName = in.readString();
        this.productPrice = in.readInt();
        this.productOriginPrice = in.readInt();
    }

    public static final Parcelable.Creator<ProductPageItem> CREATOR = new Parcelable.Creator<ProductPageItem>() {
        @Override
        public ProductPageItem createFromParcel(Parcel source) {
            return new ProductPageItem(source);
        }

        @Override
        public ProductPageItem[] newArray(int size) {
            return new ProductPageItem[size];
        }
    };
}
