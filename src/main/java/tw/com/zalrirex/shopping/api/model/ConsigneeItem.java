/*
 * Holds one consignee entry, with recipient, phone and address fields plus store name and store
 * address fields. Gson fills it from JSON, and it is Parcelable so it can pass between Android
 * components. Parcel data carries no field names, so writeToParcel and the Parcel constructor must
 * handle the same fields in the same order and with the same types. Android calls CREATOR to
 * rebuild an instance.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ConsigneeItem implements Parcelable {

    /**
     * The JSON key is default, which is a Java keyword, so Gson maps it onto this capitalised
     * field instead.
     */
    @SerializedName("default")
    public boolean Default;
    public int id;
    public String name;
    public String postalCode;
    public String city;
    public String region;
    public String address;
    public boolean isSelect;
    public String phone;
    public String delivery;
    //超商名稱
    public String storeName;
    //超商中文地址
    public String storeAddr;
    public String deliveryIcon;
    //是否為服務點
    public boolean isServiced = true;

    public ConsigneeItem() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. Each boolean comes back
     * from a single byte, and any non-zero byte counts as true.
     */
    protected ConsigneeItem(Parcel in) {
        id = in.readInt();
        Default = in.readByte() != 0;
        name = in.readString();
        postalCode = in.readString();
        city = in.readString();
        region = in.readString();
        address = in.readString();
        isSelect = in.readByte() != 0;
        phone = in.readString();
        delivery = in.readString();
        storeName = in.readString();
        storeAddr = in.readString();
        deliveryIcon = in.readString();
        isServiced = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (Default ? 1 : 0));
        dest.writeString(name);
        dest.writeString(postalCode);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeString(address);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(phone);
        dest.writeString(delivery);
        dest.writeString(storeName);
        dest.writeString(storeAddr);
        dest.writeString(deliveryIcon);
        dest.writeByte((byte) (isServiced ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ConsigneeItem> CREATOR = new Parcelable.Creator<ConsigneeItem>() {
        @Override
        public ConsigneeItem createFromParcel(Parcel in) {
            return new ConsigneeItem(in);
        }

        @Override
        public ConsigneeItem[] newArray(int size) {
            return new ConsigneeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
