/*
 * Carries a store type's name, icon, address and delivery type codes and a list of city names
 * between Android components by writing and reading these fields through a Parcel in one fixed
 * order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StoreTypeCityInfo implements Parcelable {

    public String typeName;
    public String icon;
    public int addressType;
    public int deliveryType;
    public ArrayList<String> cities = new ArrayList<>();

    public StoreTypeCityInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typeName);
        dest.writeString(this.icon);
        dest.writeInt(this.addressType);
        dest.writeInt(this.deliveryType);
        dest.writeStringList(this.cities);
    }

    protected StoreTypeCityInfo(Parcel in) {
        this.typeName = in.readString();
        this.icon = in.readString();
        this.addressType = in.readInt();
        this.deliveryType = in.readInt();
        // Replaces the list set by the field initializer with a new one read from the parcel; a
        // null list written by writeToParcel comes back as null, not as an empty list.
        this.cities = in.createStringArrayList();
    }

    public static final Creator<StoreTypeCityInfo> CREATOR = new Creator<StoreTypeCityInfo>() {
        @Override
        public StoreTypeCityInfo createFromParcel(Parcel source) {
            return new StoreTypeCityInfo(source);
        }

        @Override
        public StoreTypeCityInfo[] newArray(int size) {
            return new StoreTypeCityInfo[size];
        }
    };
}
