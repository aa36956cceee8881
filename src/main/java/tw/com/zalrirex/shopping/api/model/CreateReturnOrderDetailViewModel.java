/*
 * Plain data holder for one product row with no logic. It has display fields, count and maxCount,
 * price, an isSelect flag that starts false, an isEnable flag, and a reasonType with reason text.
 */
package tw.com.zalrirex.shopping.api.model;

public class CreateReturnOrderDetailViewModel {

    public String eventName;
    public String image;
    public String productName;
    public String color;
    public String size;
    public int count;
    public int maxCount;
    public int price;
    public String sn;
    public boolean isSelect = false;
    public boolean isEnable;
    public String styleNo;
    public double cuft;
    public double weight;
    public boolean acceptReturn;
    public String description;
    //退貨原因
    public int reasonType;
    //原因描述
    public String reason;
}
