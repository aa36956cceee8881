/*
 * Groups a title, description and banner with their recommended items; the item list starts empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class RecommendStyle {
    public String title;
    public String desc;
    public String banner;
    public ArrayList<RecommendDetail> details = new ArrayList<>();

}
