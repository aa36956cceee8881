/*
 * Holds an sn and an image string and moves them through a Parcel in that order, with CREATOR
 * passing parcels to the protected constructor.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialListItem implements Parcelable {
    public String sn;
    public String image;

    public SpecialListItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.image);
    }

    /**
     * Reads sn then image; the order must match writeToParcel or the two values swap.
     */
    protected SpecialListItem(Parcel in) {
        this.sn = in.readString();
        this.image = in.readString();
    }

    public static final Parcelable.Creator<SpecialListItem> CREATOR = new Parcelable.Creator<SpecialListItem>() {
        @Override
        public SpecialListItem createFromParcel(Parcel source) {
            return new SpecialListItem(source);
        }

        @Override
        public SpecialListItem[] newArray(int size) {
            return new SpecialListItem[size];
        }
    };
}
