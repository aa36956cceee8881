/*
 * Holds one terms-of-service entry, an int icon plus text, link and tip strings, and sends it
 * through a Parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TermsOfService implements Parcelable {
    public int icon;
    public String text;
    public String url;
    public String tips;

    public TermsOfService() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first and the three strings follow; the Parcel constructor reads them back
        // in exactly this order, and any mismatch would shift every later value into the wrong
        // field.
        dest.writeInt(this.icon);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.tips);
    }

    protected TermsOfService(Parcel in) {
        this.icon = in.readInt();
        this.text = in.readString();
        this.url = in.readString();
        this.tips = in.readString();
    }

    public static final Creator<TermsOfService> CREATOR = new Creator<TermsOfService>() {
        @Override
        public TermsOfService createFromParcel(Parcel source) {
            return new TermsOfService(source);
        }

        @Override
        public TermsOfService[] newArray(int size) {
            return new TermsOfService[size];
        }
    };
}
