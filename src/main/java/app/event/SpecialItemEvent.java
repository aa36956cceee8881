/*
 * Event carrying a SpecialItem with a LoadState mode, leaving code null, or, from the silent
 * constructor, a code and a mode without a payload.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.SpecialItem;
import tw.com.zalrirex.shopping.enum_package.LoadState;

public class SpecialItemEvent extends BaseEvent<SpecialItem> {

  public LoadState mode;

  public String code;

  public SpecialItemEvent(SpecialItem data, LoadState mode) {
    super(data);
    this.silent = false;
    this.mode = mode;
  }

  public SpecialItemEvent(boolean silent, String code, LoadState mode) {
    super(silent);
    this.code = code;
    this.mode = mode;
  }

}
