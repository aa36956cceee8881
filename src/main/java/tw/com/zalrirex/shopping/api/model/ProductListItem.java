/*
 * Holds one product for a product list and lets it pass between Android components through a
 * Parcel. Callers set the public fields directly. writeToParcel flattens them in a fixed order,
 * and the protected Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The IProductTitle getters give name, prices and image to code that handles any
 * product-like type.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class ProductListItem implements IProductTitle {
    public int id;
    public String sn;
    public String styleNo;
    public String name;
    public String image;
    public String detailImage;
    public int originPrice;
    public int price;
    public ArrayList<ImagePathInfo> outfitPicInfos;
    public ArrayList<String> colorPics;
    public ArrayList<ProductListDetailItem> details;
    public String categoryName;

    public boolean isInShoppingCart = false; // 是否已在購物車裡
    public boolean isAppLimited;
    public boolean hasColorOutfit = false;

    public static final Parcelable.Creator<ProductListItem> CREATOR = new Parcelable.Creator<ProductListItem>() {
        @Override
        public ProductListItem createFromParcel(Parcel in) {
            return new ProductListItem(in);
        }

        @Override
        public ProductListItem[] newArray(int size) {
            return new ProductListItem[size];
        }
    };

    /**
     * The three lists start empty so callers can add to them without null checks; the Parcel
     * constructor replaces them with lists rebuilt from the parcel.
     */
    public ProductListItem() {
        outfitPicInfos = new ArrayList<>();
        colorPics = new ArrayList<>();
        details = new ArrayList<>();
    }

    @Override
    public int getOriginPrice() {
        return originPrice;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPrice() {
        return price;
    }

    /**
     * Returns detailImage, not the image field, so list code that draws through IProductTitle
     * shows the detail picture.
     */
    @Override
    public String getImage() {
        return detailImage;
    }

    /**
     * Always 0; this type keeps no position of its own.
     */
    @Override
    public int getIndex() {
        return 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format and must match the constructor below field for field;
     * since sn, styleNo and name are all strings, swapping two writes would not fail but would
     * silently swap their values on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.sn);
        dest.writeString(this.styleNo);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.detailImage);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeTypedList(this.outfitPicInfos);
        dest.writeStringList(this.colorPics);
        dest.writeTypedList(this.details);
        dest.writeString(this.categoryName);
        // Each boolean takes one byte, 1 or 0, which the constructor turns back with != 0.
        dest.writeByte(this.isInShoppingCart ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAppLimited ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasColorOutfit ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; each list is rebuilt through its element
     * type's CREATOR.
     */
    protected ProductListItem(Parcel in) {
        this.id = in.readInt();
        this.sn = in.readString();
        this.styleNo = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.detailImage = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.outfitPicInfos = in.createTypedArrayList(ImagePathInfo.CREATOR);
        this.colorPics = in.createStringArrayList();
        this.details = in.createTypedArrayList(ProductListDetailItem.CREATOR);
        this.categoryName = in.readString();
        this.isInShoppingCart = in.readByte() != 0;
        this.isAppLimited = in.readByte() != 0;
        this.hasColorOutfit = in.readByte() != 0;
    }
}
