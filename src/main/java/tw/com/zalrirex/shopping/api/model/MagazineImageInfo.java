/*
 * Path and pixel size of a magazine page image, parcelled as path, width and height in that order,
 * so MagazineDetail can nest it.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagazineImageInfo implements Parcelable {

    public String path = "";
    public int width = 0;
    public int height = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Empty constructor for callers that set the fields directly; all start empty or zero.
     */
    public MagazineImageInfo() {
    }

    /**
     * Reads back in write order; a null path written by writeString returns as null, not as the
     * empty default.
     */
    protected MagazineImageInfo(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<MagazineImageInfo> CREATOR = new Creator<MagazineImageInfo>() {
        @Override
        public MagazineImageInfo createFromParcel(Parcel source) {
            return new MagazineImageInfo(source);
        }

        @Override
        public MagazineImageInfo[] newArray(int size) {
            return new MagazineImageInfo[size];
        }
    };
}
