/*
 * Plain data holder: id, category, rowCount and banner for one entry.
 */
package tw.com.zalrirex.shopping.api.model;

public class FocusItem {
    public int id;
    public String category;
    public int rowCount;
    public String banner;
}
