package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One city of the postcode table (GET v1/addresses) with its regions.
 */
public class Address implements Parcelable {
    /**
     * 縣市
     */
    public String city;
    /**
     * 區域與郵遞區號
     */
    public ArrayList<AddressDetail> regions = new ArrayList<>();

    public Address() {
    }

    protected Address(Parcel in) {
        city = in.readString();
        regions = in.createTypedArrayList(AddressDetail.CREATOR);
    }

    /**
     * A copy with its own regions list, so the copy's list can be changed without touching this
     * one. The regions themselves are shared.
     */
    @Override
    public Address clone() {
        Address copy = new Address();
        copy.city = city;
        copy.regions = regions == null ? new ArrayList<>() : new ArrayList<>(regions);
        return copy;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeTypedList(regions);
    }
}
