/*
 * Extends ImageInfo with img, url, title, an enabled flag and countId, plus product and link lists
 * that start empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class FocusGridItem extends ImageInfo {
    public ArrayList<FocusGridProductItem> products = new ArrayList<>();
    public String img;
    // Url
    public String url;
    public String title;
    public boolean isEnabled;
    public int countId;
    public ArrayList<ImageLinkInfo> links = new ArrayList<>();
}
