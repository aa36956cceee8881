/*
 * The member's order list items with integer-keyed filters and a bulletin; both collections start
 * empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberOrders {
    public ArrayList<UserOrderListItem> orders = new ArrayList<>();
    public HashMap<Integer, Integer> filters = new HashMap<>();
    public Bulletin bulletin;
}
