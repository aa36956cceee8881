/*
 * Holds the full data for one product, including pricing, event, category, images, color and size
 * variants, recommendations, comments, notices, payment and size information, and passes it
 * between Android components as a Parcel. It also implements IProductTitle, answering with its
 * name and prices. writeToParcel writes every field in one fixed sequence, and the protected
 * constructor, reached through CREATOR, reads them back in exactly that sequence. That sequence is
 * not the field declaration order, so edits must follow writeToParcel. Nested models are parceled
 * through their own CREATOR objects, so their layouts become part of this one.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

/**
 * 商品資料
 */
public class ProductItem implements Parcelable, IProductTitle {
    public int id = 0;
    public String localTime;
    public String serverTime;
    public String styleNo; //商品識別碼
    public String name; //商品名稱
    public int eventId = 0; //活動識別碼
    public String eventName; //活動名稱
    public String eventNo; //活動識別碼
    public int eventType = 0; //0:原始商品/1:活動商品/2:serial商品
    public boolean showEventLink = true; //商品名稱旁「前往活動頁」連結，預設值為 true。「0」為不顯示，「1」為顯示。
    public String eventEndTime; //活動結束時間
    public int originPrice = 0; //商品原價。
    public int specialShippingThreshold = 0;//免運門檻
    public int price = 0; //商品售價。
    /**
     * Sent as a double, so a fractional volume keeps its fraction across the parcel.
     */
    public double cuft = 0; //商品材積。
    public String returnMessage;
    public boolean hasRecommendation = false; //是否有推薦商品。
    public boolean isLocal = false; //是否可提供臨櫃服務。
    public String mainCategory; //主類別代號。
    public String subCategory; //次類別代號。
    public String itemCategory; //子類別代號。
    public String childCategory; //新子類別代號。
    /**
     * List defaults keep these fields non-null on a freshly built item, but after a parcel round
     * trip a list written as null reads back as null.
     */
    public ArrayList<String> images = new ArrayList<>(); //商品圖片。
    public ArrayList<ImagePath> imageInfos = new ArrayList<>(); //商品圖片。
    public ArrayList<ProductDetailItem> details = new ArrayList<>(); //商品顏色/尺寸/庫存。
    public ArrayList<ProductRecommendationItem> recommendationItems = new ArrayList<>(); //推薦商品。
    public String description;
    public ArrayList<ProductCommentItem> comments = new ArrayList<>();
    public int commentCount = 0;
    public ArrayList<TermsOfService> termsOfService = new ArrayList<>(); //商品注意事項。
    public ArrayList<Tips> tips = new ArrayList<>();
    public String eventTips;
    public boolean isEdit = false; //是否為編輯狀態
    public boolean isSame = false; //是否為相同商品
    public boolean landscape = false; //是否為橫式頁面
    public ArrayList<String> noteDesc = new ArrayList<>();
    /**
     * noteList is the only object list sent untyped, through writeList, which records each
     * element's class so readList can rebuild it with NoteList's class loader.
     */
    public ArrayList<NoteList> noteList = new ArrayList<>();
    public ArrayList<RecommendationLabel> recommendationLabels = new ArrayList<>();
    public ArrayList<String> paymentMethods = new ArrayList<>();
    public String viewGuideText = "";
    public String sizeGuideTitle = "";
    public ArrayList<ProductStyleImageInfo> styleImageInfos = new ArrayList<>(); //更多顏色圖片及相對應的色塊
    public boolean isPreSaleCsEnable = false;
    public boolean isPreload = false;

    /**
     * These three nested objects go through writeParcelable, which also records the class name,
     * and may be null on both ends.
     */
    public ProductPaymentModel paymentInfo;
    public SizeInfo sizeInfo;
    public ProductDescription productDescription;

    public String material;//商品材質
    public String prompt;//本服務由機器人掌管
    public String colorSample; //色樣由真人嚴格把控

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

    /**
     * Always 0; a full product reports no index through IProductTitle.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * Always null here, so IProductTitle callers must handle a missing image for a ProductItem,
     * whereas ProductCommentItem returns its detailImage.
     */
    @Override
    public String getImage() {
        return null;
    }

    public ProductItem() {
    }

