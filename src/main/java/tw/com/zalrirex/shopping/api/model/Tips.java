/*
 * Holds a tip's text and link and parcels them as two strings, text before url.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tips implements Parcelable {
    public String text;
    public String url;

    public Tips() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.url);
    }

    /**
     * Must read in the same order writeToParcel writes; because both values are strings, swapping
     * the two reads would silently exchange text and url.
     */
    protected Tips(Parcel in) {
        this.text = in.readString();
        this.url = in.readString();
    }

    public static final Creator<Tips> CREATOR = new Creator<Tips>() {
        @Override
        public Tips createFromParcel(Parcel source) {
            return new Tips(source);
        }

        @Override
        public Tips[] newArray(int size) {
            return new Tips[size];
        }
    };
}
