/*
 * Carries the shipping rules for one payment type and logistics mode: fee thresholds, size, weight
 * and money limits, reminder texts and two freight flags. These rules can pass between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must walk the fields in the
 * same order with the same types, because the parcel holds only values and no field names. CREATOR
 * is the entry Android calls to rebuild an instance from a parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.enum_package.LogisticsMode;

public class LogisticsInfo implements android.os.Parcelable {
    public PaymentType type;
    public int specialShippingThreshold;
    public int originShippingFee;
    public int specialShippingFee;
    public double maximunCUFT;
    public double maximunWeight;
    public int maximumMoney;
    public String maxMoneyDesc;
    public String tip;
    public String remind;
    public LogisticsMode mode;
    public String remindByNotTaken;
    public boolean canUseFreeFreight = true;// 是否可使用免運券？
    public boolean isFamilyOnly = false; // 是否限制只能使用宅配？

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Enums are written as their ordinal, with -1 standing for null; the reader maps the
        // number back through values(), so both sides must see the same order of PaymentType
        // constants.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.specialShippingThreshold);
        dest.writeInt(this.originShippingFee);
        dest.writeInt(this.specialShippingFee);
        dest.writeDouble(this.maximunCUFT);
        dest.writeDouble(this.maximunWeight);
        dest.writeInt(this.maximumMoney);
        dest.writeString(this.maxMoneyDesc);
        dest.writeString(this.tip);
        dest.writeString(this.remind);
        dest.writeInt(this.mode == null ? -1 : this.mode.ordinal());
        dest.writeString(this.remindByNotTaken);
        // Booleans travel as one byte, 1 for true and 0 for false.
        dest.writeByte(this.canUseFreeFreight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFamilyOnly ? (byte) 1 : (byte) 0);
    }

    /**
     * Empty constructor for callers that fill the public fields directly; canUseFreeFreight starts
     * true and isFamilyOnly false.
     */
    public LogisticsInfo() {
    }

    protected LogisticsInfo(android.os.Parcel in) {
        int tmpType = in.readInt();
        // -1 restores null; any other number indexes values(), so a value past the enum's size
        // would throw ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : PaymentType.values()[tmpType];
        this.specialShippingThreshold = in.readInt();
        this.originShippingFee = in.readInt();
        this.specialShippingFee = in.readInt();
        this.maximunCUFT = in.readDouble();
        this.maximunWeight = in.readDouble();
        this.maximumMoney = in.readInt();
        this.maxMoneyDesc = in.readString();
        this.tip = in.readString();
        this.remind = in.readString();
        int tmpMode = in.readInt();
        this.mode = tmpMode == -1 ? null : LogisticsMode.values()[tmpMode];
        this.remindByNotTaken = in.readString();
        // Any nonzero byte reads back as true, matching the 1/0 written for each flag.
        this.canUseFreeFreight = in.readByte() != 0;
        this.isFamilyOnly = in.readByte() != 0;
    }

    public static final Creator<LogisticsInfo> CREATOR = new Creator<LogisticsInfo>() {
        @Override
        public LogisticsInfo createFromParcel(android.os.Parcel source) {
            return new LogisticsInfo(source);
        }

        @Override
        public LogisticsInfo[] newArray(int size) {
            return new LogisticsInfo[size];
        }
    };
}