    /**
     * Reads follow writeToParcel's order rather than the declarations; for example, eventNo comes
     * after commentCount, not beside eventId. Moving any read shifts every field after it.
     */
    protected ProductItem(Parcel in) {
        this.id = in.readInt();
        this.localTime = in.readString();
        this.serverTime = in.readString();
        this.styleNo = in.readString();
        this.name = in.readString();
        this.eventId = in.readInt();
        this.eventName = in.readString();
        this.eventType = in.readInt();
        this.showEventLink = in.readByte() != 0;
        this.eventEndTime = in.readString();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.cuft = in.readDouble();
        this.returnMessage = in.readString();
        this.hasRecommendation = in.readByte() != 0;
        this.isLocal = in.readByte() != 0;
        this.images = in.createStringArrayList();
        this.imageInfos = in.createTypedArrayList(ImagePath.CREATOR);
        this.details = in.createTypedArrayList(ProductDetailItem.CREATOR);
        this.recommendationItems = in.createTypedArrayList(ProductRecommendationItem.CREATOR);
        this.description = in.readString();
        this.comments = in.createTypedArrayList(ProductCommentItem.CREATOR);
        this.commentCount = in.readInt();
        this.eventNo = in.readString();
        this.specialShippingThreshold = in.readInt();
        this.mainCategory = in.readString();
        this.subCategory = in.readString();
        this.itemCategory = in.readString();
        this.childCategory = in.readString();
        this.isEdit = in.readByte() != 0;
        this.isSame = in.readByte() != 0;
        this.eventTips = in.readString();
        this.termsOfService = in.createTypedArrayList(TermsOfService.CREATOR);
        this.tips = in.createTypedArrayList(Tips.CREATOR);
        this.landscape = in.readByte() != 0;
        this.colorSample = in.readString();
        this.prompt = in.readString();
        this.material = in.readString();
        // readParcelable reads back the class name written by writeParcelable and needs a class
        // loader that can resolve it, so SizeInfo's loader is passed.
        this.sizeInfo = in.readParcelable(SizeInfo.class.getClassLoader());
        this.noteDesc = in.createStringArrayList();
        // readList appends the parceled elements into a given list rather than returning one, so
        // noteList is set to an empty list before it is filled.
        this.noteList = new ArrayList<>();
        in.readList(this.noteList, NoteList.class.getClassLoader());
        this.recommendationLabels = in.createTypedArrayList(RecommendationLabel.CREATOR);
        this.paymentMethods = in.createStringArrayList();
        this.paymentInfo = in.readParcelable(ProductPaymentModel.class.getClassLoader());
        this.viewGuideText = in.readString();
        this.sizeGuideTitle = in.readString();
        this.styleImageInfos = in.createTypedArrayList(ProductStyleImageInfo.CREATOR);
        this.productDescription = in.readParcelable(ProductDescription.class.getClassLoader());
        this.isPreSaleCsEnable = in.readByte() != 0;
        this.isPreload = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild a ProductItem from a Parcel, including when one sits inside
     * another model's typed list.
     */
    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel holds no field names, so each write here must stay paired with the read at
        // the same position in the constructor.
        dest.writeInt(this.id);
        dest.writeString(this.localTime);
        dest.writeString(this.serverTime);
        dest.writeString(this.styleNo);
        dest.writeString(this.name);
        dest.writeInt(this.eventId);
        dest.writeString(this.eventName);
        dest.writeInt(this.eventType);
        dest.writeByte((byte) (this.showEventLink ? 1 : 0));
        dest.writeString(this.eventEndTime);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeDouble(this.cuft);
        dest.writeString(this.returnMessage);
        dest.writeByte((byte) (this.hasRecommendation ? 1 : 0));
        dest.writeByte((byte) (this.isLocal ? 1 : 0));
        dest.writeStringList(this.images);
        dest.writeTypedList(this.imageInfos);
        dest.writeTypedList(this.details);
        dest.writeTypedList(this.recommendationItems);
        dest.writeString(this.description);
        dest.writeTypedList(this.comments);
        dest.writeInt(this.commentCount);
        dest.writeString(this.eventNo);
        dest.writeInt(this.specialShippingThreshold);
        dest.writeString(this.mainCategory);
        dest.writeString(this.subCategory);
        dest.writeString(this.itemCategory);
        dest.writeString(this.childCategory);
        dest.writeByte((byte) (this.isEdit ? 1 : 0));
        dest.writeByte((byte) (this.isSame ? 1 : 0));
        dest.writeString(this.eventTips);
        dest.writeTypedList(this.termsOfService);
        dest.writeTypedList(this.tips);
        dest.writeByte((byte) (this.landscape ? 1 : 0));
        dest.writeString(this.colorSample);
        dest.writeString(this.prompt);
        dest.writeString(this.material);
        // The flags received here are passed on unchanged to the nested parcelables.
        dest.writeParcelable(this.sizeInfo, flags);
        dest.writeStringList(this.noteDesc);
        // writeList stores each NoteList element together with its type, and the constructor's
        // readList relies on that.
        dest.writeList(this.noteList);
        dest.writeTypedList(this.recommendationLabels);
        dest.writeStringList(this.paymentMethods);
        dest.writeParcelable(this.paymentInfo, flags);
        dest.writeString(this.viewGuideText);
        dest.writeString(this.sizeGuideTitle);
        dest.writeTypedList(this.styleImageInfos);
        dest.writeParcelable(this.productDescription, flags);
        dest.writeByte((byte) (this.isPreSaleCsEnable ? 1 : 0));
        // isPreload is the last value written and read, so fields appended after it leave every
        // existing position intact.
        dest.writeByte((byte) (this.isPreload ? 1 : 0));
    }
}
