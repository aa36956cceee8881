/*
 * Plain data holder with a consignee id and an isStore flag.
 */
package tw.com.zalrirex.shopping.api.model;

public class DeleteConsignee {
    public int id;
    public boolean isStore;
}
