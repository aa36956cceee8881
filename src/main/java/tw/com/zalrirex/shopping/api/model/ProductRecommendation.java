/*
 * Pairs a title with its recommended products; both start non-null, an empty title and an empty
 * list.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class ProductRecommendation {
    public String title;
    public ArrayList<ProductListItem> products;

    public ProductRecommendation() {
        this.title = "";
        this.products = new ArrayList<>();
    }
}
