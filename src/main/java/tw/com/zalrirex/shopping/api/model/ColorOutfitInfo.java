/*
 * Describes one color variant image by product number, path, width and height, readable from JSON
 * under short or long keys and passable through an Android Parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ColorOutfitInfo implements Parcelable {
    /**
     * Gson reads either sn or productNo and writes sn; if both appear, the later one in the JSON
     * wins.
     */
    @SerializedName(value = "sn", alternate = "productNo")
    public String productNo = "";
    @SerializedName(value = "p", alternate = "path")
    public String path = "";
    /**
     * Width and height stay 0 when the JSON omits them, since Gson uses the no-argument
     * constructor.
     */
    @SerializedName(value = "w", alternate = "width")
    public int width = 0;
    @SerializedName(value = "h", alternate = "height")
    public int height = 0;

    public ColorOutfitInfo() {
    }

    /**
     * Reads the two strings, then the two ints, in the order writeToParcel writes them.
     */
    protected ColorOutfitInfo(Parcel in) {
        productNo = in.readString();
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<ColorOutfitInfo> CREATOR = new Creator<ColorOutfitInfo>() {
        @Override
        public ColorOutfitInfo createFromParcel(Parcel in) {
            return new ColorOutfitInfo(in);
        }

        @Override
        public ColorOutfitInfo[] newArray(int size) {
            return new ColorOutfitInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productNo);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
