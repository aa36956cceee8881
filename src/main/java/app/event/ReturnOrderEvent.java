/*
 * Event carrying a ReturnOrderInfoItem with a checked flag and an int count; the silent
 * constructor leaves them null, false and 0.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.ReturnOrderInfoItem;

public class ReturnOrderEvent extends BaseEvent<ReturnOrderInfoItem> {

  public boolean checked;

  public int count;

  public ReturnOrderEvent(boolean silent) {
    super(silent);
  }

  public ReturnOrderEvent(ReturnOrderInfoItem data, boolean checked, int count) {
    super(data);
    this.checked = checked;
    this.count = count;
  }

}
