/*
 * Holds a product list detail with an identifier, detail image, color image and sizes, moves it
 * through a Parcel, and supports a shallow clone. The parcel order is sn, image, sizes,
 * colorImage, which differs from the field order; the Parcel constructor follows that write order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductListDetailItemV2 implements Parcelable, Cloneable {
    /**
     * These string fields start as null, unlike the empty-string defaults in
     * ProductListDetailItemAll.
     */
    public String sn; //商品識別碼 (yyMMdd-pain_id-size_id)
    public String image; //detail image
    public String colorImage; // 色塊 color image
    public ArrayList<KeyValuePair> sizes = new ArrayList<>();

    public ProductListDetailItemV2() {
    }

    /**
     * Object.clone makes a shallow copy, so the copy and the original share one sizes list.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.image);
        dest.writeTypedList(this.sizes);
        dest.writeString(this.colorImage);
    }

    protected ProductListDetailItemV2(Parcel in) {
        this.sn = in.readString();
        this.image = in.readString();
        this.sizes = in.createTypedArrayList(KeyValuePair.CREATOR);
        this.colorImage = in.readString();
    }

    public static final Creator<ProductListDetailItemV2> CREATOR = new Creator<ProductListDetailItemV2>() {
        @Override
        public ProductListDetailItemV2 createFromParcel(Parcel source) {
            return new ProductListDetailItemV2(source);
        }

        @Override
        public ProductListDetailItemV2[] newArray(int size) {
            return new ProductListDetailItemV2[size];
        }
    };
}
