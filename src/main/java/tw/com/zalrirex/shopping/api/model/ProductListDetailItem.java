/*
 * Describes one product entry in a list, with its identifier, product number, size text, size
 * key-value pairs, inventory count and images, and moves it through a Parcel. The writes and the
 * Parcel constructor use the same order, which matches the field declarations, with sizes sent as
 * a typed list of KeyValuePair.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductListDetailItem implements Parcelable {
    public String sn = ""; //商品識別碼 (yyMMdd-pain_id-size_id)
    public String productNo = "";//商品編號
    public String size = "";
    public ArrayList<KeyValuePair> sizes = new ArrayList<>();
    /**
     * Carried as an int, not a boolean, so the count itself survives a parcel round trip.
     */
    public int inventoryCount = 0; //是否有庫存
    public String image = ""; //detail image
    public String colorImage = ""; // color image

    public ProductListDetailItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.productNo);
        dest.writeString(this.size);
        dest.writeTypedList(this.sizes);
        dest.writeInt(this.inventoryCount);
        dest.writeString(this.image);
        dest.writeString(this.colorImage);
    }

    protected ProductListDetailItem(Parcel in) {
        this.sn = in.readString();
        this.productNo = in.readString();
        this.size = in.readString();
        // createTypedArrayList builds a new list through KeyValuePair.CREATOR and replaces the
        // empty default; the result is null when a null list was written.
        this.sizes = in.createTypedArrayList(KeyValuePair.CREATOR);
        this.inventoryCount = in.readInt();
        this.image = in.readString();
        this.colorImage = in.readString();
    }

    public static final Creator<ProductListDetailItem> CREATOR = new Creator<ProductListDetailItem>() {
        @Override
        public ProductListDetailItem createFromParcel(Parcel source) {
            return new ProductListDetailItem(source);
        }

        @Override
        public ProductListDetailItem[] newArray(int size) {
            return new ProductListDetailItem[size];
        }
    };
}
