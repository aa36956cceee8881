/*
 * Holds one favourite product and exposes it through IProductTitle, whose getters supply origin
 * price, name, price, image and index. writeToParcel and describeContents carry @Override while
 * only IProductTitle is implemented, so the Parcelable contract comes through that interface, and
 * CREATOR rebuilds instances. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class FavoriteProductItem implements IProductTitle {
    public int id;
    public String sn;
    public String firstImage;
    public String name;
    public String info;
    public String image;
    public int originPrice;
    public int price;
    public boolean isEnabled;
    public boolean isNotified;
    public boolean isArrivalNotify;
    public String eventName;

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
     * Returns firstImage, not the image field; both strings are kept and parcelled separately.
     */
    @Override
    public String getImage() {
        return firstImage;
    }

    /**
     * Always returns 0, because this type stores no index of its own.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * Reads in write order, which differs from the field declarations: isEnabled, then eventName,
     * then isArrivalNotify before isNotified.
     */
    protected FavoriteProductItem(Parcel in) {
        id = in.readInt();
        sn = in.readString();
        firstImage = in.readString();
        name = in.readString();
        info = in.readString();
        image = in.readString();
        originPrice = in.readInt();
        price = in.readInt();
        isEnabled = in.readByte() != 0;
        eventName = in.readString();
        isArrivalNotify = in.readByte() != 0;
        isNotified = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(sn);
        dest.writeString(firstImage);
        dest.writeString(name);
        dest.writeString(info);
        dest.writeString(image);
        dest.writeInt(originPrice);
        dest.writeInt(price);
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeString(eventName);
        dest.writeByte((byte) (isArrivalNotify ? 1 : 0));
        dest.writeByte((byte) (isNotified ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FavoriteProductItem> CREATOR = new Parcelable.Creator<FavoriteProductItem>() {
        @Override
        public FavoriteProductItem createFromParcel(Parcel in) {
            return new FavoriteProductItem(in);
        }

        @Override
        public FavoriteProductItem[] newArray(int size) {
            return new FavoriteProductItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public FavoriteProductItem() {
    }
}
