/*
 * Cart sync entry: product number, quantity defaulting to 0, selected defaulting to true.
 */
package tw.com.zalrirex.shopping.api.model;

public class SyncCartViewModel {
    public String productNo;
    public int quantity = 0;
    public boolean selected = true;

    public SyncCartViewModel() {}

}
