/*
 * Holds one grid product with images, prices and a list of FocusGridProductDetailItem rows, and
 * exposes name, prices, image and index through IProductTitle. Parcelable support also comes
 * through that interface. writeToParcel and the protected Parcel constructor walk all ten fields
 * in one shared order, and the details list is rebuilt with FocusGridProductDetailItem.CREATOR.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class FocusGridProductItem implements IProductTitle {

    public String sn;
    public int index;
    public String styleNo;
    public String name;
    public String image;
    public ArrayList<String> outfitPics = new ArrayList<>();
    public String detailImage;
    public int originPrice;
    public int price;
    public ArrayList<FocusGridProductDetailItem> details = new ArrayList<>();

    @Override
    public int describeContents() {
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

    public String getSn() {
        return sn;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public int getIndex() {
        // Returns the stored index, unlike FavoriteProductItem and HomeProductDetail, which return
        // 0.
        return index;
    }

    /**
     * Returns detailImage rather than image or any outfitPics entry.
     */
    @Override
    public String getImage() {
        return detailImage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeInt(this.index);
        dest.writeString(this.styleNo);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeStringList(this.outfitPics);
        dest.writeString(this.detailImage);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeTypedList(this.details);
    }

    protected FocusGridProductItem(Parcel in) {
        this.sn = in.readString();
        this.index = in.readInt();
        this.styleNo = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        // Lists come back as new ArrayLists. A list written as null reads back as null and
        // replaces the empty default.
        this.outfitPics = in.createStringArrayList();
        this.detailImage = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.details = in.createTypedArrayList(FocusGridProductDetailItem.CREATOR);
    }

    public FocusGridProductItem() {
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FocusGridProductItem> CREATOR = new Parcelable.Creator<FocusGridProductItem>() {
        @Override
        public FocusGridProductItem createFromParcel(Parcel source) {
            return new FocusGridProductItem(source);
        }

        @Override
        public FocusGridProductItem[] newArray(int size) {
            return new FocusGridProductItem[size];
        }
    };
}
