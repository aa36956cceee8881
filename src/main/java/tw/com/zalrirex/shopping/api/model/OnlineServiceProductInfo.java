/*
 * Summarises a product for the online service view, including its two prices, a price caption and
 * the width and height of its web image, and moves it through a Parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineServiceProductInfo implements Parcelable {
    /** 商品編號 */
    public int id = 0;
    /** sn */
    public String productNo = "";
    /** 名稱 */
    public String name = "";
    /** 圖片 */
    public String image = "";
    /** 原始價格 */
    public int originPrice = 0;
    /** 現在價格 */
    public int price = 0;
    /** 價格文字描述 */
    public String eventName = "";
    /** 網路圖的寬 */
    public int width = 0;
    /** 網路圖的高 */
    public int height = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nine fields go out as int, string, string, string, int, int, string, int, int, and
        // the Parcel constructor reads the same sequence. Reading an int where a string was
        // written would misalign everything after it.
        dest.writeInt(this.id);
        dest.writeString(this.productNo);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeString(this.eventName);
        // width and height travel as the last two ints and stay 0 when never set.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public OnlineServiceProductInfo() {
    }

    protected OnlineServiceProductInfo(Parcel in) {
        this.id = in.readInt();
        this.productNo = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.eventName = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<OnlineServiceProductInfo> CREATOR = new Parcelable.Creator<OnlineServiceProductInfo>() {
        @Override
        public OnlineServiceProductInfo createFromParcel(Parcel source) {
            return new OnlineServiceProductInfo(source);
        }

        @Override
        public OnlineServiceProductInfo[] newArray(int size) {
            return new OnlineServiceProductInfo[size];
        }
    };
}
