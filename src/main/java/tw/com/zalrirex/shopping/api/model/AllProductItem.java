/*
 * Groups the products of one top-level category with its code, name and the largest color swatch
 * count, passable through an Android Parcel. writeToParcel writes category, name, product list,
 * then count, and the Parcel constructor reads them back in that same order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AllProductItem implements Parcelable {
    /**
     * 大分類代碼
     */
    public String category;
    /**
     * 大分類名稱
     */
    public String categoryName;
    /**
     * 商品清單
     */
    public ArrayList<AllProductDetailItem> products = new ArrayList<>();
    /**
     * 此分類下商品的最大色卡數量
     */
    public int maxColorSize = 0;

    /**
     * Needed since the Parcel constructor removes the implicit no-argument one.
     */
    public AllProductItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(categoryName);
        dest.writeTypedList(products);
        dest.writeInt(maxColorSize);
    }

    protected AllProductItem(Parcel in) {
        category = in.readString();
        categoryName = in.readString();
        // Each product is rebuilt with AllProductDetailItem.CREATOR.
        products = in.createTypedArrayList(AllProductDetailItem.CREATOR);
        maxColorSize = in.readInt();
    }

    public static final Creator<AllProductItem> CREATOR = new Creator<AllProductItem>() {
        @Override
        public AllProductItem createFromParcel(Parcel in) {
            return new AllProductItem(in);
        }

        @Override
        public AllProductItem[] newArray(int size) {
            return new AllProductItem[size];
        }
    };
}
