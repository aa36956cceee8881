/*
 * Plain holder for one recommended item and its comment text.
 */
package tw.com.zalrirex.shopping.api.model;

public class RecommendDetail {
    public String image;
    public String styleNo;
    public String productName;
    public String content;
    public String commentTime;

}
