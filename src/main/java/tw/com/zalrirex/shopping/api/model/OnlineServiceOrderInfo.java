/*
 * Summarises an order for the online service view (image, order number, item count, amount and
 * payment text) and moves it through a Parcel. The fields are written as string, string, int, int,
 * string and read back in the same sequence.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineServiceOrderInfo implements Parcelable {
    /** 圖片 */
    public String image = "";
    /** 訂單編號 */
    public String orderNo = "";
    /** 商品數量 */
    public int count = 0;
    /** 金額 */
    public int orderPrice = 0;
    /** 金流 */
    public String paymentDisplay = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.orderNo);
        // count and orderPrice sit between the strings, so reordering the writes would shift every
        // later read.
        dest.writeInt(this.count);
        dest.writeInt(this.orderPrice);
        dest.writeString(this.paymentDisplay);
    }

    public OnlineServiceOrderInfo() {
    }

    protected OnlineServiceOrderInfo(Parcel in) {
        this.image = in.readString();
        this.orderNo = in.readString();
        this.count = in.readInt();
        this.orderPrice = in.readInt();
        this.paymentDisplay = in.readString();
    }

    public static final Parcelable.Creator<OnlineServiceOrderInfo> CREATOR = new Parcelable.Creator<OnlineServiceOrderInfo>() {
        @Override
        public OnlineServiceOrderInfo createFromParcel(Parcel source) {
            return new OnlineServiceOrderInfo(source);
        }

        @Override
        public OnlineServiceOrderInfo[] newArray(int size) {
            return new OnlineServiceOrderInfo[size];
        }
    };
}
