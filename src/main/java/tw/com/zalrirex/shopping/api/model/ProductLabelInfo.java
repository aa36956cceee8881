/*
 * Carries a reduced set of product fields: identifiers, event name and link flag, prices, color
 * and size variants, and size-guide text. It moves them through a Parcel. writeToParcel and the
 * protected constructor handle its twelve fields in the same order, which matches the declaration
 * order, with details sent as a typed list and sizeInfo through writeParcelable.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

// 商品info
public class ProductLabelInfo implements Parcelable {
    public int id;
    public String styleNo; //商品識別碼
    public String name; //商品名稱
    public String eventNo; //活動識別碼
    public String eventName; //活動名稱
    public boolean showEventLink = true; //商品名稱旁「前往活動頁」連結，預設值為 true。「0」為不顯示，「1」為顯示。
    public int originPrice; // 商品原價。
    public int price; //商品售價。
    public ArrayList<ProductDetailItem> details = new ArrayList<>(); //商品顏色/尺寸/庫存。
    /**
     * May be null: writeParcelable writes a null marker, and readParcelable, given SizeInfo's
     * class loader, returns null for it.
     */
    public SizeInfo sizeInfo;
    public String viewGuideText = "";
    public String sizeGuideTitle = "";


    public ProductLabelInfo() {
    }

    protected ProductLabelInfo(Parcel in) {
        id = in.readInt();
        styleNo = in.readString();
        name = in.readString();
        eventNo = in.readString();
        eventName = in.readString();
        // The true default for showEventLink only applies to instances built with the no-arg
        // constructor; a parceled instance takes whatever byte was written.
        showEventLink = in.readByte() != 0;
        originPrice = in.readInt();
        price = in.readInt();
        details = in.createTypedArrayList(ProductDetailItem.CREATOR);
        sizeInfo = in.readParcelable(SizeInfo.class.getClassLoader());
        viewGuideText = in.readString();
        sizeGuideTitle = in.readString();
    }

    public static final Creator<ProductLabelInfo> CREATOR = new Creator<ProductLabelInfo>() {
        @Override
        public ProductLabelInfo createFromParcel(Parcel in) {
            return new ProductLabelInfo(in);
        }

        @Override
        public ProductLabelInfo[] newArray(int size) {
            return new ProductLabelInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(styleNo);
        dest.writeString(name);
        dest.writeString(eventNo);
        dest.writeString(eventName);
        dest.writeByte((byte) (showEventLink ? 1 : 0));
        dest.writeInt(originPrice);
        dest.writeInt(price);
        dest.writeTypedList(details);
        dest.writeParcelable(sizeInfo, flags);
        dest.writeString(viewGuideText);
        dest.writeString(sizeGuideTitle);
    }
}
