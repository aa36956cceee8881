/*
 * Holds an invoice number and the recipient's name, phone, city and address, passable through an
 * Android Parcel. writeToParcel writes the five strings in declaration order and the Parcel
 * constructor reads them back in that order; a null string comes back as null.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplyInvoice implements Parcelable {
    /**
     * 發票號碼
     */
    public String invoiceNo;
    /**
     * 聯名者姓名
     */
    public String consigneeName;
    /**
     * 聯名者電話
     */
    public String consigneePhone;
    /**
     * 聯名者城市
     */
    public String consigneeCity;
    /**
     * 聯名者地址
     */
    public String consigneeAddress;

    /**
     * Explicit no-argument constructor, since the protected Parcel one would otherwise remove it.
     */
    public ApplyInvoice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invoiceNo);
        dest.writeString(this.consigneeName);
        dest.writeString(this.consigneePhone);
        dest.writeString(this.consigneeCity);
        dest.writeString(this.consigneeAddress);
    }

    protected ApplyInvoice(Parcel in) {
        this.invoiceNo = in.readString();
        this.consigneeName = in.readString();
        this.consigneePhone = in.readString();
        this.consigneeCity = in.readString();
        this.consigneeAddress = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object from a Parcel.
     */
    public static final Creator<ApplyInvoice> CREATOR = new Creator<ApplyInvoice>() {
        @Override
        public ApplyInvoice createFromParcel(Parcel source) {
            return new ApplyInvoice(source);
        }

        @Override
        public ApplyInvoice[] newArray(int size) {
            return new ApplyInvoice[size];
        }
    };
}
