/*
 * Describes a product attached to a recommendation, with its prices, image and three availability
 * flags, and parcels it. Booleans travel as bytes 1 or 0 and are read back as true for any
 * non-zero value. isUnavailable and isSoldOut derive display states from the flags.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendationProduct implements Parcelable {
    public int id = 0;
    public String sn = "";
    public String name = "";
    public int price = 0;
    public int originPrice = 0;
    public String detailImage = "";
    public boolean isEnabled = false;
    public boolean hasInventory = false;
    public boolean sellout = false;

    protected RecommendationProduct(Parcel in) {
        this.id = in.readInt();
        this.sn = in.readString();
        this.name = in.readString();
        this.price = in.readInt();
        this.originPrice = in.readInt();
        this.detailImage = in.readString();
        this.isEnabled = in.readByte() != 0;
        this.hasInventory = in.readByte() != 0;
        this.sellout = in.readByte() != 0;
    }

    public boolean isUnavailable() {
        // True when the product has stock but is disabled, or has no stock and is not flagged
        // sellout. With hasInventory=false and sellout=false it gives true; with hasInventory=true
        // and isEnabled=true it gives false.
        return !isEnabled && hasInventory || !hasInventory && !sellout;
    }

    public boolean isSoldOut() {
        // True only when there is no stock and sellout is set. This never holds together with
        // isUnavailable, because without stock the sellout flag selects exactly one of the two.
        return !hasInventory && sellout;
    }

    public static final Creator<RecommendationProduct> CREATOR = new Creator<RecommendationProduct>() {
        @Override
        public RecommendationProduct createFromParcel(Parcel in) {
            return new RecommendationProduct(in);
        }

        @Override
        public RecommendationProduct[] newArray(int size) {
            return new RecommendationProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeInt(this.price);
        dest.writeInt(this.originPrice);
        dest.writeString(this.detailImage);
        dest.writeByte((byte) (this.isEnabled ? 1 : 0));
        dest.writeByte((byte) (this.hasInventory ? 1 : 0));
        dest.writeByte((byte) (this.sellout ? 1 : 0));
    }
}
