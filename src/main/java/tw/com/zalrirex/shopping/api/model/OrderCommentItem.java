package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

/**
 * Groups comment entries under one order number; the list starts empty, not null.
 */
public class OrderCommentItem {
    public String orderNo;
    public ArrayList<OrderCommentDetailItem> comments = new ArrayList<>();
}
