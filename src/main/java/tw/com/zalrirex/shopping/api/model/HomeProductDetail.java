/*
 * Holds one home product entry (id, productNo, name, image and prices) and exposes it through
 * IProductTitle, from which its Parcelable contract also comes. writeToParcel and the Parcel
 * constructor share one field order: int, string, string, string, int, int.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class HomeProductDetail implements IProductTitle {

    public int id;
    /**
     * Starts as an empty string rather than null; a parcel round trip carries whatever value it
     * holds.
     */
    public String productNo = "";
    public String name;
    public String image;
    public int originPrice;
    public int price;

    @Override
    public int describeContents() {
        return 0;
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
     * Always returns 0, because no index field exists here.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.productNo);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
    }

    /**
     * Protected, so outside code rebuilds instances through CREATOR, which calls this constructor.
     */
    protected HomeProductDetail(Parcel in) {
        this.id = in.readInt();
        this.productNo = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
    }

    public HomeProductDetail() {
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<HomeProductDetail> CREATOR = new Parcelable.Creator<HomeProductDetail>() {
        @Override
        public HomeProductDetail createFromParcel(Parcel source) {
            return new HomeProductDetail(source);
        }

        @Override
        public HomeProductDetail[] newArray(int size) {
            return new HomeProductDetail[size];
        }
    };
}
