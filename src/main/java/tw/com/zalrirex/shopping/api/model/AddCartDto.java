/*
 * Pairs a product number with a quantity, which defaults to zero.
 */
package tw.com.zalrirex.shopping.api.model;

public class AddCartDto {
    public String productNo;
    public int quantity=0;
}
