/*
 * A special with its number, title and list of SpecialCategoryItem, empty by default.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class SpecialItem {
    public String specialNo;
    public String title;
    public ArrayList<SpecialCategoryItem> categories = new ArrayList<>();
}
