/*
 * Holds one consignee entry: contact name and phone, store number and name, city, region, address
 * and road, enabled and selected flags, delivery and address type codes and an icon. Booleans
 * travel through the Parcel as single bytes, and the write and read sides keep one field order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StoreConsigneeItem implements Parcelable {

    public int id;
    /**
     * default is a Java keyword, so the field is named Default and Gson maps it to the JSON key
     * default.
     */
    @SerializedName("default")
    public boolean Default;
    public String name;
    public String phone;
    public String city;
    public String storeNumber;
    public String storeName;
    public boolean isEnable;
    public String region;
    public String address;
    public String road;
    public boolean isSelect;
    public int deliveryType;
    public int addressType;
    public String deliveryIcon;

    public StoreConsigneeItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // Default is stored as a byte, 1 or 0, and read back as true for any nonzero value.
        dest.writeByte(this.Default ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.city);
        dest.writeString(this.storeNumber);
        dest.writeString(this.storeName);
        dest.writeByte(this.isEnable ? (byte) 1 : (byte) 0);
        dest.writeString(this.region);
        dest.writeString(this.address);
        dest.writeString(this.road);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.deliveryType);
        dest.writeInt(this.addressType);
        dest.writeString(this.deliveryIcon);
    }

    /**
     * Reads the fifteen fields in writeToParcel's order; writing or reading a field at a different
     * position on one side shifts every later value.
     */
    protected StoreConsigneeItem(Parcel in) {
        this.id = in.readInt();
        this.Default = in.readByte() != 0;
        this.name = in.readString();
        this.phone = in.readString();
        this.city = in.readString();
        this.storeNumber = in.readString();
        this.storeName = in.readString();
        this.isEnable = in.readByte() != 0;
        this.region = in.readString();
        this.address = in.readString();
        this.road = in.readString();
        this.isSelect = in.readByte() != 0;
        this.deliveryType = in.readInt();
        this.addressType = in.readInt();
        this.deliveryIcon = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<StoreConsigneeItem> CREATOR = new Parcelable.Creator<StoreConsigneeItem>() {
        @Override
        public StoreConsigneeItem createFromParcel(Parcel source) {
            return new StoreConsigneeItem(source);
        }

        @Override
        public StoreConsigneeItem[] newArray(int size) {
            return new StoreConsigneeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
