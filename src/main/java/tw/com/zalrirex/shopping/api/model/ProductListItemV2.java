/*
 * Holds one product for the newer list screens, with color outfit images, a cell title and a
 * maxColorSize count. The no-arg constructor starts every list empty. clone gives the copy its own
 * list objects, and writeToParcel with the protected Parcel constructor share one fixed field
 * order. The IProductTitle getters expose name, prices and image.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class ProductListItemV2 implements IProductTitle, Cloneable {
    public int id;
    public String sn;
    public String name;
    public int originPrice;
    public int price;
    public String image;
    public String categoryName;

    public ArrayList<ImagePathInfo> outfitPicInfos;
    public ArrayList<ColorOutfitInfo> colorOutfitPicInfos;
    public ArrayList<ProductListDetailItemV2> details;

    public boolean isAppLimited;
    public boolean hasColorOutfit =false;
    public String cellTitle;
    public int maxColorSize = 0;
    public static final Parcelable.Creator<ProductListItemV2> CREATOR = new Parcelable.Creator<ProductListItemV2>() {
        @Override
        public ProductListItemV2 createFromParcel(Parcel in) {
            return new ProductListItemV2(in);
        }

        @Override
        public ProductListItemV2[] newArray(int size) {
            return new ProductListItemV2[size];
        }
    };

    /**
     * Lists start empty so callers can append at once; the Parcel constructor replaces them.
     */
    public ProductListItemV2() {
        outfitPicInfos = new ArrayList<>();
        colorOutfitPicInfos = new ArrayList<>();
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

    @Override
    public String getImage() {
        return image;
    }

    /**
     * Always 0; the item keeps no list position.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * Fields are copied by super.clone, then each list is rebuilt as a new ArrayList of the same
     * elements, so list changes in the copy stay local while shared elements are still seen by
     * both.
     */
    @Override
    public ProductListItemV2 clone() {
        ProductListItemV2 itemV2 = null;
        try {
            itemV2 = (ProductListItemV2) super.clone();
            itemV2.outfitPicInfos = new ArrayList<>(outfitPicInfos);
            itemV2.colorOutfitPicInfos = new ArrayList<>(colorOutfitPicInfos);
            itemV2.details = new ArrayList<>(details);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return itemV2;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format: cellTitle sits between isAppLimited and
     * hasColorOutfit, and maxColorSize comes last; the constructor below must read in this same
     * order or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeString(this.image);
        dest.writeTypedList(this.outfitPicInfos);
        dest.writeTypedList(this.colorOutfitPicInfos);
        dest.writeTypedList(this.details);
        dest.writeString(this.categoryName);
        dest.writeByte(this.isAppLimited ? (byte) 1 : (byte) 0);
        dest.writeString(this.cellTitle);
        dest.writeByte(this.hasColorOutfit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxColorSize);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them.
     */
    protected ProductListItemV2(Parcel in) {
        this.id = in.readInt();
        this.sn = in.readString();
        this.name = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.image = in.readString();
        this.outfitPicInfos = in.createTypedArrayList(ImagePathInfo.CREATOR);
        this.colorOutfitPicInfos = in.createTypedArrayList(ColorOutfitInfo.CREATOR);
        this.details = in.createTypedArrayList(ProductListDetailItemV2.CREATOR);
        this.categoryName = in.readString();
        this.isAppLimited = in.readByte() != 0;
        this.cellTitle = in.readString();
        this.hasColorOutfit = in.readByte() != 0;
        this.maxColorSize = in.readInt();
    }
}
