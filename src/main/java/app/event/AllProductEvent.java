/*
 * Event carrying an AllProductItem plus a checked flag and a code string.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.AllProductItem;

public class AllProductEvent extends BaseEvent<AllProductItem> {

  public boolean checked;

  public String code;

  /**
   * Leaves data and code null and checked false; only silent is set.
   */
  public AllProductEvent(boolean silent) {
    super(silent);
  }

  public AllProductEvent(AllProductItem data, boolean checked, String code) {
    super(data);
    this.checked = checked;
    this.code = code;
  }

}
