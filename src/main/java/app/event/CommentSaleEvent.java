/*
 * Event carrying a CommentSale with a code and an enabled flag; both constructors store their
 * silent argument.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.CommentSale;

public class CommentSaleEvent extends BaseEvent<CommentSale> {

  public String code;

  public boolean enabled;

  public CommentSaleEvent(boolean silent, String code, int position, boolean enabled) {
    super(silent);
    this.code = code;
    this.enabled = enabled;
  }

  public CommentSaleEvent(CommentSale data, boolean silent, String code, int position,
      boolean enabled) {
    super(data);
    // Needed because super(data) leaves silent at its default false.
    this.silent = silent;
    this.code = code;
    this.enabled = enabled;
  }

}
