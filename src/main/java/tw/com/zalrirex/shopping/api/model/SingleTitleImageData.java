/*
 * Plain data for one titled image entry: title, rowCount, image and link.
 */
package tw.com.zalrirex.shopping.api.model;

public class SingleTitleImageData {
    public String title;
    public int rowCount;
    public String image;
    public String link;
}
