package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

/**
 * 取得商品評價內容的return
 */
public class CommentSale {
    /**
     * 商品名稱
     */
    public String productName;
    /**
     * 商品號碼
     */
    public String sn;
    /**
     * 商品現在金額
     */
    public int price;
    /**
     * 商品原始金額
     */
    public int originPrice;
    /**
     * 商品主圖
     */
    public String banner;
    /**
     * 評價總數
     */
    public int totalCount;
    /**
     * 評價訊息
     */
    public ArrayList<ProductCommentItem> comments=new ArrayList<>();
    /**
     * 是否為最後一頁
     */
    public boolean isLastPage;
}
