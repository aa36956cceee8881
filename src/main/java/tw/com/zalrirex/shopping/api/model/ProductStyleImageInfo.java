/*
 * Holds one styled image with its path, pixel size and recommendation labels, and can be sent
 * through a Parcel. The labels list starts empty and is rebuilt through
 * RecommendationLabel.CREATOR when read back.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductStyleImageInfo implements Parcelable {

    public String path;
    public int width;
    public int height;
    public ArrayList<RecommendationLabel> recommendationLabels;

    public ProductStyleImageInfo() {
        recommendationLabels = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Path, width, height, then labels; the constructor reads in this order, so swapping width and
     * height here would swap them on read with no error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeTypedList(recommendationLabels);
    }

    protected ProductStyleImageInfo(Parcel in) {
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        recommendationLabels = in.createTypedArrayList(RecommendationLabel.CREATOR);
    }

    public static final Creator<ProductStyleImageInfo> CREATOR = new Creator<ProductStyleImageInfo>() {
        @Override
        public ProductStyleImageInfo createFromParcel(Parcel source) {
            return new ProductStyleImageInfo(source);
        }

        @Override
        public ProductStyleImageInfo[] newArray(int size) {
            return new ProductStyleImageInfo[size];
        }
    };
}
