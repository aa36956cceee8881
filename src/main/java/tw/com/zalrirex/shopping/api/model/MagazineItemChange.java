/*
 * Pairs a magazine number with the time it last changed, and parcels the two as a string followed
 * by a long.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagazineItemChange implements Parcelable {
    public String number = "";
    /**
     * Kept as a long on both sides of the parcel; switching either side to int would misalign
     * every value read after it.
     */
    public long lastChangeTime = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeLong(lastChangeTime);
    }

    public MagazineItemChange() {
    }

    /**
     * Must read in the same order writeToParcel writes: the string first, then the long.
     */
    protected MagazineItemChange(Parcel in) {
        number = in.readString();
        lastChangeTime = in.readLong();
    }

    public static final Creator<MagazineItemChange> CREATOR = new Creator<MagazineItemChange>() {
        @Override
        public MagazineItemChange createFromParcel(Parcel source) {
            return new MagazineItemChange(source);
        }

        @Override
        public MagazineItemChange[] newArray(int size) {
            return new MagazineItemChange[size];
        }
    };
}
