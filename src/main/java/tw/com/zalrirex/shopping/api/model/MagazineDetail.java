/*
 * Describes one magazine page: page number, image info, a count id and its recommendation labels.
 * It is parcelled so MagazineModel can carry a list of pages, and the Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MagazineDetail implements Parcelable {

    public int pageNumber = 0;
    public MagazineImageInfo imageInfo;
    public int countId = 0;
    public ArrayList<RecommendationLabel> recommendationLabels = new ArrayList<>();

    protected MagazineDetail(Parcel in) {
        pageNumber = in.readInt();
        // The class loader lets the nested MagazineImageInfo be found from the class name
        // writeParcelable records; a null imageInfo comes back as null.
        imageInfo = in.readParcelable(MagazineImageInfo.class.getClassLoader());
        countId = in.readInt();
        // Labels are rebuilt through RecommendationLabel.CREATOR; a null list written by
        // writeTypedList comes back null, not empty.
        recommendationLabels = in.createTypedArrayList(RecommendationLabel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageNumber);
        dest.writeParcelable(imageInfo, flags);
        dest.writeInt(countId);
        dest.writeTypedList(recommendationLabels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MagazineDetail> CREATOR = new Creator<MagazineDetail>() {
        @Override
        public MagazineDetail createFromParcel(Parcel in) {
            return new MagazineDetail(in);
        }

        @Override
        public MagazineDetail[] newArray(int size) {
            return new MagazineDetail[size];
        }
    };

}
