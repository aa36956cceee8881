/*
 * Holds one order's payment, shipping, receipt and countdown data and moves it through a Parcel.
 * The PaymentType enum travels as its ordinal, the payment URL as a nested Parcelable, the
 * booleans as single bytes, and the rest as ints and strings. The Parcel constructor reads the
 * sixteen values in the same order they are written.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.enum_package.PaymentType;

public class OrderItem implements Parcelable {
    /**訂單型態*/
    public PaymentType orderType;
    /** 訂單編號 */
    public String orderNo;
    /** 付款方式(顯示用) */
    public String paymentType;
    /** 註冊人姓名 */
    public String name;
    /** 配送地址 */
    public String shippingAddress;
    /** 發票型態 */
    public String receiptType;
    /** 統一編號 */
    public String companyTaxId;
    /** 統一編號的公司抬頭 */
    public String companyTitle;
    public String param;
    public LINEPayPaymentUrl paymentUrl;
    public boolean isConfirmSuccess;
    /** 是否能重新付款 */
    public boolean canRePay;
    /** 應付總金額 */
    public int amount;
    /** 截止時間 */
    public String deadline;
    /** 倒數計時剩餘的秒數 */
    public int remainingTime;
    /** 是否已經到倒數終點 */
    public boolean isStop = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is encoded as -1; otherwise the ordinal is written, so the constant at position 2
        // in PaymentType goes out as 2.
        dest.writeInt(this.orderType == null ? -1 : this.orderType.ordinal());
        dest.writeString(this.orderNo);
        dest.writeString(this.paymentType);
        dest.writeString(this.name);
        dest.writeString(this.shippingAddress);
        dest.writeString(this.receiptType);
        dest.writeString(this.companyTaxId);
        dest.writeString(this.companyTitle);
        dest.writeString(this.param);
        // writeParcelable also records the object's class, and a null URL round-trips as null.
        dest.writeParcelable(this.paymentUrl, flags);
        // Each boolean becomes one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (this.isConfirmSuccess ? 1 : 0));
        dest.writeByte((byte) (this.canRePay ? 1 : 0));
        dest.writeInt(this.amount);
        dest.writeString(this.deadline);
        dest.writeInt(this.remainingTime);
        dest.writeByte((byte) (this.isStop ? 1 : 0));
    }

    public OrderItem() {
    }

    protected OrderItem(Parcel in) {
        int tmpOrderType = in.readInt();
        // A -1 maps back to null, and any other value indexes PaymentType.values(), so the enum's
        // constant order must be the same when reading as when writing.
        this.orderType = tmpOrderType == -1 ? null : PaymentType.values()[tmpOrderType];
        this.orderNo = in.readString();
        this.paymentType = in.readString();
        this.name = in.readString();
        this.shippingAddress = in.readString();
        this.receiptType = in.readString();
        this.companyTaxId = in.readString();
        this.companyTitle = in.readString();
        this.param = in.readString();
        // LINEPayPaymentUrl's class loader is passed so that the nested object's CREATOR can be
        // found.
        this.paymentUrl = in.readParcelable(LINEPayPaymentUrl.class.getClassLoader());
        this.isConfirmSuccess = in.readByte() != 0;
        this.canRePay = in.readByte() != 0;
        this.amount = in.readInt();
        this.deadline = in.readString();
        this.remainingTime = in.readInt();
        this.isStop = in.readByte() != 0;
    }

    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel source) {
            return new OrderItem(source);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
}
