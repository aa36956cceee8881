/*
 * Holds one recommended product with its pictures, prices and stock flag, and can be sent through
 * a Parcel. Its IProductTitle getters return the name, price, stored index and detailImage.
 * writeToParcel and the protected Parcel constructor share one field order, and CREATOR builds
 * items from a parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class ProductRecommendationItem implements IProductTitle {

    public int index;
    public String sn;
    public String name;
    public String image;
    public String detailImage;
    public int price;
    public int originPrice;
    public boolean isInventoryCount;
    public ArrayList<String> outfitPics;

    /**
     * outfitPics starts empty so callers can add picture paths without a null check.
     */
    public ProductRecommendationItem() {
        this.outfitPics = new ArrayList<>();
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
     * Returns the stored index, which is the first value written to and read from the parcel.
     */
    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Returns detailImage rather than image.
     */
    @Override
    public String getImage() {
        return detailImage;
    }

    @Override
    public int getOriginPrice() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel carries index, sn, name, image, detailImage, price, originPrice, the inventory
     * flag as one byte, then outfitPics as a string list; the constructor must read them in this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.detailImage);
        dest.writeInt(this.price);
        dest.writeInt(this.originPrice);
        dest.writeByte(this.isInventoryCount ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.outfitPics);
    }

    /**
     * Reads fields back in writeToParcel's order; outfitPics is rebuilt with
     * createStringArrayList.
     */
    protected ProductRecommendationItem(Parcel in) {
        this.index = in.readInt();
        this.sn = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.detailImage = in.readString();
        this.price = in.readInt();
        this.originPrice = in.readInt();
        this.isInventoryCount = in.readByte() != 0;
        this.outfitPics = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ProductRecommendationItem> CREATOR = new Parcelable.Creator<ProductRecommendationItem>() {
        @Override
        public ProductRecommendationItem createFromParcel(Parcel source) {
            return new ProductRecommendationItem(source);
        }

        @Override
        public ProductRecommendationItem[] newArray(int size) {
            return new ProductRecommendationItem[size];
        }
    };
}
