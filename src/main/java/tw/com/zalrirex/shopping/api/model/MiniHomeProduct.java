/*
 * Describes a product shown on the mini home screen, exposes its name, prices and image through
 * IProductTitle, and carries all seven fields through a Parcel. The interface also demands
 * describeContents and writeToParcel, which this class implements along with a matching Parcel
 * constructor and CREATOR. The write order and the read order must stay identical.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class MiniHomeProduct implements IProductTitle {
    public String sn;
    public String name;
    public ArrayList<String> outFitImages;
    public int originPrice;
    public int price;
    public String detailImage;
    public ArrayList<ColorOutfitInfo> colorOutfitPicInfos = new ArrayList<>();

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
     * Returns a fixed 0 for every product, because this model keeps no position field of its own.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * The image exposed through the interface is detailImage, not one of the outfit images.
     */
    @Override
    public String getImage() {
        return detailImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.name);
        // A null list is written as null, and createStringArrayList then returns null, not an
        // empty list.
        dest.writeStringList(this.outFitImages);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeString(this.detailImage);
        dest.writeTypedList(this.colorOutfitPicInfos);
    }

    public MiniHomeProduct() {
    }

    protected MiniHomeProduct(Parcel in) {
        this.sn = in.readString();
        this.name = in.readString();
        this.outFitImages = in.createStringArrayList();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.detailImage = in.readString();
        this.colorOutfitPicInfos = in.createTypedArrayList(ColorOutfitInfo.CREATOR);
    }

    public static final Parcelable.Creator<MiniHomeProduct> CREATOR = new Parcelable.Creator<MiniHomeProduct>() {
        @Override
        public MiniHomeProduct createFromParcel(Parcel source) {
            return new MiniHomeProduct(source);
        }

        @Override
        public MiniHomeProduct[] newArray(int size) {
            return new MiniHomeProduct[size];
        }
    };
}
