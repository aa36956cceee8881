/*
 * A magazine with its number, name, cover and ordered pages. It is parcelled as three strings and
 * then the page list, and each MagazineDetail in that list writes itself through its own
 * writeToParcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MagazineModel implements Parcelable {
    public String magazineNumber = "";
    public String magazineName = "";
    public String magazineCover = "";
    /**
     * Starts empty, so a new instance has no pages rather than a null list.
     */
    public ArrayList<MagazineDetail> detailList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(magazineNumber);
        dest.writeString(magazineName);
        dest.writeString(magazineCover);
        dest.writeTypedList(detailList);
    }

    public MagazineModel() {
    }

    protected MagazineModel(Parcel in) {
        magazineNumber = in.readString();
        magazineName = in.readString();
        magazineCover = in.readString();
        // Each page is rebuilt by MagazineDetail.CREATOR, which in turn rebuilds its image and
        // labels; a null detailList reads back as null.
        detailList = in.createTypedArrayList(MagazineDetail.CREATOR);
    }

    public static final Creator<MagazineModel> CREATOR = new Creator<MagazineModel>() {
        @Override
        public MagazineModel createFromParcel(Parcel source) {
            return new MagazineModel(source);
        }

        @Override
        public MagazineModel[] newArray(int size) {
            return new MagazineModel[size];
        }
    };
}
