/*
 * Event carrying a ProductItem with a code string and a label string, set in the constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.ProductItem;

public class ProductItemEvent extends BaseEvent<ProductItem> {

  public String code;

  public String label;

  public ProductItemEvent(int position, String code, ProductItem productItem, String label) {
    super(productItem);
    this.code = code;
    this.label = label;
  }

}
