/*
 * Carries a product number and its color image through a Parcel, writing and reading the two
 * strings in the same order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 次分類內容 */
public class MiniHomeDetailItem implements Parcelable {
    /** 商品編號 */
    public String productNo;
    /** 顏色搭配圖片 */
    public String colorImage;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as null and read back as null.
        dest.writeString(productNo);
        dest.writeString(colorImage);
    }

    /**
     * This is the only constructor, so code outside this package and its subclasses gets instances
     * through CREATOR.
     */
    protected MiniHomeDetailItem(Parcel in) {
        productNo = in.readString();
        colorImage = in.readString();
    }

    public static final Creator<MiniHomeDetailItem> CREATOR = new Creator<MiniHomeDetailItem>() {
        @Override
        public MiniHomeDetailItem createFromParcel(Parcel source) {
            return new MiniHomeDetailItem(source);
        }

        @Override
        public MiniHomeDetailItem[] newArray(int size) {
            return new MiniHomeDetailItem[size];
        }
    };
}
