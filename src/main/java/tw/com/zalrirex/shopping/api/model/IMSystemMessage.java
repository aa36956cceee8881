/*
 * Describes one custom-styled chat message: a type code and text, plus the service name, online
 * status and, for product or order messages, the item details and image size. The public
 * constructor fills in only the type and text, so the product fields stay null or zero until they
 * are set. writeToParcel writes seventeen fields, and the Parcel constructor reads them back in
 * the same order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 紀錄自定義樣式
 */
public class IMSystemMessage implements Parcelable {
    public int type;
    public String msg;

    /**
     * 根據type會對應不同資料，目前只有商品消息會用到
     */
    public String info;

    /**
     * 客服名稱
     */
    public String serviceName;

    /**
     * 0：离开，1：在线
     */
    public boolean isOnline = true;

    /** 以下對應product item */

    /**
     * 商品編號
     */
    public String styleNo;

    public String orderNo;

    public int count;

    public int orderPrice;

    public String payDisplay;

    /**
     * 小图地址
     */
    public String firstImage;

    /**
     * 商品名字
     */
    public String productName;

    /**
     * 商品原价
     */
    public int originPrice;

    /**
     * 商品现价
     */
    public int price;

    /**
     * 活动名字
     */
    public String eventName;

    /**
     * Width and height have no initializer, so they read as 0 until assigned; they travel through
     * the parcel after eventName.
     */
    public int width;
    public int height;

    /**
     * Sets info to an empty string rather than null and sets isOnline to true again, so a new
     * message starts online. serviceName and every product field keep Java defaults: null for
     * strings and 0 for ints.
     */
    public IMSystemMessage(int type, String msg) {
        this.type = type;
        this.msg = msg;
        this.info = "";
        this.isOnline = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.msg);
        dest.writeString(this.info);
        dest.writeString(this.serviceName);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.styleNo);
        dest.writeString(this.orderNo);
        dest.writeInt(this.count);
        dest.writeInt(this.orderPrice);
        dest.writeString(this.payDisplay);
        dest.writeString(this.firstImage);
        dest.writeString(this.productName);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeString(this.eventName);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Reads in writeToParcel order; the single byte in fifth position becomes isOnline, which is
     * true for any nonzero value.
     */
    protected IMSystemMessage(Parcel in) {
        this.type = in.readInt();
        this.msg = in.readString();
        this.info = in.readString();
        this.serviceName = in.readString();
        this.isOnline = in.readByte() != 0;
        this.styleNo = in.readString();
        this.orderNo = in.readString();
        this.count = in.readInt();
        this.orderPrice = in.readInt();
        this.payDisplay = in.readString();
        this.firstImage = in.readString();
        this.productName = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.eventName = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Creator<IMSystemMessage> CREATOR = new Creator<IMSystemMessage>() {
        @Override
        public IMSystemMessage createFromParcel(Parcel source) {
            return new IMSystemMessage(source);
        }

        @Override
        public IMSystemMessage[] newArray(int size) {
            return new IMSystemMessage[size];
        }
    };
}
