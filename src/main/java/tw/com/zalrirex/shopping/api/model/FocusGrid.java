/*
 * Grid block data: title, url, banner, type, rowCount, hideDetailTitle and a FocusGridItem list
 * that starts empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class FocusGrid {
    public String title;
    public String url;
    public String banner;
    public int type;
    public int rowCount;

    public ArrayList<FocusGridItem> details = new ArrayList<>();
    public boolean hideDetailTitle;
}
