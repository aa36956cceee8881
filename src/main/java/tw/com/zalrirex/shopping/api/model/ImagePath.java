/*
 * Holds an image path with a type code, text and pixel size, and copies them through an Android
 * Parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImagePath implements Parcelable {

    /**
     * Width and height start at 1 rather than 0, so a ratio such as width/height stays defined
     * (1/1 = 1) when the size is never set.
     */
    public int width = 1;
    public int height = 1;
    public int type;
    public String text;
    public String path;

    public ImagePath() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is type, text, path, width, height, which differs from the declaration
        // order; the Parcel constructor reads in this same order.
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected ImagePath(Parcel in) {
        this.type = in.readInt();
        this.text = in.readString();
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Creator<ImagePath> CREATOR = new Creator<ImagePath>() {
        @Override
        public ImagePath createFromParcel(Parcel source) {
            return new ImagePath(source);
        }

        @Override
        public ImagePath[] newArray(int size) {
            return new ImagePath[size];
        }
    };
}
