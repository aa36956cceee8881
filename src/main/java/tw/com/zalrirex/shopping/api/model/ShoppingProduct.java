/*
 * Holds a product reference for the cart: its sn, a unit count and the isAddPriceBuy and selected
 * flags. It moves through a Parcel with the two booleans stored as single bytes, and CREATOR hands
 * incoming parcels to the protected constructor.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoppingProduct implements Parcelable {
    public String sn;
    public int count;
    public boolean isAddPriceBuy;
    public boolean selected;

    public ShoppingProduct() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeInt(this.count);
        dest.writeByte(this.isAddPriceBuy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the four fields in the order writeToParcel wrote them; changing one side alone
     * misaligns every later read.
     */
    protected ShoppingProduct(Parcel in) {
        this.sn = in.readString();
        this.count = in.readInt();
        this.isAddPriceBuy = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ShoppingProduct> CREATOR = new Parcelable.Creator<ShoppingProduct>() {
        @Override
        public ShoppingProduct createFromParcel(Parcel source) {
            return new ShoppingProduct(source);
        }

        @Override
        public ShoppingProduct[] newArray(int size) {
            return new ShoppingProduct[size];
        }
    };
}
