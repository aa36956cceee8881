/*
 * Event carrying a FocusGrid with an int position and an enabled flag; the silent constructor
 * leaves them null, 0 and false.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.FocusGrid;

public class FocusGridEvent extends BaseEvent<FocusGrid> {

  public int position;

  public boolean enabled;

  public FocusGridEvent(boolean silent) {
    super(silent);
  }

  public FocusGridEvent(FocusGrid grid, int position, boolean enabled) {
    super(grid);
    this.position = position;
    this.enabled = enabled;
  }

}
