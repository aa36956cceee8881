/*
 * Bundles the mini home list and a bulletin into one Parcelable. The list goes first as a typed
 * list of MiniHome, and the bulletin follows as a nested Parcelable.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MiniHomeModel implements Parcelable {
    public ArrayList<MiniHome> categoryIndex = new ArrayList<>();
    public Bulletin bulletin;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.categoryIndex);
        dest.writeParcelable(this.bulletin, flags);
    }

    public MiniHomeModel() {
    }

    protected MiniHomeModel(Parcel in) {
        // If a null list was written, createTypedArrayList gives back null rather than the empty
        // default, so readers must allow for it.
        this.categoryIndex = in.createTypedArrayList(MiniHome.CREATOR);
        // A null bulletin round-trips as null.
        this.bulletin = in.readParcelable(Bulletin.class.getClassLoader());
    }

    public static final Parcelable.Creator<MiniHomeModel> CREATOR = new Parcelable.Creator<MiniHomeModel>() {
        @Override
        public MiniHomeModel createFromParcel(Parcel source) {
            return new MiniHomeModel(source);
        }

        @Override
        public MiniHomeModel[] newArray(int size) {
            return new MiniHomeModel[size];
        }
    };
}
