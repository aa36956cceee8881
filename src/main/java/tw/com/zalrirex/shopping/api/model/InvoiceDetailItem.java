/*
 * Describes one invoice line: product code, item number, name, color, size, image, event name,
 * quantity, unit, original and total prices, a clickable flag and related product data. Instances
 * move between components as an Android Parcel. writeToParcel sends seven strings, four ints, one
 * byte for the flag and the nested RelatedProduct, and the Parcel constructor must read them in
 * exactly that order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InvoiceDetailItem implements Parcelable {
    /**
     * 商品代號
     */
    public String styleNo;

    /**
     * 單品編號
     */
    public String sn;

    /**
     * 商品名稱
     */
    public String name;

    /**
     * 商品顏色
     */
    public String color;

    /**
     * 商品尺寸
     */
    public String size;

    /**
     * 圖片
     */
    public String image;

    /**
     * 活動名稱
     */
    public String eventName;

    /**
     * 數量
     */
    public int quantity;

    /**
     * 單價
     */
    public int price;

    /**
     * 原價
     */
    public int originalPrice;

    /**
     * 總價
     */
    public int amount;

    /**
     * 是否可點選
     */
    public boolean isEnabled;

    /**
     * 相關資訊
     */
    public RelatedProduct relatedProduct;

    /**
     * Leaves every field at its Java default: null strings, zero ints, isEnabled false and
     * relatedProduct null.
     */
    public InvoiceDetailItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.styleNo);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeString(this.color);
        dest.writeString(this.size);
        dest.writeString(this.image);
        dest.writeString(this.eventName);
        dest.writeInt(this.quantity);
        dest.writeInt(this.price);
        dest.writeInt(this.originalPrice);
        dest.writeInt(this.amount);
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        // relatedProduct is written last, as a nested Parcelable with the same flags; the
        // constructor reads it with the RelatedProduct class loader.
        dest.writeParcelable(this.relatedProduct, flags);
    }

    protected InvoiceDetailItem(Parcel in) {
        this.styleNo = in.readString();
        this.sn = in.readString();
        this.name = in.readString();
        this.color = in.readString();
        this.size = in.readString();
        this.image = in.readString();
        this.eventName = in.readString();
        this.quantity = in.readInt();
        this.price = in.readInt();
        this.originalPrice = in.readInt();
        this.amount = in.readInt();
        // Any nonzero byte means the item is enabled, matching the 1/0 written by writeToParcel.
        this.isEnabled = in.readByte() != 0;
        this.relatedProduct = in.readParcelable(RelatedProduct.class.getClassLoader());
    }

    public static final Parcelable.Creator<InvoiceDetailItem> CREATOR = new Parcelable.Creator<InvoiceDetailItem>() {
        @Override
        public InvoiceDetailItem createFromParcel(Parcel source) {
            return new InvoiceDetailItem(source);
        }

        @Override
        public InvoiceDetailItem[] newArray(int size) {
            return new InvoiceDetailItem[size];
        }
    };
}
