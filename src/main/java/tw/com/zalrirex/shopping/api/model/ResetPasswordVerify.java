/*
 * Carries the data for verifying a password reset (key, serial number, password and phone) plus
 * whether the flow started from home, and parcels it.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ResetPasswordVerify implements Parcelable {
    public String key;
    public String serialNo;
    public String password;
    public String phone;
    public boolean isFromHome = false;

    public ResetPasswordVerify() {
    }

    protected ResetPasswordVerify(Parcel in) {
        this.key = in.readString();
        this.serialNo = in.readString();
        this.password = in.readString();
        this.phone = in.readString();
        // isFromHome is written last as a byte and read back as true for any non-zero value. It
        // defaults to false when the object is built with the empty constructor.
        this.isFromHome = in.readByte() != 0;
    }

    public static final Creator<ResetPasswordVerify> CREATOR = new Creator<ResetPasswordVerify>() {
        @Override
        public ResetPasswordVerify createFromParcel(Parcel in) {
            return new ResetPasswordVerify(in);
        }

        @Override
        public ResetPasswordVerify[] newArray(int size) {
            return new ResetPasswordVerify[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.serialNo);
        dest.writeString(this.password);
        dest.writeString(this.phone);
        dest.writeByte(this.isFromHome ? (byte) 1 : (byte) 0);
    }
}
