/*
 * Holds one product category entry, with its child entries in details, its name in two languages,
 * a banner, a type code and two flags, and carries it between Android components as a Parcel.
 * writeToParcel emits the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so both sides must change together.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 商品列表回覆
 */
public class ProductCategoryListItem implements Parcelable {
    /**
     * After a parcel round trip this is the list createTypedArrayList rebuilds, which is null only
     * if a null list was written.
     */
    public ArrayList<ProductCategoryListDetailItem> details = new ArrayList<>();
    public String name;  // 單品,套装
    public String englishName; // 單品,套装
    public int categoryType = 0; // 0:全部 1:單品 2:套装

    public String banner;
    public boolean isSelect = false; //子層選中
    public boolean isBrand = false; // 是否為品牌

    public ProductCategoryListItem() {
    }

    protected ProductCategoryListItem(Parcel in) {
        name = in.readString();
        englishName = in.readString();
        banner = in.readString();
        details = in.createTypedArrayList(ProductCategoryListDetailItem.CREATOR);
        categoryType = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isSelect = in.readByte() != 0;
        isBrand = in.readByte() != 0;
    }

    public static final Creator<ProductCategoryListItem> CREATOR = new Creator<ProductCategoryListItem>() {
        @Override
        public ProductCategoryListItem createFromParcel(Parcel in) {
            return new ProductCategoryListItem(in);
        }

        @Override
        public ProductCategoryListItem[] newArray(int size) {
            return new ProductCategoryListItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(englishName);
        dest.writeString(banner);
        dest.writeTypedList(details);
        dest.writeInt(categoryType);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isBrand ? 1 : 0));
    }
}
