/*
 * Shows a product search result as horizontally paged category tabs, each page holding a
 * SearchListScrollView of products. showSearchResult rebuilds the pager, tab indicator and empty
 * view, caches the first response twice (expanded per colour outfit and per detail), and fills the
 * first one or two pages. appendSearchResult and addSearchResult store responses for further
 * category keys and push them into the matching page. colorMode picks which cache getProducts
 * reads; setProductByModel flips it and repaints the pages near the current one. On a page change,
 * pages farther away are reset and neighbours reloaded, and a ProductListPresenter search runs
 * only for a category with no cached result and no recorded load.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import config.DisplayConfig;
import app.search.ProductListPresenter;
import app.util2.AppUtils;
import app.ui.view.SpeedViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CategoryInfos;
import tw.com.zalrirex.shopping.api.model.ColorOutfitInfo;
import tw.com.zalrirex.shopping.api.model.ImagePathInfo;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.api.model.ProductListDetailItemAll;
import tw.com.zalrirex.shopping.api.model.ProductListItemAll;
import tw.com.zalrirex.shopping.api.model.SearchAll;
import tw.com.zalrirex.shopping.contain_view.custom_view.SearchListScrollView;
import tw.com.zalrirex.shopping.enum_package.CategoryType;
import tw.com.zalrirex.shopping.enum_package.SearchCategory;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class SearchResultLayout extends ZalrirexLoadingLayout {

  private ZalrirexTextView emptyView;
  private MagicIndicator indicator;
  private SpeedViewPager viewPager;
  private PageAdapter pagerAdapter;
  /**
   * Key of the selected category; set from the first response and on each page selection.
   */
  private String currentKey = "";
  private String keyword = "";
  private boolean includeSale = false;
  private boolean colorMode = false;
  /**
   * Index of the selected page; setProductByModel centres its repaint window on it.
   */
  private int currentIndex = 0;
  private int sortOrder = 0;
  private int filterMode = 0;
  private String searchType = "";
  /**
   * Per category key, the response expanded to one item per colour outfit; loadPage and
   * setProductByModel test this map for a key's presence in both modes.
   */
  private HashMap<String, SearchAll> colorSearchCache = new HashMap<>();
  /**
   * Per category key, the response expanded to one item per detail entry; getProducts reads it
   * when colorMode is false.
   */
  private HashMap<String, SearchAll> detailSearchCache = new HashMap<>();
  /**
   * Tab list from the latest response; index i lines up with pageViews, scrollViews and
   * pageLoadCounts at i.
   */
  private ArrayList<KeyValuePair> categories = new ArrayList<>();
  /**
   * Chinese tab names by the same index as categories; used only when not in English and the list
   * is non-empty.
   */
  private ArrayList<CategoryInfos> categoryInfos = new ArrayList<>();
  /**
   * Number of results stored per page; loadPage starts a request only while a page's count is
   * zero.
   */
  private ArrayList<Integer> pageLoadCounts = new ArrayList<>();
  /**
   * Inflated page roots in category order; PageAdapter holds this same list, so clearing or adding
   * here changes the adapter's pages.
   */
  private ArrayList<View> pageViews = new ArrayList<>();
  private ArrayList<SearchListScrollView> scrollViews = new ArrayList<>();

  /**
   * Child views are not built here; initViews builds them on each showSearchResult.
   */
  public SearchResultLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // 初始化 View
  private void initViews() {
    // A later search result builds these views anew, so those of the earlier one go first.
    if (null != viewPager) {
      removeView(viewPager);
      removeView(emptyView);
      removeView(indicator);
    }
    // Sets the "no product found" message through updateMessage before the new children are
    // created.
    showEmptyState();
    initBackground();
    initEmptyView();
    initIndicator();
    // initIndicator must run before initViewPager, because the pager's BELOW rule reads the
    // indicator's generated id.
    initViewPager();

    // Children added later are drawn above earlier ones, so the empty view and indicator sit over
    // the pager, both with the tab-bar height.
    addView(viewPager);
    addView(emptyView);
    addView(indicator);
  }

  // 初始化 View 容器
  private void initBackground() {
    setBackgroundColor(AppUtils.getColor(R.color.white));
  }

  // 初始化空 View
  private void initEmptyView() {
    emptyView = new ZalrirexTextView(getContext());
    emptyView.setId(View.generateViewId());
    emptyView.setBackgroundColor(AppUtils.getColor(R.color.white));
    // Kept hidden until showSearchResult has built the pages.
    emptyView.setVisibility(View.GONE);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.table_layout_height));
    emptyView.setLayoutParams(layoutParams);
  }

  // 初始化 Indicator
  private void initIndicator() {
    indicator = new MagicIndicator(getContext());
    indicator.setId(View.generateViewId());
    indicator.setBackgroundColor(AppUtils.getColor(R.color.white));
    indicator.setVisibility(View.GONE);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.table_layout_height));
    indicator.setLayoutParams(layoutParams);
  }

  // 初始化 SpeedViewPager
  private void initViewPager() {
    viewPager = new SpeedViewPager(getContext());
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.BELOW, indicator.getId());
    viewPager.setLayoutParams(layoutParams);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int position) {
        // Any exception ends the handler quietly, leaving the fields set so far.
        try {
          currentIndex = position;
          // When the position is past the category list, currentKey keeps its old value.
          if (null != categories && !categories.isEmpty() && categories.size() > position) {
            currentKey = categories.get(position).key;
          }
          // 前後 Index 有差，有記憶體 -> 2，記憶體不足 -> 1
          int adjacentIndex = 2;
          if (!AppUtils.hasEnoughMemory()) {
            adjacentIndex = 1;
          }
          // 第一頁
          if (position == 0) {
            // The first page has no left neighbour, so only the page to its right is reset.
            resetScrollViewAt(position + adjacentIndex);
          } else if (position == pageViews.size() - 1) {
            // The last page has no right neighbour, so only the page to its left is reset.
            resetScrollViewAt(position - adjacentIndex);
          } else {
            resetScrollViewAt(position + adjacentIndex);
            resetScrollViewAt(position - adjacentIndex);
          }
          // 重新塞資料
          if (AppUtils.hasEnoughMemory()) {
            // refreshPage ignores out-of-range positions, so position + 1 on the last page and
            // position - 1 on the first do nothing.
            refreshPage(position + 1);
            refreshPage(position);
            refreshPage(position - 1);
          } else {
            refreshPage(position);
          }
        } catch (Exception ignored) {
        }
      }

    });
  }

  // 重置 RecyclerViewAdapter
  private void resetScrollViewAt(int position) {
    try {
      // Bounds check lets callers pass neighbour positions beyond either end.
      if (position >= 0 && position < pageViews.size()) {
        SearchListScrollView searchListRecyclerView = pageViews.get(position).findViewById(R.id.search_result_list_scroll_view);
        searchListRecyclerView.resetAdapter();
      }
    } catch (Exception ignored) {
    }
  }

  // 刷新 RecyclerViewAdapter
  private void refreshPage(int position) {
    try {
      if (position >= 0 && position < pageViews.size()) {
        SearchListScrollView searchListRecyclerView = pageViews.get(position).findViewById(R.id.search_result_list_scroll_view);
        // With low memory the page is always restored and reloaded; with enough memory only when
        // getClear reports it was cleared by an earlier reset.
        if (!AppUtils.hasEnoughMemory() || searchListRecyclerView.getClear()) {
          searchListRecyclerView.restoreAdapter();
          loadPage(position);
        }
      }
    } catch (Exception ignored) {
    }
  }

  // 快取沒有資料時進行 Api Request，有快取時從快取取資料
  private void loadPage(int position) {
    if (position >= 0 && categories.size() > position) {
      String key = categories.get(position).key;
      // Request only when the key has no cached colour result and no load has been recorded for
      // this page.
      if (!colorSearchCache.containsKey(key) && pageLoadCounts.size() > position && pageLoadCounts.get(position) == 0) {
        new ProductListPresenter().search(keyword, key, position, 0, includeSale, sortOrder, filterMode, searchType);
      } else if (colorSearchCache.containsKey(key)) {
        updateScrollView(position, getProducts(key), false);
      }
    }
  }

  // 從快取取資料
  private ArrayList<ProductListItemAll> getProducts(String key) {
    // Returns null when the active cache has no entry for the key or the entry's product list is
    // null or empty; callers hand that null on to setData or setItems.
    if (colorMode) {
      if (null != colorSearchCache && !colorSearchCache.isEmpty()) {
        SearchAll productListItemAll = colorSearchCache.get(key);
        if (null != productListItemAll && null != productListItemAll.products && !productListItemAll.products.isEmpty()) {
          return colorSearchCache.get(key).products;
        }
      }
    } else {
      if (null != detailSearchCache && !detailSearchCache.isEmpty()) {
        SearchAll productListItemAll = detailSearchCache.get(key);
        if (null != productListItemAll && null != productListItemAll.products && !productListItemAll.products.isEmpty()) {
          return detailSearchCache.get(key).products;
        }
      }
    }
    return null;
  }

  // 設定 RecyclerViewAdapter
  private void setupPager() {
    // Rebuilds one page and scroll view per category, keeping index i aligned across categories,
    // pageViews and scrollViews.
    pageViews.clear();
    scrollViews.clear();
    for (int i = 0; i < categories.size(); i++) {
      View view = createPageView();
      SearchListScrollView searchListRecyclerView = view.findViewById(R.id.search_result_list_scroll_view);
      // 頭或頭兩頁放資料(有記憶體會頭兩頁放資料，無記憶體會頭一頁放)
      if (i <= (AppUtils.hasEnoughMemory() ? 1 : 0)) {
        searchListRecyclerView.setData(getProducts(categories.get(i).key));
      }
      searchListRecyclerView.attachScrollListener();
      // 多於一頁時才為 true
      searchListRecyclerView.setIsBottom(categories.size() > 1);
      // 設定 rv 最新的搜尋條件
      searchListRecyclerView.setSearchParams(categories.get(i).key, i, keyword, includeSale, sortOrder, filterMode, searchType);
      // 設定初始的 productByModel
      searchListRecyclerView.getRecyclerViewAdapter().setModelMode(colorMode);
      searchListRecyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      scrollViews.add(searchListRecyclerView);
      pageViews.add(view);
      // The earlier adapter wraps the same pageViews list, so it is told of each added page to
      // keep its count in step with the list it sees.
      if (null != pagerAdapter) {
        pagerAdapter.notifyDataSetChanged();
      }
    }
    pagerAdapter = new PageAdapter(pageViews, categories);
    viewPager.setAdapter(pagerAdapter);
    initNavigator();
    // After showSearchResult currentIndex is 0, so this opens the first tab.
    viewPager.setCurrentItem(currentIndex);
  }


  private View createPageView() {
    // Inflated without a parent; PageAdapter adds the view to the pager when the page is
    // instantiated.
    return LayoutInflater.from(getContext()).inflate(R.layout.layout_search_result_view_pager_design, null);
  }

  /**
   * 初始化 Indicator
   */
  private void initNavigator() {
    // One title view per category over a line indicator; ViewPagerHelper.bind keeps the tabs in
    // step with pager scrolling and selection.
    CommonNavigator commonNavigator = new CommonNavigator(getContext());
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
      @Override
      public int getCount() {
        return (null == categories) ? 0 : categories.size();
      }

      @Override
      public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineHeight(AppUtils.dpToPx(1.5f));
        indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        indicator.setColors(AppUtils.getColor(R.color.zalrirex_brown));
        return indicator;
      }

      @Override
      public IPagerTitleView getTitleView(Context context, int index) {
        // English uses the category value; otherwise the Chinese name at the same index, or the
        // SearchCategory constant's display name when categoryInfos is empty, where valueOf throws
        // IllegalArgumentException if no constant matches.
        String value = AppUtils.isEnglish() ? categories.get(index).value
            : (categoryInfos.size() == 0) ? SearchCategory.valueOf(categories.get(index).value).displayName()
            : categoryInfos.get(index).chineseName;
        // Title widths are percentages of the content width: in English 23 for the WOMEN or SPORTS
        // key, 20 for the BABY value and 17 otherwise; every other language uses 20.
        int[] defaultWidth = {23, 17, 20};
        int width;
        if (categories.get(index).key.equals(CategoryType.WOMEN.displayName()) || categories.get(index).key.equals(CategoryType.SPORTS.displayName())) {
          width = defaultWidth[0];
        } else if (categories.get(index).value.equals(CategoryType.BABY.displayName())) {
          width = defaultWidth[2];
        } else {
          width = defaultWidth[1];
        }
        int finalNum = AppUtils.isEnglish() ? width : 20;
        ColorTransitionPagerTitleView colorTransitionTitleView = new ColorTransitionPagerTitleView(context);
        colorTransitionTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        colorTransitionTitleView.setNormalColor(AppUtils.getColor(R.color.black));
        colorTransitionTitleView.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));
        colorTransitionTitleView.setText(value);
        // Example: a content width of 1080 at 17 percent gives 183.6, which ceilToInt turns into
        // the pixel width.
        colorTransitionTitleView.setWidth(AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0 * finalNum)));
        colorTransitionTitleView.setPadding(0, 0, 0, 0);
        colorTransitionTitleView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              // Changing the page here also fires onPageSelected, which loads the neighbouring
              // pages.
              viewPager.setCurrentItem(index);
            } catch (Exception ignored) {
            }
          }
        });
        return colorTransitionTitleView;
      }
    });

    indicator.setNavigator(commonNavigator);
    ViewPagerHelper.bind(indicator, viewPager);
  }

  // 替每個商品加上 ColorOutfit
  private SearchAll withColorOutfits(SearchAll searchAll) {
    // Products with colour outfit pictures become one clone per outfit; the rest stay as one clone
    // each. Example: a product with 3 outfits gives 3 items, and one with no outfits but 2 details
    // gives 1 item showing the first detail's image.
    SearchAll cloneSearchAll = searchAll.clone();
    ArrayList<ProductListItemAll> productListItemAlls = new ArrayList<>();
    for (int i = 0; i < searchAll.products.size(); i++) {
      if (null != searchAll.products.get(i).colorOutfitPicInfo && !searchAll.products.get(i).colorOutfitPicInfo.isEmpty()) {
        for (int j = 0; j < searchAll.products.get(i).colorOutfitPicInfo.size(); j++) {
          ProductListItemAll clone = searchAll.products.get(i).clone();
          ColorOutfitInfo colorOutfitInfo = searchAll.products.get(i).colorOutfitPicInfo.get(j);
          // Each clone carries the outfit's product number as its sn and only that outfit's
          // picture.
          clone.sn = colorOutfitInfo.productNo;
          ImagePathInfo imagePathInfo = new ImagePathInfo();
          imagePathInfo.path = DisplayConfig.imageBaseUrl + colorOutfitInfo.path;
          imagePathInfo.width = colorOutfitInfo.width;
          imagePathInfo.height = colorOutfitInfo.height;
          clone.outfitPicInfos.clear();
          clone.outfitPicInfos.add(imagePathInfo);
          clone.hasColorOutfit = true;
          clone.maxColorSize = searchAll.maxColorSize;
          productListItemAlls.add(clone);
        }
      } else {
        ProductListItemAll clone = searchAll.products.get(i).clone();
        if (null != clone.outfitPicInfos && !clone.outfitPicInfos.isEmpty()) {
          for (ImagePathInfo imagePathInfo : clone.outfitPicInfos) {
            // Paths already holding the base URL are kept, so a path is never prefixed twice.
            imagePathInfo.path = imagePathInfo.path.contains(DisplayConfig.imageBaseUrl) ? imagePathInfo.path : DisplayConfig.imageBaseUrl + imagePathInfo.path;
          }
        } else if (null != clone.details && !clone.details.isEmpty()) {
          ImagePathInfo imagePathInfo = new ImagePathInfo();
          imagePathInfo.path = DisplayConfig.imageBaseUrl + clone.details.get(0).image;
          // Detail images carry no size, so both sides take the configured default.
          imagePathInfo.width = imagePathInfo.height = DisplayConfig.defaultImageSize;
          clone.outfitPicInfos.add(imagePathInfo);
        }
        // Outfit pictures are put in random order, so the first picture shown varies.
        Collections.shuffle(clone.outfitPicInfos);
        clone.maxColorSize = searchAll.maxColorSize;
        productListItemAlls.add(clone);
      }
    }
    cloneSearchAll.products = productListItemAlls;
    return cloneSearchAll;
  }

  // 替每個商品加上 details
  private SearchAll withDetails(SearchAll searchAll) {
    // One clone per detail entry; products with null or empty details are dropped. Example:
    // products with 3 details and with none give 3 items.
    SearchAll cloneSearchAll = searchAll.clone();
    ArrayList<ProductListItemAll> productListItemAlls = new ArrayList<>();
    for (int i = 0; i < searchAll.products.size(); i++) {
      if (null != searchAll.products.get(i).details && !searchAll.products.get(i).details.isEmpty()) {
        for (int j = 0; j < searchAll.products.get(i).details.size(); j++) {
          ProductListItemAll clone = searchAll.products.get(i).clone();
          ProductListDetailItemAll productListDetailItemAll = searchAll.products.get(i).details.get(j);
          clone.sn = productListDetailItemAll.sn;
          // The product image is prefixed with the base URL unless it already contains it.
          clone.image = clone.image.contains(DisplayConfig.imageBaseUrl) ? clone.image : DisplayConfig.imageBaseUrl + clone.image;
          clone.outfitPicInfos.clear();
          ImagePathInfo imagePathInfo = new ImagePathInfo();
          imagePathInfo.path = DisplayConfig.imageBaseUrl + productListDetailItemAll.image;
          imagePathInfo.width = imagePathInfo.height = DisplayConfig.defaultImageSize;
          clone.outfitPicInfos.add(imagePathInfo);
          productListItemAlls.add(clone);

        }
      }
    }
    cloneSearchAll.products = productListItemAlls;
    return cloneSearchAll;
  }

  /**
   * Pages are pre-built views: instantiateItem adds the stored view to the container and returns
   * it as its own key, and destroyItem removes it again.
   */
  private class PageAdapter extends androidx.viewpager.widget.PagerAdapter {

    private ArrayList<View> pageViews;

    public PageAdapter(ArrayList<View> pageViews, ArrayList<KeyValuePair> categories) {
      this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
      return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      container.addView(pageViews.get(position));
      return (pageViews.get(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) pageViews.get(position));
    }

  }

  /**
   * Reorders each product's outfit pictures in every cache entry in place, so a repaint shows them
   * in a new order.
   */
  private void shuffleOutfitPics(HashMap<String, SearchAll> searchAllHashMap) {
    for (String key : searchAllHashMap.keySet()) {
      ArrayList<ProductListItemAll> products = searchAllHashMap.get(key).products;
      for (int i = 0; i < products.size(); i++) {
        Collections.shuffle(products.get(i).outfitPicInfos);
      }
    }
  }

  /**
   * 加入分類的搜尋結果並更新該頁
   *
   * @param searchAll - 搜尋結果
   * @param key       - 搜尋的分類 Key
   * @param index     - 搜尋的分類 Index
   */
  public void addSearchResult(SearchAll searchAll, String key, int index) {

    // The base URL is set before the with* methods run, because both prefix image paths with it.
    if (null != searchAll && null != searchAll.imageBeds && !searchAll.imageBeds.isEmpty()) {
      DisplayConfig.imageBaseUrl = searchAll.imageBeds.get(0);
    }

    // 更新暫存
    colorSearchCache.put(key, withColorOutfits(searchAll));
    detailSearchCache.put(key, withDetails(searchAll));

    // 更新 ScrollView
    updateScrollView(index, getProducts(key), false);

    // Counting the load stops loadPage from requesting this page again.
    if (null != pageLoadCounts && index < pageLoadCounts.size()) {
      pageLoadCounts.set(index, pageLoadCounts.get(index) + 1);
    }
  }


  // 搜尋第一頁
  public void showSearchResult(SearchAll searchAll, String keyword, boolean includeSale, int sortOrder, int filterMode, String initKey, String searchType) {
    try {
      // Views are rebuilt before the data check, so an empty result still leaves a fresh layout
      // behind the loading container.
      initViews();
      if (searchAll.categories == null || searchAll.categories.isEmpty()
          || searchAll.products == null || searchAll.products.isEmpty()) {
        showLoadingContainer();
        return;
      }
      if (null != searchAll.imageBeds && !searchAll.imageBeds.isEmpty()) {
        DisplayConfig.imageBaseUrl = searchAll.imageBeds.get(0);
      }
      this.keyword = keyword;
      this.includeSale = includeSale;
      this.sortOrder = sortOrder;
      this.filterMode = filterMode;
      this.searchType = searchType;
      // The first response belongs to the first category, so it is cached under that key.
      this.currentKey = searchAll.categories.get(0).key;
      categories.clear();
      categories.addAll(searchAll.categories);
      categoryInfos.clear();
      categoryInfos.addAll(searchAll.categoryInfos);
      currentIndex = 0;
      this.colorMode = AppUtils.isFunctionByModel();

      colorSearchCache.put(currentKey, withColorOutfits(searchAll));
      detailSearchCache.put(currentKey, withDetails(searchAll));

      // Counts are zeroed for every category and page 0 marked loaded, since its data came with
      // this response.
      pageLoadCounts = new ArrayList<>(Collections.nCopies(categories.size(), 0));
      pageLoadCounts.set(currentIndex, 1);
      setupPager();
      indicator.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.VISIBLE);
      removeProgressBar();

      // 依據 initKey 切換到對應分類
      if (null != initKey && !initKey.isEmpty()) {
        for (int i = 0; i < categories.size(); i++) {
          // initKey is compared with the lowercased key, so it matches only when given in
          // lowercase; a match on a later page fires onPageSelected, which loads its neighbours.
          if (initKey.equals(categories.get(i).key.toLowerCase())) {
            viewPager.setCurrentItem(i);
            break;
          }
        }
      } else if (categories.size() > 1 && currentIndex == 0 && AppUtils.hasEnoughMemory()) {
        // With enough memory page 1 already got data in setupPager; refreshPage reloads it only if
        // its scroll view reports being cleared.
        refreshPage(1);
      }
    } catch (Exception ignored) {
      // Any failure while building falls back to the loading container.
      showLoadingContainer();
    }
  }


  /**
   * Updates the search parameters and tab list from the response without rebuilding the pages,
   * then stores it and fills page index through addSearchResult.
   */
  public void appendSearchResult(SearchAll searchAll, String keyword, boolean includeSale, String key, int index, int sortOrder, int filterMode, String searchType) {
    try {
      if (searchAll.categories == null || searchAll.categories.isEmpty()
          || searchAll.products == null || searchAll.products.isEmpty()) {
        showLoadingContainer();
        return;
      }
      if (null != searchAll.imageBeds && !searchAll.imageBeds.isEmpty()) {
        DisplayConfig.imageBaseUrl = searchAll.imageBeds.get(0);
      }
      this.keyword = keyword;
      this.includeSale = includeSale;
      this.sortOrder = sortOrder;
      this.filterMode = filterMode;
      this.searchType = searchType;
      categories.clear();
      categories.addAll(searchAll.categories);
      categoryInfos.clear();
      categoryInfos.addAll(searchAll.categoryInfos);
      this.colorMode = AppUtils.isFunctionByModel();

      // The response is cached under the given key and then again under the same key by
      // addSearchResult.
      colorSearchCache.put(key, withColorOutfits(searchAll));
      detailSearchCache.put(key, withDetails(searchAll));

      // Counts are reset, the current page marked loaded, then addSearchResult adds one at index.
      // Example: 4 categories, current 0, index 2 gives counts 1, 0, 1, 0.
      pageLoadCounts = new ArrayList<>(Collections.nCopies(categories.size(), 0));
      pageLoadCounts.set(currentIndex, 1);
      addSearchResult(searchAll, key, index);
    } catch (Exception ignored) {
    }
  }


  public void showEmptyState() {
    updateMessage(R.color.gray_line, R.drawable.ic_blank_product, R.string.not_find_any_product);
  }

  /**
   * Switches the display mode, shuffles the colour cache's pictures and repaints only the pages
   * within the memory-dependent window around the current one that have a cached result.
   */
  public void setProductByModel(boolean productByModel) {
    try {
      this.colorMode = productByModel;
      shuffleOutfitPics(colorSearchCache);
      // 有記憶體時，包含前後各一個 tab
      int centerIndex = AppUtils.hasEnoughMemory() ? 1 : 0;
      // Example: with enough memory and 6 pages, currentIndex 0 repaints 0 to 1 and currentIndex 5
      // repaints 4 to 5; with low memory only the current page.
      int offsetLeft = (currentIndex - centerIndex >= 0) ? currentIndex - centerIndex : 0;
      int offsetRight = (currentIndex + centerIndex < scrollViews.size()) ? currentIndex + centerIndex : scrollViews.size() - 1;
      for (int i = 0; i < scrollViews.size(); i++) {
        if (colorSearchCache.containsKey(categories.get(i).key) && i >= offsetLeft && i <= offsetRight) {
          updateScrollView(i, getProducts(categories.get(i).key), false);
        }
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Drops every child view and reference; afterwards scrollViews and pageViews are null, and
   * updateScrollView and setSearchScrollDataFail check scrollViews for null.
   */
  public void releaseViews() {
    if (null != indicator) {
      indicator.removeAllViews();
      indicator = null;
    }
    for (int i = 0; i < scrollViews.size(); i++) {
      try {
        // Each scroll view is released on its own, so one failing does not stop the rest.
        scrollViews.get(i).release();
        scrollViews.set(i, null);
      } catch (Exception ignored) {
      }
    }
    scrollViews = null;
    emptyView = null;
    if (null != viewPager) {
      // The adapter is detached before the pager's children are removed.
      viewPager.setAdapter(null);
      viewPager.removeAllViews();
      viewPager = null;
    }
    pagerAdapter = null;
    for (int i = 0; i < pageViews.size(); i++) {
      pageViews.set(i, null);
    }
    pageViews = null;
    removeAllViews();
  }

  /**
   * Replaces a page's item list, or with isLoadMore keeps the adapter and only notifies the item
   * that was last before the update.
   */
  public void updateScrollView(int index, ArrayList<ProductListItemAll> updateItems, boolean isLoadMore) {
    if (index >= 0 && null != scrollViews && !scrollViews.isEmpty() && scrollViews.size() > index) {
      // A full replacement first resets and then restores the page's adapter before the new items
      // are set.
      if (!isLoadMore) {
        scrollViews.get(index).resetAdapter();
        scrollViews.get(index).restoreAdapter();
      }
      // Counts are taken before setItems, so they describe the list as it was before this update.
      int lastExistPos = scrollViews.get(index).getRecyclerViewAdapter().getItemCount();
      int itemCount = scrollViews.get(index).getRecyclerViewAdapter().getItems().size();

      // 重設色彩模式
      scrollViews.get(index).getRecyclerViewAdapter().setModelMode(colorMode);

      // 設定目前商品清單
      scrollViews.get(index).getRecyclerViewAdapter().setItems(updateItems);

      // A full data change is signalled only when the adapter held no items before.
      if (itemCount == 0) {
        scrollViews.get(index).getRecyclerViewAdapter().notifyDataSetChanged();
      }
      // 更新 ScrollView
      scrollViews.get(index).refreshList();
      scrollViews.get(index).cancelLoading();
      if (isLoadMore) {
        // Example: with 20 items before a load-more, item 19 is notified.
        scrollViews.get(index).getRecyclerViewAdapter().notifyItemChanged(lastExistPos - 1);
      }
    }
  }

  /**
   * Only stops the page's loading state; its items are left as they were.
   */
  public void setSearchScrollDataFail(int index) {
    if (null != scrollViews && !scrollViews.isEmpty() && scrollViews.size() > index) {
      scrollViews.get(index).cancelLoading();
    }
  }
}
