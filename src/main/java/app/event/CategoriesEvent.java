/*
 * Event carrying ProductCategories; the other constructor builds a payload-less event marked
 * silent or not.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.ProductCategories;

public class CategoriesEvent extends BaseEvent<ProductCategories> {

  public CategoriesEvent(boolean silent) {
    super(silent);
  }

  public CategoriesEvent(ProductCategories data) {
    super(data);
  }

}
