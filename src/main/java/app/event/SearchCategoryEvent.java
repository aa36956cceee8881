package app.event;

import tw.com.zalrirex.shopping.api.model.SearchAll;

/**
 * Result of one category search page: keyword holds the category key, position the position of the
 * category's list, page the page number. data is the result; silent marks a failed load.
 */
public class SearchCategoryEvent extends BaseEvent<SearchAll> {

  public String keyword;

  public int position;

  public int page;

  public SearchCategoryEvent(String keyword, int position, int page) {
    super();
    this.keyword = keyword;
    this.position = position;
    this.page = page;
  }

}
