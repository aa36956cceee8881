/*
 * Carries the result of a registration step (a key, whether the account already exists, and a
 * message title and body) and parcels them with the flag as a byte between the key and the title.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Register implements Parcelable {
    public String key;
    public boolean isExistAccount;
    public String messageTitle;
    public String message;

    public Register() {
    }

    protected Register(Parcel in) {
        this.key = in.readString();
        this.isExistAccount = in.readByte() != 0;
        this.messageTitle = in.readString();
        this.message = in.readString();
    }

    public static final Creator<Register> CREATOR = new Creator<Register>() {
        @Override
        public Register createFromParcel(Parcel in) {
            return new Register(in);
        }

        @Override
        public Register[] newArray(int size) {
            return new Register[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        // The read side turns any non-zero byte into true, and it must keep this byte between key
        // and messageTitle.
        dest.writeByte(this.isExistAccount ? (byte) 1 : (byte) 0);
        dest.writeString(this.messageTitle);
        dest.writeString(this.message);
    }
}
