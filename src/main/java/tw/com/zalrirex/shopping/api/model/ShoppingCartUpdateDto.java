/*
 * Carries a cart line's sn, a new quantity and a removeSn, with no behaviour.
 */
package tw.com.zalrirex.shopping.api.model;

public class ShoppingCartUpdateDto {
    public String sn;
    public int quantity;
    public String removeSn;
}
