/*
 * Carries verification flags and keys between Android components as a Parcelable: needVerify with
 * key, needVerifyName with verifyNameKey, and isFromHome. Each boolean travels as one byte, 1 for
 * true and 0 for false, and any non-zero byte reads back as true.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ForgetPasswordDto implements Parcelable {

    public boolean needVerify;
    public String key;
    public boolean needVerifyName;
    public String verifyNameKey;
    /**
     * Starts false with the no-argument constructor and is parcelled too, so it survives a round
     * trip.
     */
    public boolean isFromHome = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.needVerify ? 1 : 0));
        dest.writeString(this.key);
        dest.writeByte((byte) (this.needVerifyName ? 1 : 0));
        dest.writeString(this.verifyNameKey);
        dest.writeByte((byte) (this.isFromHome ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel writes: byte, string, byte, string, byte.
     */
    protected ForgetPasswordDto(Parcel in) {
        this.needVerify = in.readByte() != 0;
        this.key = in.readString();
        this.needVerifyName = in.readByte() != 0;
        this.verifyNameKey = in.readString();
        this.isFromHome = in.readByte() != 0;
    }

    public ForgetPasswordDto() {
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ForgetPasswordDto> CREATOR = new Parcelable.Creator<ForgetPasswordDto>() {
        @Override
        public ForgetPasswordDto createFromParcel(Parcel source) {
            return new ForgetPasswordDto(source);
        }

        @Override
        public ForgetPasswordDto[] newArray(int size) {
            return new ForgetPasswordDto[size];
        }
    };
}
