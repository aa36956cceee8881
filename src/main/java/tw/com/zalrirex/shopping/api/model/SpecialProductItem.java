/*
 * Models a product in a special listing: identifiers, name, images, prices, colour names, outfit
 * image paths, ImagePathInfo and ColorOutfitInfo lists, plus an isAppLimited flag. The
 * IProductTitle getters return stored fields without computing anything. writeToParcel and the
 * Parcel constructor move the fields in one fixed order, using the Parcel string-list calls for
 * string lists and the element CREATORs for typed lists.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

/**
 * Product entry that exposes its name, prices and detail image through IProductTitle.
 * getIndex always returns 0.
 */
public class SpecialProductItem implements Parcelable, IProductTitle {
    public String sn;
    public String productNo;
    public String name;
    public String image;
    public String detailImage;
    public int originPrice;
    public int price;
    /**
     * Lists start empty for instances built with the no-argument constructor; a parcelled null
     * list comes back null instead.
     */
    public ArrayList<String> colors = new ArrayList<>();
    public ArrayList<String> outFitImages = new ArrayList<>();
    public ArrayList<ImagePathInfo> outfitPicInfos = new ArrayList<>();
    public ArrayList<ColorOutfitInfo> colorOutfitPicInfos = new ArrayList<>();
    public boolean isAppLimited;

    public SpecialProductItem() {
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getImage() {
        // image and outFitImages are not reachable through IProductTitle.
        return detailImage;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public int getOriginPrice() {
        return originPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.productNo);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.detailImage);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        // writeStringList stores the size then each string, so colors and outFitImages are read
        // back with createStringArrayList at the same position.
        dest.writeStringList(this.colors);
        dest.writeStringList(this.outFitImages);
        dest.writeTypedList(this.outfitPicInfos);
        dest.writeTypedList(this.colorOutfitPicInfos);
        dest.writeByte(this.isAppLimited ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads every field in writeToParcel's order; a mismatch on either side shifts all later
     * reads.
     */
    protected SpecialProductItem(Parcel in) {
        this.sn = in.readString();
        this.productNo = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.detailImage = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.colors = in.createStringArrayList();
        this.outFitImages = in.createStringArrayList();
        this.outfitPicInfos = in.createTypedArrayList(ImagePathInfo.CREATOR);
        this.colorOutfitPicInfos = in.createTypedArrayList(ColorOutfitInfo.CREATOR);
        this.isAppLimited = in.readByte() != 0;
    }

    /**
     * Static CREATOR required by Parcelable, used by Parcel to rebuild single items and arrays.
     */
    public static final Parcelable.Creator<SpecialProductItem> CREATOR = new Parcelable.Creator<SpecialProductItem>() {
        @Override
        public SpecialProductItem createFromParcel(Parcel source) {
            return new SpecialProductItem(source);
        }

        @Override
        public SpecialProductItem[] newArray(int size) {
            return new SpecialProductItem[size];
        }
    };
}
