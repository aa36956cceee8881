/*
 * Holds one product in a compact form that Gson maps from short JSON keys, and can be copied with
 * clone or sent through a Parcel. Its getters serve IProductTitle. clone gives each copy its own
 * lists so they can be edited apart from the source. writeToParcel and the Parcel constructor
 * share one field order, which differs from the declaration order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class ProductListItemAll  implements IProductTitle, Cloneable {
    public int id=0;
    @SerializedName("n")
    public String name="";
    public String sn="";
    @SerializedName("i")
    public String image="";
    @SerializedName("op")
    public int originPrice=0;
    @SerializedName("p")
    public int price=0;
    @SerializedName("ia")
    public boolean isAppLimited=false;
    @SerializedName("d")
    public ArrayList<ProductListDetailItemAll> details=new ArrayList<>();
    @SerializedName("oi")
    public ArrayList<ImagePathInfo> outfitPicInfos=new ArrayList<>();
    @SerializedName("c")
    public ArrayList<ColorOutfitInfo> colorOutfitPicInfo=new ArrayList<>();
    public boolean hasColorOutfit=false;
    public int maxColorSize=0;
    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOriginPrice() {
        return originPrice;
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
     * Always 0; this type keeps no list position.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * super.clone copies every field; the three lists are then replaced by new ArrayLists holding
     * the same element objects. Adding to or removing from a copy's lists leaves the original's
     * lists untouched, but changing an element is seen by both. Since the class implements
     * Cloneable, super.clone does not throw for lack of it.
     */
    @Override
    public ProductListItemAll clone()  {
        ProductListItemAll itemAll = null;
        try {
            itemAll = (ProductListItemAll) super.clone();
            itemAll.details = new ArrayList<>(details);
            itemAll.outfitPicInfos = new ArrayList<>(outfitPicInfos);
            itemAll.colorOutfitPicInfo = new ArrayList<>(colorOutfitPicInfo);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return itemAll;
    }


    public static final Parcelable.Creator<ProductListItemAll> CREATOR = new Parcelable.Creator<ProductListItemAll>() {
        @Override
        public ProductListItemAll createFromParcel(Parcel in) {
            return new ProductListItemAll(in);
        }

        @Override
        public ProductListItemAll[] newArray(int size) {
            return new ProductListItemAll[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here is sn, name, prices, image, details, isAppLimited, then outfitPicInfos, not the
     * order fields are declared in; the constructor below must follow this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeString(this.image);
        dest.writeTypedList(this.details);
        dest.writeByte(this.isAppLimited ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.outfitPicInfos);
        dest.writeTypedList(this.colorOutfitPicInfo);
        dest.writeByte(this.hasColorOutfit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxColorSize);
    }

    /**
     * Mirrors writeToParcel step for step; reading details before isAppLimited matches where that
     * byte was written.
     */
    protected ProductListItemAll(Parcel in) {
        this.id = in.readInt();
        this.sn = in.readString();
        this.name = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.image = in.readString();
        this.details = in.createTypedArrayList(ProductListDetailItemAll.CREATOR);
        this.isAppLimited = in.readByte() != 0;
        this.outfitPicInfos = in.createTypedArrayList(ImagePathInfo.CREATOR);
        this.colorOutfitPicInfo = in.createTypedArrayList(ColorOutfitInfo.CREATOR);
        this.hasColorOutfit = in.readByte() != 0;
        this.maxColorSize = in.readInt();
    }
}
