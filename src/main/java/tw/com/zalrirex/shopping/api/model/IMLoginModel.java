/*
 * Bundles the state of a customer-service chat login: the signature and identifier, the enabled,
 * online and leave-message flags, status messages, message history, and the product and order info
 * shown with it. writeToParcel and the Parcel constructor must list fields in the same order, with
 * each boolean as a single byte and the history as a typed list of IMHistoryModel. The two
 * current* fields are not part of that stream.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IMLoginModel implements Parcelable {
    public int id = 0;
    public String sig = "";
    public String identifier = "";
    public boolean isEnabled = false;
    public int source = 0;
    public long timestamp = 0L;
    /**
     * 客服不在请留言
     */
    public boolean isLeaveMsg = false;
    /**
     * 服务处于在线状态
     */
    public boolean isOnline = false;

    /**
     * 客服是否鬆弛連接中
     */
    public boolean isContinue = false;
    public String message = "";
    /**
     * 龍虎榜客服的message
     */
    public String leaveQaMessage = "";
    /**
     * These three start as non-null objects, but the declared constructor overwrites them with
     * whatever it reads from the Parcel.
     */
    public ArrayList<IMHistoryModel> histories = new ArrayList<>();
    public OnlineServiceProductInfo productInfo = new OnlineServiceProductInfo();
    public OnlineServiceOrderInfo orderInfo = new OnlineServiceOrderInfo();

    /* 以下對應紀錄最後一次進入的product styleNo 與 order no, 但訊息本身不會用到這兩個資訊 */
    public String currentOrderNo = "";
    public String currentProductNo = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.sig);
        dest.writeString(this.identifier);
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.source);
        dest.writeLong(this.timestamp);
        dest.writeByte(this.isLeaveMsg ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isContinue ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeString(this.leaveQaMessage);
        dest.writeTypedList(this.histories);
        // Nested Parcelables are written with the caller's flags, and the constructor reads each
        // one back with its own class's loader.
        dest.writeParcelable(this.productInfo, flags);
        dest.writeParcelable(this.orderInfo, flags);
    }

    /**
     * This is the only declared constructor, and its reads mirror writeToParcel step for step; for
     * example, the four booleans come back from four bytes, with each nonzero byte meaning true.
     */
    protected IMLoginModel(Parcel in) {
        this.id = in.readInt();
        this.sig = in.readString();
        this.identifier = in.readString();
        this.isEnabled = in.readByte() != 0;
        this.source = in.readInt();
        this.timestamp = in.readLong();
        this.isLeaveMsg = in.readByte() != 0;
        this.isOnline = in.readByte() != 0;
        this.isContinue = in.readByte() != 0;
        this.message = in.readString();
        this.leaveQaMessage = in.readString();
        this.histories = in.createTypedArrayList(IMHistoryModel.CREATOR);
        this.productInfo = in.readParcelable(OnlineServiceProductInfo.class.getClassLoader());
        this.orderInfo = in.readParcelable(OnlineServiceOrderInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<IMLoginModel> CREATOR = new Parcelable.Creator<IMLoginModel>() {
        @Override
        public IMLoginModel createFromParcel(Parcel source) {
            return new IMLoginModel(source);
        }

        @Override
        public IMLoginModel[] newArray(int size) {
            return new IMLoginModel[size];
        }
    };
}
