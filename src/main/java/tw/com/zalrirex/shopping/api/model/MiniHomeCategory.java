/*
 * Holds one category header entry for the mini home screen and lets Android pass it between
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the same six fields
 * in the same order, so a new field has to be added at the same position in both.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 商品分類頭圖 */
public class MiniHomeCategory implements Parcelable {
    /** 分類名稱 */
    public String title;
    /** 分類頭圖 */
    public String image;
    /** 次分類 */
    public String subCategory;
    /** 分類 */
    public String itemCategory;
    /** 主分類 */
    public String mainCategory;
    /** 是否為ALL PRODUCT頭圖 */
    public boolean isAllProduct = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(subCategory);
        dest.writeString(itemCategory);
        dest.writeString(mainCategory);
        // The flag travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isAllProduct ? 1 : 0));
    }

    public MiniHomeCategory() {}

    protected MiniHomeCategory(Parcel in) {
        title = in.readString();
        image = in.readString();
        subCategory = in.readString();
        itemCategory = in.readString();
        mainCategory = in.readString();
        isAllProduct = in.readByte() != 0;
    }

    public static final Creator<MiniHomeCategory> CREATOR = new Creator<MiniHomeCategory>() {
        @Override
        public MiniHomeCategory createFromParcel(Parcel source) {
            return new MiniHomeCategory(source);
        }

        @Override
        public MiniHomeCategory[] newArray(int size) {
            return new MiniHomeCategory[size];
        }
    };
}
