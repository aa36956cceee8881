/*
 * Holds one shipment's carrier and tracking number plus two lists of tracking data, both starting
 * empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class LogisticsDetail {
    public String logisticCompany;
    public String trackingNo;
    public ArrayList<KeyValuePair> trackings = new ArrayList<>();
    public ArrayList<LogisticItem> trackingStates = new ArrayList<>();
}
