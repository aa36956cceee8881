/*
 * Places a product tag on an image by top and left coordinates and a direction, carrying the
 * tagged product and two counters, and parcels it field by field. Reading mirrors the write order:
 * three ints, the nested product, then the two counters.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendationLabel implements Parcelable {
    public int top;
    public int left;
    public int direction;
    public RecommendationProduct product;
    public int countId = 0;
    public int countIdByProduct = 0;

    public RecommendationLabel() {
    }

    protected RecommendationLabel(Parcel in) {
        this.top = in.readInt();
        this.left = in.readInt();
        this.direction = in.readInt();
        // The product is written with writeParcelable and read back using this class's loader. A
        // null product is written as null and read back as null.
        this.product = in.readParcelable(RecommendationProduct.class.getClassLoader());
        this.countId = in.readInt();
        this.countIdByProduct = in.readInt();
    }

    public static final Creator<RecommendationLabel> CREATOR = new Creator<RecommendationLabel>() {
        @Override
        public RecommendationLabel createFromParcel(Parcel in) {
            return new RecommendationLabel(in);
        }

        @Override
        public RecommendationLabel[] newArray(int size) {
            return new RecommendationLabel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.top);
        dest.writeInt(this.left);
        dest.writeInt(this.direction);
        dest.writeParcelable(this.product, flags);
        dest.writeInt(this.countId);
        dest.writeInt(this.countIdByProduct);
    }
}
