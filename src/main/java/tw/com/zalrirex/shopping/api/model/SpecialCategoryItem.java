/*
 * A named category with a banner and its SpecialProductItem list, empty by default.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class SpecialCategoryItem {
    public String name;
    public String banner;
    public ArrayList<SpecialProductItem> products = new ArrayList<>();
}
