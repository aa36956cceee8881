package app.event;

import tw.com.zalrirex.shopping.api.model.SearchAll;

/**
 * Result of one category search page: keyword holds the category key, page the position of the
 * category's list, index the page number. data is the result; silent marks a failed load.
 */
public class SearchCategoryEvent extends BaseEvent<SearchAll> {

  public String keyword;

  public int page;

  public int index;

  public SearchCategoryEvent(String keyword, int page, int index) {
    super();
    this.keyword = keyword;
    this.page = page;
    this.index = index;
  }

}
