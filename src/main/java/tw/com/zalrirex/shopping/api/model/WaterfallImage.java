/*
 * Holds image links, starting as an empty list, with a row count and a showRadius flag.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class WaterfallImage {
    public ArrayList<ImageLinkBase> details = new ArrayList<>();
    /**
     * 一列幾個
     */
    public int rowCount;

    public boolean showRadius;

    public WaterfallImage() {
    }
}
