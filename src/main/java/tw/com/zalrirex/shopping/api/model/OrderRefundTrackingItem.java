/*
 * Plain holder for tracking pairs, a payment source, and a boxed amount and success flag, which
 * may be null.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class OrderRefundTrackingItem {
    public ArrayList<KeyValuePair> trackings = new ArrayList<>();
    public String paymentSource;
    public Double amount;
    public Boolean success;
}
