package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

/**
 * Wraps the list of main categories, which starts as an empty list.
 */
public class ProductCategories {
    public ArrayList<ProductMainCategoryListItem> mainCategories = new ArrayList<>();
}
