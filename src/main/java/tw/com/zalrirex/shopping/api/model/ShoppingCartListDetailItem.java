/*
 * Models one line of a shopping cart: the product's serial, variant, prices, stock state,
 * selection flag and the event it belongs to. Through IProductTitle it offers its name, both
 * prices and an image, taking the image from detailImage rather than image. writeToParcel and the
 * Parcel constructor move every field in one fixed order, and CREATOR hands incoming parcels to
 * that constructor. ShoppingCartListItem also uses CREATOR to rebuild its details list. It reads
 * selected, count, cuft, weight and originPrice from these entries to build cart totals.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.enum_package.EventType;
import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class ShoppingCartListDetailItem implements Parcelable, IProductTitle {
    public String eventNo;
    public String eventName;
    public EventType eventType;
    /**
     * Defaults to true only for instances made with the no-argument constructor; the Parcel
     * constructor replaces it with the stored byte.
     */
    public boolean showEventLink = true;
    public int eventThreshold;
    public String sn;
    public String image;
    public String name;
    public String color;
    public String size;
    public double cuft;
    public double weight;
    public int count;
    public int originPrice;
    public int price;
    public boolean isEnable;
    public int inventoryCount;
    public String returnMessage;
    public boolean isAddPriceBuy;
    public int subTotalPrice;
    public int calculatePrice;
    public String reason;
    public boolean domesticOnly;
    public boolean isReachEvent;
    public boolean isNoInventory;
    public String detailImage;
    public int eventId;
    public int productId;
    public boolean selected;
    public RelatedProduct relatedProduct;
    public String mainCategory;
    public boolean otherIsEnable;

    @Override
    public int getOriginPrice() {
        return originPrice;
    }

    @Override
    public int getIndex() {
        // No position is stored, so every instance reports index 0.
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public String getImage() {
        // Returns detailImage; the image field is parcelled but never returned here.
        return detailImage;
    }

    public ShoppingCartListDetailItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventNo);
        dest.writeString(this.eventName);
        // -1 marks a missing event type
        dest.writeInt(this.eventType == null ? -1 : this.eventType.ordinal());
        // Each boolean travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.showEventLink ? (byte) 1 : (byte) 0);
        dest.writeInt(this.eventThreshold);
        dest.writeString(this.sn);
        dest.writeString(this.image);
        dest.writeString(this.name);
        dest.writeString(this.color);
        dest.writeString(this.size);
        dest.writeDouble(this.cuft);
        dest.writeDouble(this.weight);
        dest.writeInt(this.count);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeByte(this.isEnable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.inventoryCount);
        dest.writeString(this.returnMessage);
        dest.writeByte(this.isAddPriceBuy ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subTotalPrice);
        dest.writeInt(this.calculatePrice);
        dest.writeString(this.reason);
        dest.writeByte(this.domesticOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReachEvent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNoInventory ? (byte) 1 : (byte) 0);
        dest.writeString(this.detailImage);
        dest.writeInt(this.eventId);
        dest.writeInt(this.productId);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        // A null relatedProduct is written as a null marker that readParcelable turns back into
        // null.
        dest.writeParcelable(this.relatedProduct, flags);
        dest.writeString(this.mainCategory);
        dest.writeByte(this.otherIsEnable ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a field added, removed or moved
     * on one side only shifts every later read and yields wrong values.
     */
    protected ShoppingCartListDetailItem(Parcel in) {
        this.eventNo = in.readString();
        this.eventName = in.readString();
        int tmpEventType = in.readInt();
        // For example a stored 2 becomes EventType.values()[2] and -1 becomes null; any other
        // value outside the constant range throws ArrayIndexOutOfBoundsException.
        this.eventType = tmpEventType == -1 ? null : EventType.values()[tmpEventType];
        this.showEventLink = in.readByte() != 0;
        this.eventThreshold = in.readInt();
        this.sn = in.readString();
        this.image = in.readString();
        this.name = in.readString();
        this.color = in.readString();
        this.size = in.readString();
        this.cuft = in.readDouble();
        this.weight = in.readDouble();
        this.count = in.readInt();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.isEnable = in.readByte() != 0;
        this.inventoryCount = in.readInt();
        this.returnMessage = in.readString();
        this.isAddPriceBuy = in.readByte() != 0;
        this.subTotalPrice = in.readInt();
        this.calculatePrice = in.readInt();
        this.reason = in.readString();
        this.domesticOnly = in.readByte() != 0;
        this.isReachEvent = in.readByte() != 0;
        this.isNoInventory = in.readByte() != 0;
        this.detailImage = in.readString();
        this.eventId = in.readInt();
        this.productId = in.readInt();
        this.selected = in.readByte() != 0;
        // RelatedProduct's class loader resolves the class name that writeParcelable stored.
        this.relatedProduct = in.readParcelable(RelatedProduct.class.getClassLoader());
        this.mainCategory = in.readString();
        this.otherIsEnable = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR; ShoppingCartListItem passes it to
     * createTypedArrayList to rebuild its details.
     */
    public static final Parcelable.Creator<ShoppingCartListDetailItem> CREATOR = new Parcelable.Creator<ShoppingCartListDetailItem>() {
        @Override
        public ShoppingCartListDetailItem createFromParcel(Parcel source) {
            return new ShoppingCartListDetailItem(source);
        }

        @Override
        public ShoppingCartListDetailItem[] newArray(int size) {
            return new ShoppingCartListDetailItem[size];
        }
    };
}
