/*
 * Event carrying a list of QuickSearch entries as its payload, set at construction.
 */
package app.event;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.QuickSearch;

public class QuickSearchEvent extends BaseEvent<ArrayList<QuickSearch>> {
  public QuickSearchEvent(ArrayList<QuickSearch> data) {
    super(data);
  }
}
