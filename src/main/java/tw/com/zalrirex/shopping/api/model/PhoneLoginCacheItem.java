/*
 * Caches a phone number with a key and a creation time string and moves the three strings through
 * a Parcel. writeToParcel and the Parcel constructor handle phone, key and createDateTime in that
 * order, so a new field must go at the same spot in both.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneLoginCacheItem implements Parcelable {
    public String phone;
    public String key;
    public String createDateTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        dest.writeString(this.key);
        dest.writeString(this.createDateTime);
    }

    public PhoneLoginCacheItem() {
    }

    /**
     * Strings written as null come back as null.
     */
    protected PhoneLoginCacheItem(Parcel in) {
        this.phone = in.readString();
        this.key = in.readString();
        this.createDateTime = in.readString();
    }

    public static final Parcelable.Creator<PhoneLoginCacheItem> CREATOR = new Parcelable.Creator<PhoneLoginCacheItem>() {
        @Override
        public PhoneLoginCacheItem createFromParcel(Parcel source) {
            return new PhoneLoginCacheItem(source);
        }

        @Override
        public PhoneLoginCacheItem[] newArray(int size) {
            return new PhoneLoginCacheItem[size];
        }
    };
}
