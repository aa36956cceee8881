/*
 * Wraps the list of settlement records; the list starts empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class SettleHistory {
    public ArrayList<Settle> arrayList = new ArrayList<>();
}
