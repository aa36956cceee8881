/*
 * Event carrying a list of strings, or no payload with a silent flag.
 */
package app.event;

import java.util.ArrayList;

public class StringListEvent extends BaseEvent<ArrayList<String>> {

  public StringListEvent(boolean silent) {
    super(silent);
  }
  
  public StringListEvent(ArrayList<String> data) {
    super(data);
  }

}
