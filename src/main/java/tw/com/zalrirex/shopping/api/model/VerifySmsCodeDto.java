/*
 * Carries a key, phone, code and name-verification key plus a flag through a Parcel, writing the
 * strings in declaration order and the flag last as a byte.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifySmsCodeDto implements Parcelable {
    public String key;
    public String phone;
    public String code;
    /**
     * Starts non-null, but the Parcel constructor overwrites it with whatever was written, so a
     * value set to null before parceling comes back null.
     */
    public String verifyNameKey = "";
    public boolean isFromHome = false;

    public VerifySmsCodeDto() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.phone);
        dest.writeString(this.code);
        dest.writeString(this.verifyNameKey);
        dest.writeByte(this.isFromHome ? (byte) 1 : (byte) 0);
    }

    protected VerifySmsCodeDto(Parcel in) {
        this.key = in.readString();
        this.phone = in.readString();
        this.code = in.readString();
        this.verifyNameKey = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        this.isFromHome = in.readByte() != 0;
    }

    public static final Creator<VerifySmsCodeDto> CREATOR = new Creator<VerifySmsCodeDto>() {
        @Override
        public VerifySmsCodeDto createFromParcel(Parcel source) {
            return new VerifySmsCodeDto(source);
        }

        @Override
        public VerifySmsCodeDto[] newArray(int size) {
            return new VerifySmsCodeDto[size];
        }
    };
}
