/*
 * Holds recipient entries of both kinds, home delivery and store pickup, in one record that can go
 * through an Android Parcel and be turned into either a ConsigneeItem or a StoreConsigneeItem.
 * Each converter copies only the fields its target uses, so the choice between them decides which
 * data is kept. The Parcel constructor reads all eighteen fields in the same order writeToParcel
 * writes them.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AllConsigneeItem implements Parcelable {
    /**
     * 是否是門市
     */
    public boolean isStore;
    /**
     * 收件偏好型態(沒有預設=0，宅配=1，門市=2)
     */
    public int addressType;
    /**
     * id
     */
    public int id;
    /**
     * 是否為預設
     */
    @SerializedName("default")
    public boolean Default;
    /**
     * 收件名稱
     */
    public String name;
    /**
     * 詳細地址
     */
    public String address;
    /**
     * 收件偏好名稱(沒有預設=0, 宅配=1, 門市=2)
     */
    public int deliveryType;
    /**
     * 收件偏好 icon
     */
    public String deliveryIcon;
    /**
     * 取貨門市編號
     */
    public String storeNumber;
    /**
     * 取貨門市名稱
     */
    public String storeName;
    /**
     * 取貨門市是否停用
     */
    public boolean isEnable;
    /**
     * 是否有服務
     */
    public boolean isServiced=true;


    /**
     * postalCode and countryId are carried only through the Parcel; neither converter copies them.
     */
    public String postalCode;
    public String city;
    public String region;
    public int countryId;
    public String phone;
    /**
     * isSelected, like isStore, is parceled but copied by neither converter.
     */
    public boolean isSelected;




    /**
     * Copies id, default flag, name, city, region, address, service flag, icon and phone into a
     * new ConsigneeItem; store fields, addressType and deliveryType are left out.
     */
    public ConsigneeItem toConsigneeItem(){
        ConsigneeItem c=new ConsigneeItem();
        c.id=id;
        c.Default=Default;
        c.name=name;
        c.city=city;
        c.region=region;
        c.address=address;
        c.isServiced=isServiced;
        c.deliveryIcon=deliveryIcon;
        c.phone=phone;
        return c;
    }

    /**
     * Copies id, default flag, name, both type codes, icon, phone, store number, store name,
     * enabled flag and address into a new StoreConsigneeItem; city, region and isServiced are left
     * out.
     */
    public StoreConsigneeItem toStoreConsigneeItem(){
        StoreConsigneeItem c=new StoreConsigneeItem();
        c.id=id;
        c.Default=Default;
        c.name=name;
        c.addressType=addressType;
        c.deliveryType=deliveryType;
        c.deliveryIcon=deliveryIcon;
        c.phone=phone;
        c.storeName=storeName;
        c.storeNumber=storeNumber;
        c.isEnable=isEnable;
        c.address=address;
        return c;
    }

    /**
     * Declared because adding the Parcel constructor removes the implicit no-argument one.
     */
    public AllConsigneeItem() {
    }



    protected AllConsigneeItem(Parcel in) {
        isStore = in.readByte() != 0;
        addressType = in.readInt();
        id = in.readInt();
        Default = in.readByte() != 0;
        name = in.readString();
        address = in.readString();
        deliveryType = in.readInt();
        deliveryIcon = in.readString();
        storeNumber = in.readString();
        storeName = in.readString();
        isEnable = in.readByte() != 0;
        // The stored byte overwrites the field's true default, so the default only holds for
        // objects built without a Parcel.
        isServiced = in.readByte() != 0;
        postalCode = in.readString();
        city = in.readString();
        region = in.readString();
        countryId = in.readInt();
        phone = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<AllConsigneeItem> CREATOR = new Creator<AllConsigneeItem>() {
        @Override
        public AllConsigneeItem createFromParcel(Parcel in) {
            return new AllConsigneeItem(in);
        }

        @Override
        public AllConsigneeItem[] newArray(int size) {
            return new AllConsigneeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isStore ? 1 : 0));
        dest.writeInt(addressType);
        dest.writeInt(id);
        dest.writeByte((byte) (Default ? 1 : 0));
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(deliveryType);
        dest.writeString(deliveryIcon);
        dest.writeString(storeNumber);
        dest.writeString(storeName);
        dest.writeByte((byte) (isEnable ? 1 : 0));
        dest.writeByte((byte) (isServiced ? 1 : 0));
        dest.writeString(postalCode);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeInt(countryId);
        dest.writeString(phone);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
