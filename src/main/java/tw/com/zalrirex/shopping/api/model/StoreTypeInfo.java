/*
 * Describes one address type with its type codes, icon and stores, and moves it through a Parcel.
 * writeToParcel and the Parcel constructor handle the same five fields in the same order, so a
 * field added to one must go into the other at the same position.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StoreTypeInfo implements Parcelable {
    /**
     * 地址類型
     */
    public String typeName;
    public int addressType;
    public int deliveryType;
    /**
     * 地址屬性圖示
     */
    public String deliveryIcon;
    /**
     * 城市超商地址
     */
    public ArrayList<Store> cityStore = new ArrayList<>();

    public StoreTypeInfo() {
    }

    protected StoreTypeInfo(Parcel in) {
        this.typeName = in.readString();
        this.addressType = in.readInt();
        this.deliveryType = in.readInt();
        this.deliveryIcon = in.readString();
        // Appends into the list the field initializer already created, which runs before this
        // body, and loads each element with Store's class loader.
        in.readList(this.cityStore, Store.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typeName);
        dest.writeInt(this.addressType);
        dest.writeInt(this.deliveryType);
        dest.writeString(this.deliveryIcon);
        dest.writeList(this.cityStore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoreTypeInfo> CREATOR = new Creator<StoreTypeInfo>() {
        @Override
        public StoreTypeInfo createFromParcel(Parcel source) {
            return new StoreTypeInfo(source);
        }

        @Override
        public StoreTypeInfo[] newArray(int size) {
            return new StoreTypeInfo[size];
        }
    };
}
