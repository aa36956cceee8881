/*
 * Records one account balance change, an int amount with order number, reason and creation date,
 * and moves it through a Parcel. changeAmount is written first as an int and the three strings
 * follow. The Parcel constructor must read them in the same order, or the fields shift into each
 * other.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineAccountItem implements Parcelable {
    /**
     * Stored as a plain int, so either sign fits.
     */
    public int changeAmount;
    public String orderNo;
    public String reason;
    public String createDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.changeAmount);
        dest.writeString(this.orderNo);
        dest.writeString(this.reason);
        dest.writeString(this.createDate);
    }

    public OnlineAccountItem() {
    }

    protected OnlineAccountItem(Parcel in) {
        this.changeAmount = in.readInt();
        this.orderNo = in.readString();
        this.reason = in.readString();
        this.createDate = in.readString();
    }

    public static final Parcelable.Creator<OnlineAccountItem> CREATOR = new Parcelable.Creator<OnlineAccountItem>() {
        @Override
        public OnlineAccountItem createFromParcel(Parcel source) {
            return new OnlineAccountItem(source);
        }

        @Override
        public OnlineAccountItem[] newArray(int size) {
            return new OnlineAccountItem[size];
        }
    };
}
