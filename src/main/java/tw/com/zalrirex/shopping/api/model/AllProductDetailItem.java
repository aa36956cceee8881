/*
 * Describes one product for listing: names, prices, images, sort keys, flags and per-color image
 * lists, exposed through IProductTitle getters and copyable with clone. clone gives the two
 * picture lists their own ArrayList, so adding or removing entries on a copy leaves the original's
 * lists alone, while their elements and all other references stay shared. The Parcel constructor
 * reads twenty fields in the exact order writeToParcel writes them.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class AllProductDetailItem implements IProductTitle, Cloneable {
    public int id;
    public String sn;
    /**
     * 商品名稱
     */
    public String name;
    /**
     * 商品原始價格
     */
    public int originPrice;
    /**
     * 商品現在售價
     */
    public int price;
    /**
     * 商品主圖
     */
    public String image;
    /**
     * 商品詳細圖
     */
    public String detailImage;
    /**
     * 是否為限定商品(APP限定)
     */
    public boolean isAppLimited;
    /**
     * 使用者預設主圖顯示的圖
     */
    public ArrayList<ImagePathInfo> outfitPicInfos = new ArrayList<>();
    /**
     * Gets its own list in clone, like outfitPicInfos, but its ColorOutfitInfo elements stay
     * shared.
     */
    public ArrayList<ColorOutfitInfo> colorOutfitPicInfos = new ArrayList<>();
    /**
     * 這筆商品銷售量的比較排序
     */
    public int sellSort = 0;
    /**
     * 這筆商品陳列的排序
     */
    public int sellDateSort = 0;
    /**
     * 是否為最新商品
     */
    public boolean isNewArrival = false;
    /**
     * 大分類
     */
    public String categoryOne = "";

    /**
     * 商品全部的排序
     */
    public int allSort = 0;
    /**
     * 商品詳細圖
     */
    public ImagePath detailImageInfo = new ImagePath();
    /**
     * 新品置頂
     */
    public boolean isNewArrivalTop = false;
    /**
     * 商品規格資訊
     */
    public ArrayList<MiniHomeDetailItem> details=new ArrayList<>();
    /**
     * 是否啟用上方顏色選單顯示
     */
    public boolean hasColorOutfit = false;
    /**
     * 此分類下商品的最大色卡數量
     */
    public int maxColorSize = 0;

    public AllProductDetailItem() {
    }

    /**
     * Returns 0 every time; the class stores no position of its own.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOriginPrice() {
        return originPrice;
    }

    @Override
    public int getPrice() {
        return price;
    }

    /**
     * Returns detailImage, not image, as the IProductTitle image.
     */
    @Override
    public String getImage() {
        return detailImage;
    }

    /**
     * Because the class implements Cloneable, super.clone does not throw here; the catch only
     * satisfies the checked exception, and item would stay null if it ran.
     */
    @Override
    public AllProductDetailItem clone() {
        AllProductDetailItem item = null;
        try {
            item = (AllProductDetailItem) super.clone();
            // The new lists hold the same element objects; details and detailImageInfo are not
            // copied and stay shared with the original.
            item.outfitPicInfos = new ArrayList<>(this.outfitPicInfos);
            item.colorOutfitPicInfos = new ArrayList<>(this.colorOutfitPicInfos);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }

    protected AllProductDetailItem(Parcel in) {
        id = in.readInt();
        sn = in.readString();
        name = in.readString();
        originPrice = in.readInt();
        price = in.readInt();
        image = in.readString();
        detailImage = in.readString();
        isAppLimited = in.readByte() != 0;
        // createTypedArrayList pairs with writeTypedList; each list must be read at the same
        // position it is written.
        outfitPicInfos = in.createTypedArrayList(ImagePathInfo.CREATOR);
        colorOutfitPicInfos = in.createTypedArrayList(ColorOutfitInfo.CREATOR);
        sellSort = in.readInt();
        sellDateSort = in.readInt();
        isNewArrival = in.readByte() != 0;
        categoryOne = in.readString();
        allSort = in.readInt();
        // Reads with ImagePath's class loader; if null was written, the field becomes null and
        // replaces the empty default.
        detailImageInfo = in.readParcelable(ImagePath.class.getClassLoader());
        isNewArrivalTop = in.readByte() != 0;
        details = in.createTypedArrayList(MiniHomeDetailItem.CREATOR);
        hasColorOutfit = in.readByte() != 0;
        maxColorSize = in.readInt();
    }

    public static final Creator<AllProductDetailItem> CREATOR = new Creator<AllProductDetailItem>() {
        @Override
        public AllProductDetailItem createFromParcel(Parcel in) {
            return new AllProductDetailItem(in);
        }

        @Override
        public AllProductDetailItem[] newArray(int size) {
            return new AllProductDetailItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(sn);
        dest.writeString(name);
        dest.writeInt(originPrice);
        dest.writeInt(price);
        dest.writeString(image);
        dest.writeString(detailImage);
        dest.writeByte((byte) (isAppLimited ? 1 : 0));
        dest.writeTypedList(outfitPicInfos);
        dest.writeTypedList(colorOutfitPicInfos);
        dest.writeInt(sellSort);
        dest.writeInt(sellDateSort);
        dest.writeByte((byte) (isNewArrival ? 1 : 0));
        dest.writeString(categoryOne);
        dest.writeInt(allSort);
        dest.writeParcelable(detailImageInfo, flags);
        dest.writeByte((byte) (isNewArrivalTop ? 1 : 0));
        dest.writeTypedList(details);
        dest.writeByte((byte) (hasColorOutfit ? 1 : 0));
        dest.writeInt(maxColorSize);
    }
}
