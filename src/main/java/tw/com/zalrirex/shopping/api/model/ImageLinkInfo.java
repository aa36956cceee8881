/*
 * Holds a link url and a count id tied to a rectangular region given by start and end coordinates
 * on each axis, and copies them through an Android Parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageLinkInfo implements Parcelable {

    /**
     * All four bounds start at 0f, so a link whose coordinates are never set spans zero width and
     * zero height.
     */
    public float startX = 0f;
    public float endX = 0f;
    public float startY = 0f;
    public float endY = 0f;
    public String url = "";

    /**
     * 統計數量用Id
     */
    public int countId = 0;

    public ImageLinkInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Coordinates are written as startX, endX, startY, endY, with both X values before the Y
        // values, and the Parcel constructor must keep exactly that order.
        dest.writeFloat(this.startX);
        dest.writeFloat(this.endX);
        dest.writeFloat(this.startY);
        dest.writeFloat(this.endY);
        dest.writeString(this.url);
        dest.writeInt(this.countId);
    }

    protected ImageLinkInfo(Parcel in) {
        this.startX = in.readFloat();
        this.endX = in.readFloat();
        this.startY = in.readFloat();
        this.endY = in.readFloat();
        this.url = in.readString();
        this.countId = in.readInt();
    }

    public static final Parcelable.Creator<ImageLinkInfo> CREATOR = new Parcelable.Creator<ImageLinkInfo>() {
        @Override
        public ImageLinkInfo createFromParcel(Parcel source) {
            return new ImageLinkInfo(source);
        }

        @Override
        public ImageLinkInfo[] newArray(int size) {
            return new ImageLinkInfo[size];
        }
    };
}
