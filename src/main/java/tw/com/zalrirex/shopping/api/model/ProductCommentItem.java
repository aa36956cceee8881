/*
 * Holds one buyer comment on a product, with the reply text and the product's name and prices, and
 * exposes the name, prices and an image through IProductTitle so code written against that
 * interface can read them. Its seventeen fields are written to a Parcel in a fixed order and read
 * back in that same order by the protected constructor through CREATOR. A field added on one side
 * must be added at the same position on the other.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class ProductCommentItem implements Parcelable, IProductTitle {
    public int commentId = 0; //留言
    public String sn = ""; //商品識別碼
    public String avatar = ""; //填寫評論者的會員暱稱
    public String image = ""; //填寫評論者的會員大頭貼
    public String content = ""; //填寫評論內容
    public String orderId = ""; //填寫訂單編號
    public String city = ""; //city for 本地化
    public String info = ""; //尺寸/口味/顏色 規格
    public String createTime = ""; //日期
    public String commentReply = ""; //回覆訊息
    public String commentReplyTime = ""; //yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
    public String detailImage = "";//多張圖片切割
    public boolean avatarCanShow = true; //是否顯示用戶圖像
    public int userId = 0;
    public int originPrice = 0; //牌價
    public int price = 0; //售價
    public String productName = ""; //商品名稱

    @Override
    public int getOriginPrice() {
        return originPrice;
    }

    @Override
    public String getName() {
        return productName;
    }

    @Override
    public int getPrice() {
        return price;
    }

    /**
     * Always 0 for a comment, which carries no position of its own.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * Returns detailImage, not the image field, exactly as stored and without splitting it.
     */
    @Override
    public String getImage() {

        return detailImage;
    }

    public ProductCommentItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout: commentId, then eleven strings,
        // avatarCanShow as a byte, three ints, and productName last.
        dest.writeInt(this.commentId);
        dest.writeString(this.sn);
        dest.writeString(this.avatar);
        dest.writeString(this.image);
        dest.writeString(this.content);
        dest.writeString(this.orderId);
        dest.writeString(this.city);
        dest.writeString(this.info);
        dest.writeString(this.createTime);
        dest.writeString(this.commentReply);
        dest.writeString(this.commentReplyTime);
        dest.writeString(this.detailImage);
        dest.writeByte((byte) (this.avatarCanShow ? 1 : 0));
        dest.writeInt(this.userId);
        dest.writeInt(this.originPrice);
        dest.writeInt(this.price);
        dest.writeString(this.productName);
    }

    protected ProductCommentItem(Parcel in) {
        this.commentId = in.readInt();
        // readString returns null for a string written as null, so after a round trip these fields
        // can be null despite their empty-string defaults.
        this.sn = in.readString();
        this.avatar = in.readString();
        this.image = in.readString();
        this.content = in.readString();
        this.orderId = in.readString();
        this.city = in.readString();
        this.info = in.readString();
        this.createTime = in.readString();
        this.commentReply = in.readString();
        this.commentReplyTime = in.readString();
        this.detailImage = in.readString();
        this.avatarCanShow = in.readByte() != 0;
        this.userId = in.readInt();
        this.originPrice = in.readInt();
        this.price = in.readInt();
        this.productName = in.readString();
    }

    public static final Creator<ProductCommentItem> CREATOR = new Creator<ProductCommentItem>() {
        @Override
        public ProductCommentItem createFromParcel(Parcel source) {
            return new ProductCommentItem(source);
        }

        @Override
        public ProductCommentItem[] newArray(int size) {
            return new ProductCommentItem[size];
        }
    };
}
