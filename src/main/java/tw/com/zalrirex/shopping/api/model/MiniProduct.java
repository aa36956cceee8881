/*
 * Pairs a product sn with a date string and passes both through a Parcel in that order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MiniProduct implements Parcelable {
    /**
     * Starts as an empty string, yet unparcelling a null gives null, so the empty default holds
     * only for freshly built objects.
     */
    public String sn = "";
    public String date = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.date);
    }

    public MiniProduct() {
    }

    protected MiniProduct(Parcel in) {
        this.sn = in.readString();
        this.date = in.readString();
    }

    public static final Parcelable.Creator<MiniProduct> CREATOR = new Parcelable.Creator<MiniProduct>() {
        @Override
        public MiniProduct createFromParcel(Parcel source) {
            return new MiniProduct(source);
        }

        @Override
        public MiniProduct[] newArray(int size) {
            return new MiniProduct[size];
        }
    };
}
