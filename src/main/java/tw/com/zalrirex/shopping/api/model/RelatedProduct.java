/*
 * Holds a related product's style number, serial, enabled flag, name and first image, and parcels
 * them in declaration order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedProduct implements Parcelable {
    public String styleNo;
    public String sn;
    public boolean isEnabled;
    public String name;
    public String firstImage;

    /**
     * Reads in the same order writeToParcel writes: two strings, the enabled byte, then two
     * strings. Changing one side without the other shifts every later field.
     */
    protected RelatedProduct(Parcel in) {
        this.styleNo = in.readString();
        this.sn = in.readString();
        this.isEnabled = in.readByte() != 0;
        this.name = in.readString();
        this.firstImage = in.readString();
    }

    public static final Creator<RelatedProduct> CREATOR = new Creator<RelatedProduct>() {
        @Override
        public RelatedProduct createFromParcel(Parcel in) {
            return new RelatedProduct(in);
        }

        @Override
        public RelatedProduct[] newArray(int size) {
            return new RelatedProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.styleNo);
        dest.writeString(this.sn);
        dest.writeByte((byte) (this.isEnabled ? 1 : 0));
        dest.writeString(this.name);
        dest.writeString(this.firstImage);
    }
}
