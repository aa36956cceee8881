/*
 * Holds one detail row of a grid product, namely sn, size and inventoryCount, in Parcelable form
 * so it can travel inside FocusGridProductItem.details.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FocusGridProductDetailItem implements Parcelable {

    public String size;
    public int inventoryCount;
    public String sn;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sn, size and then inventoryCount, which is not the field declaration order. The
     * Parcel constructor reads in this same order, and the two must stay matched.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.size);
        dest.writeInt(this.inventoryCount);
    }

    protected FocusGridProductDetailItem(Parcel in) {
        this.sn = in.readString();
        this.size = in.readString();
        this.inventoryCount = in.readInt();
    }

    /**
     * Empty constructor for plain creation; fields start null or 0.
     */
    public FocusGridProductDetailItem() {
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FocusGridProductDetailItem> CREATOR = new Parcelable.Creator<FocusGridProductDetailItem>() {
        @Override
        public FocusGridProductDetailItem createFromParcel(Parcel source) {
            return new FocusGridProductDetailItem(source);
        }

        @Override
        public FocusGridProductDetailItem[] newArray(int size) {
            return new FocusGridProductDetailItem[size];
        }
    };
}
