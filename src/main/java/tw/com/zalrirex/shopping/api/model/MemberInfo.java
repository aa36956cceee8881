/*
 * Member summary data: name, balance and last balance record id, arrived and favorite counts,
 * bulletin, integer filters, images, news, arrived-item flags and forbidden payment info. Both
 * maps start empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.HashMap;

public class MemberInfo {
    public String name;
    public int balance;
    public int lastBalanceRecordId;
    public int itemArrivedQty;
    public int favoriteQty;
    public Bulletin bulletin;
    public HashMap<Integer, Integer> filters = new HashMap<>();
    public String profileImage;
    public String news;
    public HashMap<String, Boolean> itemArrivedList = new HashMap<>();
    public ForbiddenPaymentModel forbiddenPayment;
    public String avatar = "";
}
