/*
 * Describes one product in a sales event (serial, color code, name, outfit images, prices, colors,
 * detail image, detail rows and color outfit pictures) and exposes its title data through
 * IProductTitle. It is parcelled field by field, and the Parcel constructor reads in exactly the
 * order writeToParcel writes. Nested lists use the CREATOR of their element types. Every list and
 * string starts non-null, but a parcelled list comes back null if null was written.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class SalesEventProduct implements IProductTitle {
    public ArrayList<String> categories = new ArrayList<>();
    public String sn = "";
    // 商品色碼
    public String productNo = "";
    public String name = "";
    public ArrayList<String> outFitImages = new ArrayList<>();
    public ArrayList<ImagePathInfo> outfitPicInfos = new ArrayList<>();
    public String image = "";
    public int originPrice = 0;
    public int price = 0;
    public ArrayList<String> colors = new ArrayList<>();

    public String detailImage = "";
    public ArrayList<ProductListDetailItem> details = new ArrayList<>();
    public boolean isAppLimited = false;

    public ArrayList<ColorOutfitInfo> colorOutfitPicInfos = new ArrayList<>();

    public SalesEventProduct() {

    }

    // region Implement

    @Override
    public int getIndex() {
        // Always returns 0; this class keeps no index of its own.
        return 0;
    }

    @Override
    public int getOriginPrice() {
        return originPrice;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public String getImage() {
        // Returns detailImage, not the image field, as the title image.
        return detailImage;
    }

    // endregion

    // region Parcelable methods

    protected SalesEventProduct(Parcel in) {
        this.categories = in.createStringArrayList();
        this.sn = in.readString();
        this.productNo = in.readString();
        this.name = in.readString();
        this.outFitImages = in.createStringArrayList();
        // Typed lists need the element CREATOR to rebuild each entry, so ImagePathInfo,
        // ProductListDetailItem and ColorOutfitInfo must stay in step with their own
        // writeToParcel.
        this.outfitPicInfos = in.createTypedArrayList(ImagePathInfo.CREATOR);
        this.image = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.colors = in.createStringArrayList();
        this.detailImage = in.readString();
        this.details = in.createTypedArrayList(ProductListDetailItem.CREATOR);
        // The flag travels as a byte of 1 or 0 and is read back as true for any non-zero value.
        this.isAppLimited = in.readByte() != 0;
        this.colorOutfitPicInfos = in.createTypedArrayList(ColorOutfitInfo.CREATOR);
    }

    /**
     * SalesEvent uses this CREATOR to rebuild its product list, so a change to the read order here
     * also breaks SalesEvent unparcelling.
     */
    public static final Parcelable.Creator<SalesEventProduct> CREATOR = new Parcelable.Creator<SalesEventProduct>() {
        @Override
        public SalesEventProduct createFromParcel(Parcel in) {
            return new SalesEventProduct(in);
        }

        @Override
        public SalesEventProduct[] newArray(int size) {
            return new SalesEventProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.categories);
        dest.writeString(this.sn);
        dest.writeString(this.productNo);
        dest.writeString(this.name);
        dest.writeStringList(this.outFitImages);
        dest.writeTypedList(this.outfitPicInfos);
        dest.writeString(this.image);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeStringList(this.colors);
        dest.writeString(this.detailImage);
        dest.writeTypedList(this.details);
        dest.writeByte(this.isAppLimited ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.colorOutfitPicInfos);
    }

    //endregion
}
