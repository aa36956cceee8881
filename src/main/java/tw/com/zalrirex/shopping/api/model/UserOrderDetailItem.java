/*
 * Holds one line of an order, with product attributes, quantity, prices and an optional related
 * product, and serves as an IProductTitle for code that shows a product's name and image. It is
 * parceled field by field, and the write and read sides follow one shared sequence that differs
 * from the field declaration order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

/**
 * An order line used as a product title; only getName and getImage read fields.
 */
public class UserOrderDetailItem implements Parcelable, IProductTitle {
    public String sn;
    public String name;
    public String color;
    public String size;
    public String bodySize;
    public boolean isEnabled;
    public String image;
    public String firstImage;
    public String eventName;
    public int quantity;
    public int price;
    public int originalPrice;
    public int amount;
    public RelatedProduct relatedProduct;

    public UserOrderDetailItem() {
    }

    /**
     * Answers 0 whatever originalPrice holds, so code that needs this line's prices reads price
     * and originalPrice directly.
     */
    @Override
    public int getOriginPrice() {
        return 0;
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns firstImage rather than image, so a line whose firstImage is null yields null here
     * even when image is set.
     */
    @Override
    public String getImage() {
        return firstImage;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeString(this.color);
        dest.writeString(this.size);
        dest.writeString(this.bodySize);
        dest.writeString(this.image);
        dest.writeString(this.eventName);
        dest.writeInt(this.quantity);
        dest.writeInt(this.price);
        dest.writeInt(this.originalPrice);
        dest.writeInt(this.amount);
        // The boolean travels as one byte, 1 for true and 0 for false; it is written after amount
        // and before firstImage, and the constructor reads it at that same position.
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.firstImage);
        // Nests the related product using its own writeToParcel; a null reference is written as
        // null and read back as null.
        dest.writeParcelable(this.relatedProduct, flags);
    }

    protected UserOrderDetailItem(Parcel in) {
        this.sn = in.readString();
        this.name = in.readString();
        this.color = in.readString();
        this.size = in.readString();
        this.bodySize = in.readString();
        this.image = in.readString();
        this.eventName = in.readString();
        this.quantity = in.readInt();
        this.price = in.readInt();
        this.originalPrice = in.readInt();
        this.amount = in.readInt();
        this.isEnabled = in.readByte() != 0;
        this.firstImage = in.readString();
        this.relatedProduct = in.readParcelable(RelatedProduct.class.getClassLoader());
    }

    public static final Creator<UserOrderDetailItem> CREATOR = new Creator<UserOrderDetailItem>() {
        @Override
        public UserOrderDetailItem createFromParcel(Parcel source) {
            return new UserOrderDetailItem(source);
        }

        @Override
        public UserOrderDetailItem[] newArray(int size) {
            return new UserOrderDetailItem[size];
        }
    };
}
