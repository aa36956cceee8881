/*
 * Wraps a Snowfall configuration with an enabled flag and an image, and parcels all three in one
 * fixed order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SnowfallSetting implements Parcelable {

    public boolean isEnabled = false;
    public String image = "";
    /**
     * Gson fills this field from the JSON key android; the other two fields use their own names.
     */
    @SerializedName("android")
    public Snowfall snowfall;

    protected SnowfallSetting(Parcel in) {
        isEnabled = in.readByte() != 0;
        image = in.readString();
        // Snowfall's class loader resolves the stored class; a null snowfall round-trips as null.
        snowfall = in.readParcelable(Snowfall.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeString(image);
        dest.writeParcelable(snowfall, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SnowfallSetting> CREATOR = new Creator<SnowfallSetting>() {
        @Override
        public SnowfallSetting createFromParcel(Parcel in) {
            return new SnowfallSetting(in);
        }

        @Override
        public SnowfallSetting[] newArray(int size) {
            return new SnowfallSetting[size];
        }
    };
}
