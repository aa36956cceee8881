/*
 * Order-level return info: consignee, a tip with a link, and the order's return records, whose
 * list starts empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class ReturnOrderInfoItem {
    public String orderNo;
    public String consigneeName;
    public String consigneeAddress;
    public String tipText;
    public String tipUrl;
    public ArrayList<ReturnOrderItem> details = new ArrayList<>();
}
