/*
 * Describes one color variant of a product, with its large and small images, color swatch, two
 * flags and per-size entries in size, and passes it through a Parcel. The write order puts the
 * size list before hasExtend, unlike the field declarations. The Parcel constructor follows the
 * write order, and that order is what must stay matched.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductDetailItem implements Parcelable {
    public String productImageM; //<large image>
    public String productImageS; //<small image>
    public String colorImage; // 色塊
    public String color;
    public boolean isNewArrival; //是否為新品
    public boolean hasExtend;
    /**
     * Each ProductSizeItem is written with writeTypedList, so the type must itself be Parcelable
     * and is read back by ProductSizeItem.CREATOR.
     */
    public ArrayList<ProductSizeItem> size = new ArrayList<>();  //<尺寸, 庫存q>

    public ProductDetailItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productImageM);
        dest.writeString(this.productImageS);
        dest.writeString(this.colorImage);
        dest.writeString(this.color);
        dest.writeByte((byte) (this.isNewArrival ? 1 : 0));
        dest.writeTypedList(this.size);
        dest.writeByte((byte) (this.hasExtend ? 1 : 0));
    }

    protected ProductDetailItem(Parcel in) {
        this.productImageM = in.readString();
        this.productImageS = in.readString();
        this.colorImage = in.readString();
        this.color = in.readString();
        this.isNewArrival = in.readByte() != 0;
        this.size = in.createTypedArrayList(ProductSizeItem.CREATOR);
        this.hasExtend = in.readByte() != 0;
    }

    public static final Creator<ProductDetailItem> CREATOR = new Creator<ProductDetailItem>() {
        @Override
        public ProductDetailItem createFromParcel(Parcel source) {
            return new ProductDetailItem(source);
        }

        @Override
        public ProductDetailItem[] newArray(int size) {
            return new ProductDetailItem[size];
        }
    };
}
