/*
 * Extends ImageInfo with an image path, link target, alt text, tracking id, title, product data
 * and two display flags, showRadius and showCart, which both start true.
 */
package tw.com.zalrirex.shopping.api.model;

public class ImageLinkBase extends ImageInfo{

    /**
     * 圖片網址
     */
    public String path;

    /**
     * 圖文連結
     */
    public String href;

    public String alt;

    /**
     * 預留ga辨別參數
     */
    public String countId;
    public boolean showRadius = true;

    /**
     * 首頁裡所屬的活動 title
     */
    public String title = "";
    /**
     * 是否可顯示加入購物車按鈕
     */
    public boolean showCart = true;

    /**
     * 單圖內的商品需要的data
     */
    public HomeProductDetail productInfo;


}
