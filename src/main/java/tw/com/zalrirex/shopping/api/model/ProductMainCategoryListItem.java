/*
 * Holds one main category with its names, a new-arrival title and its sub-categories; the list
 * starts empty so callers can add to it at once.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class ProductMainCategoryListItem {
    public String name;
    public String chineseName;
    public String englishName;
    public ArrayList<ProductCategoryListItem> subCategories;
    public String newArrivalTitle;

    public ProductMainCategoryListItem() {
        this.subCategories = new ArrayList<ProductCategoryListItem>();
    }
}
