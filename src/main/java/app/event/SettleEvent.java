/*
 * Event carrying a list of Settle entries and a checked flag, or no payload with a silent flag.
 */
package app.event;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.Settle;

public class SettleEvent extends BaseEvent<ArrayList<Settle>> {

  public boolean checked;

  public SettleEvent(boolean silent) {
    this.silent = silent;
  }

  public SettleEvent(ArrayList<Settle> data, boolean checked) {
    super(data);
    this.checked = checked;
  }

}
