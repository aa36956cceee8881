/*
 * Payload-less event carrying a keyword, start and end strings and an enabled flag; data stays
 * null.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.SearchAll;

public class SearchEvent extends BaseEvent<SearchAll> {

  public String keyword;

  public boolean enabled;

  public String start;

  public String end;

  public SearchEvent(String keyword, boolean expanded, String start, String end) {
    super();
    this.keyword = keyword;
    // The expanded argument is stored as enabled.
    this.enabled = expanded;
    this.start = start;
    this.end = end;
  }

}
