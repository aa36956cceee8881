/*
 * Describes one electronic invoice: its number, total quantity and amount, shipping fee, winning
 * flag, line items and the buyer's contact details. writeToParcel stores the items as a typed list
 * and the user info as a nested Parcelable. The Parcel constructor reads them back in the same
 * order, using InvoiceDetailItem.CREATOR and the InvoiceUserInfo class loader.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InvoiceDetail implements Parcelable {
    /**
     * 電子發票號碼
     */
    public String invoiceNo;

    /**
     * 總件數
     */
    public int quantity;

    /**
     * 總金額
     */
    public int total;

    /**
     * 訂單明細
     */
    public ArrayList<InvoiceDetailItem> detail = new ArrayList<>();

    /**
     * 使用者訊息
     */
    public InvoiceUserInfo userInfo;

    /**
     * 運費
     */
    public int shipping = 0;

    /**
     * 中獎發票
     */
    public boolean isWinningInvoice = false;

    public InvoiceDetail() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invoiceNo);
        dest.writeInt(this.quantity);
        dest.writeInt(this.total);
        // Among the nested data, the item list is written first, before userInfo; writeTypedList
        // writes each element through that element's own writeToParcel.
        dest.writeTypedList(this.detail);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeInt(this.shipping);
        dest.writeByte(this.isWinningInvoice ? (byte) 1 : (byte) 0);
    }

    protected InvoiceDetail(Parcel in) {
        this.invoiceNo = in.readString();
        this.quantity = in.readInt();
        this.total = in.readInt();
        this.detail = in.createTypedArrayList(InvoiceDetailItem.CREATOR);
        this.userInfo = in.readParcelable(InvoiceUserInfo.class.getClassLoader());
        this.shipping = in.readInt();
        // Any nonzero byte reads as a winning invoice, matching the 1/0 that writeToParcel writes.
        this.isWinningInvoice = in.readByte() != 0;
    }

    public static final Parcelable.Creator<InvoiceDetail> CREATOR = new Parcelable.Creator<InvoiceDetail>() {
        @Override
        public InvoiceDetail createFromParcel(Parcel source) {
            return new InvoiceDetail(source);
        }

        @Override
        public InvoiceDetail[] newArray(int size) {
            return new InvoiceDetail[size];
        }
    };
}
