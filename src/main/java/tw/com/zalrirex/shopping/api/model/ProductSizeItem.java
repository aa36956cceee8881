/*
 * Holds one size option of a product with its stock count, a notify flag and two image paths. It
 * can be sent through a Parcel in a fixed field order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductSizeItem implements Parcelable {
    public String sn;
    public String size;
    public int inventoryCount;
    public boolean isNotify;
    public String imageM;
    public String imageS;

    public ProductSizeItem() {

    }
    /**
     * True only when imageM is non-null and non-empty: null gives false, "" gives false, and any
     * other string gives true.
     */
    public boolean hasImageM(){
        return imageM!=null&&!imageM.isEmpty();
    }

    public static final Creator<ProductSizeItem> CREATOR = new Creator<ProductSizeItem>() {
        @Override
        public ProductSizeItem createFromParcel(Parcel in) {
            return new ProductSizeItem(in);
        }

        @Override
        public ProductSizeItem[] newArray(int size) {
            return new ProductSizeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The constructor below must read fields in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.size);
        dest.writeInt(this.inventoryCount);
        dest.writeByte(this.isNotify ? (byte) 1 : (byte) 0);
        dest.writeString(this.imageM);
        dest.writeString(this.imageS);
    }

    protected ProductSizeItem(Parcel in) {
        this.sn = in.readString();
        this.size = in.readString();
        this.inventoryCount = in.readInt();
        this.isNotify = in.readByte() != 0;
        this.imageM = in.readString();
        this.imageS = in.readString();
    }
}
