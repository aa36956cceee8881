/*
 * Request that pairs a productNo with a selected flag.
 */
package tw.com.zalrirex.shopping.api.model;

public class SelectedRequest {
    public String productNo;
    public boolean selected;
}
