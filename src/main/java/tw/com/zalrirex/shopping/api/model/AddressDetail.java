/*
 * Carries a postcode, a region and whether that region is serviced, and can be cloned or passed
 * through an Android Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with the boolean stored as a single byte.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressDetail implements Cloneable,Parcelable {
    /**
     * 郵遞區號
     */
    public String postcode;
    /**
     * 區縣市
     */
    public String region;
    /**
     * true=region有服務 false=region無服務
     */
    public boolean isServiced;

    protected AddressDetail(Parcel in) {
        postcode = in.readString();
        region = in.readString();
        // Any nonzero byte reads back as true, matching the 1 or 0 written by writeToParcel.
        isServiced = in.readByte() != 0;
    }

    public static final Creator<AddressDetail> CREATOR = new Creator<AddressDetail>() {
        @Override
        public AddressDetail createFromParcel(Parcel in) {
            return new AddressDetail(in);
        }

        @Override
        public AddressDetail[] newArray(int size) {
            return new AddressDetail[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy from Object.clone, so the copy points at the same String objects as the
        // original.
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(postcode);
        dest.writeString(region);
        dest.writeByte((byte) (isServiced ? 1 : 0));
    }
}
