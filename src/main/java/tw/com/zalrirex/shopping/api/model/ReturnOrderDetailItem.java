/*
 * One returned line item with product details, price, count, reason and an optional related
 * product; isEnabled starts false.
 */
package tw.com.zalrirex.shopping.api.model;

public class ReturnOrderDetailItem {
    public String styleNo;
    public String sn;
    public String productName;
    public String image;
    public String size;
    public String color;
    public int price;
    public int count;
    public String eventName;
    public RelatedProduct relatedProduct;
    public String reason;
    public boolean isEnabled = false;
}
