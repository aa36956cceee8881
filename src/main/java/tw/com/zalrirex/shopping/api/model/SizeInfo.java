/*
 * Groups three lists of ImagePath for fittingImage, sizeImage and sizeMapImage and moves them
 * through a Parcel, each list handled by ImagePath's CREATOR.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SizeInfo implements Parcelable {
    /**
     * Unlike most models here, these lists start null; writeTypedList records a null list and
     * createTypedArrayList reads it back as null, so null survives a round trip.
     */
    public ArrayList<ImagePath> fittingImage;
    public ArrayList<ImagePath> sizeImage;
    public ArrayList<ImagePath> sizeMapImage;

    public SizeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.fittingImage);
        dest.writeTypedList(this.sizeImage);
        dest.writeTypedList(this.sizeMapImage);
    }

    /**
     * Lists are read in the written order: fittingImage, sizeImage, sizeMapImage.
     */
    protected SizeInfo(Parcel in) {
        this.fittingImage = in.createTypedArrayList(ImagePath.CREATOR);
        this.sizeImage = in.createTypedArrayList(ImagePath.CREATOR);
        this.sizeMapImage = in.createTypedArrayList(ImagePath.CREATOR);
    }

    public static final Creator<SizeInfo> CREATOR = new Creator<SizeInfo>() {
        @Override
        public SizeInfo createFromParcel(Parcel source) {
            return new SizeInfo(source);
        }

        @Override
        public SizeInfo[] newArray(int size) {
            return new SizeInfo[size];
        }
    };
}
