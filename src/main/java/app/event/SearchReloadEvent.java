package app.event;

import tw.com.zalrirex.shopping.api.model.SearchAll;

/**
 * Result of a filtered reload of one category list. The fields keep the request in the order it
 * was made: keyword, includeSale, the category key (sortOrder), the list position (colorMode), the
 * two int options (filterMode, searchType) and the search source (end). silent marks a failure.
 */
public class SearchReloadEvent extends BaseEvent<SearchAll> {

  public String keyword;

  public boolean includeSale;

  public String sortOrder;

  public int colorMode;

  public int filterMode;

  public int searchType;

  public String end;

  public SearchReloadEvent(String keyword, boolean includeSale, String sortOrder, int colorMode, int filterMode, int searchType, String end) {
    super();
    this.keyword = keyword;
    this.includeSale = includeSale;
    this.sortOrder = sortOrder;
    this.colorMode = colorMode;
    this.filterMode = filterMode;
    this.searchType = searchType;
    this.end = end;
  }

}
