/*
 * Holds two payment url strings, one named web and one named app, and copies them through an
 * Android Parcel, web first and then app.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LINEPayPaymentUrl implements Parcelable {
    public String web;
    public String app;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.web);
        dest.writeString(this.app);
    }

    public LINEPayPaymentUrl() {
    }

    /**
     * Reads web before app, the order writeToParcel uses. The no-argument constructor above leaves
     * both fields null.
     */
    protected LINEPayPaymentUrl(Parcel in) {
        this.web = in.readString();
        this.app = in.readString();
    }

    public static final Parcelable.Creator<LINEPayPaymentUrl> CREATOR = new Parcelable.Creator<LINEPayPaymentUrl>() {
        @Override
        public LINEPayPaymentUrl createFromParcel(Parcel source) {
            return new LINEPayPaymentUrl(source);
        }

        @Override
        public LINEPayPaymentUrl[] newArray(int size) {
            return new LINEPayPaymentUrl[size];
        }
    };
}
