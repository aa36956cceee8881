package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bound email and phone, both starting as empty strings.
 */
public class LoginDataStore implements Parcelable {

    /**
     * 綁定email
     */
    public String email = "";

    /**
     * 綁定手機
     */
    public String phone = "";

    /**
     * The last login type as stored (a LoginType value), or null when none is stored. It is not
     * written to the parcel.
     */
    public Integer loginType;

    public LoginDataStore() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // email comes before phone in the parcel. A null written here reads back as null and
        // replaces the empty default.
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }

    protected LoginDataStore(Parcel in) {
        this.email = in.readString();
        this.phone = in.readString();
    }

    public static final Parcelable.Creator<LoginDataStore> CREATOR = new Parcelable.Creator<LoginDataStore>() {
        @Override
        public LoginDataStore createFromParcel(Parcel source) {
            return new LoginDataStore(source);
        }

        @Override
        public LoginDataStore[] newArray(int size) {
            return new LoginDataStore[size];
        }
    };
}
