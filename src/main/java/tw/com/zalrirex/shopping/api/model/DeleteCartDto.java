/*
 * Plain data holder naming an sn; productId defaults to 0 unless set.
 */
package tw.com.zalrirex.shopping.api.model;

public class DeleteCartDto {
    public String sn;
    public int productId = 0;
}
