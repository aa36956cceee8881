/*
 * Holds the sender's name, phone, city and address for an invoice, and copies them through an
 * Android Parcel as four strings in that order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InvoiceUserInfo implements Parcelable {

    /**
     * 寄件人
     */
    public String name;

    /**
     * 連絡電話
     */
    public String phone;

    /**
     * 城市(鄉鎮市區)
     */
    public String city;

    /**
     * 地址
     */
    public String address;

    /**
     * Leaves all four strings null until they are set. InvoiceDetail nests this object and passes
     * it through its own parcel.
     */
    public InvoiceUserInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.city);
        dest.writeString(this.address);
    }

    /**
     * Must read the strings in the order writeToParcel wrote them, because a Parcel carries no
     * field names.
     */
    protected InvoiceUserInfo(Parcel in) {
        this.name = in.readString();
        this.phone = in.readString();
        this.city = in.readString();
        this.address = in.readString();
    }

    public static final Parcelable.Creator<InvoiceUserInfo> CREATOR = new Parcelable.Creator<InvoiceUserInfo>() {
        @Override
        public InvoiceUserInfo createFromParcel(Parcel source) {
            return new InvoiceUserInfo(source);
        }

        @Override
        public InvoiceUserInfo[] newArray(int size) {
            return new InvoiceUserInfo[size];
        }
    };
}
