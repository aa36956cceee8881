package app.event;

import tw.com.zalrirex.shopping.api.model.SearchAll;

/**
 * Result of a filtered reload of one category list. The fields keep the request in the order it
 * was made: keyword, includeSale, the category key, the list position, the two int options
 * (filterMode, searchType) and the search source. silent marks a failure.
 */
public class SearchReloadEvent extends BaseEvent<SearchAll> {

  public String keyword;

  public boolean includeSale;

  public String category;

  public int position;

  public int filterMode;

  public int searchType;

  public String source;

  public SearchReloadEvent(String keyword, boolean includeSale, String category, int position, int filterMode, int searchType, String source) {
    super();
    this.keyword = keyword;
    this.includeSale = includeSale;
    this.category = category;
    this.position = position;
    this.filterMode = filterMode;
    this.searchType = searchType;
    this.source = source;
  }

}
