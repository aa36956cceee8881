/*
 * Holds an image path, category and size that Gson reads from JSON, and passes them between
 * components through an Android Parcel in path, category, width, height order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImagePathInfo implements Parcelable {
    /**
     * Gson writes this field under the short key p and, when reading, accepts either p or path.
     * Width and height below follow the same rule with w and h.
     */
    @SerializedName(value = "p", alternate = "path")
    public String path = "";
    /**
     * This field has no annotation, so Gson uses the field name category as its key.
     */
    public String category= "";
    @SerializedName(value = "w", alternate = "width")
    public int width= 0;;

    @SerializedName(value = "h", alternate = "height")
    public int height= 0;;

    public ImagePathInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.category);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected ImagePathInfo(Parcel in) {
        this.path = in.readString();
        this.category = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<ImagePathInfo> CREATOR = new Parcelable.Creator<ImagePathInfo>() {
        @Override
        public ImagePathInfo createFromParcel(Parcel source) {
            return new ImagePathInfo(source);
        }

        @Override
        public ImagePathInfo[] newArray(int size) {
            return new ImagePathInfo[size];
        }
    };
}
