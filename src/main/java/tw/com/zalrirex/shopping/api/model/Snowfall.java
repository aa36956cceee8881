/*
 * Holds numeric settings for a snowfall effect: quantity, size range, speed range and opacity, all
 * defaulting to 1. The only declared constructor reads from a Parcel, and writeToParcel stores the
 * three ints then the three floats in that same order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Snowfall implements Parcelable {
    /**
     * The defaults of 1 apply only where field initializers run; the Parcel constructor overwrites
     * each with the stored value.
     */
    public int quantity = 1;
    public int minSize = 1;
    public int maxSize = 1;
    public float minSpeed = 1;
    public float maxSpeed = 1;
    public float opacity = 1;

    protected Snowfall(Parcel in) {
        quantity = in.readInt();
        minSize = in.readInt();
        maxSize = in.readInt();
        minSpeed = in.readFloat();
        maxSpeed = in.readFloat();
        opacity = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quantity);
        dest.writeInt(minSize);
        dest.writeInt(maxSize);
        dest.writeFloat(minSpeed);
        dest.writeFloat(maxSpeed);
        dest.writeFloat(opacity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Snowfall> CREATOR = new Creator<Snowfall>() {
        @Override
        public Snowfall createFromParcel(Parcel in) {
            return new Snowfall(in);
        }

        @Override
        public Snowfall[] newArray(int size) {
            return new Snowfall[size];
        }
    };
}
