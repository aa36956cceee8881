/*
 * Plain data for one slider banner: countId, img and url.
 */
package tw.com.zalrirex.shopping.api.model;

public class SliderBanner {
    public int countId;
    public String img;
    public String url;
}
