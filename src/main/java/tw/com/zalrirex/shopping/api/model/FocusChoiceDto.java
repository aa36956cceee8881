/*
 * Plain data holder for one entry with image, product, price, size and sort fields. isEnabled
 * starts true and addFavorite starts false.
 */
package tw.com.zalrirex.shopping.api.model;

public class FocusChoiceDto {
    public int id;
    public int countId;
    public String title;
    public String url;
    public int productId;
    public String img;
    public String productName;
    public int width;
    public int height;
    public int originPrice;
    public int salePrice;
    public String detailImage;
    public int sort;
    public boolean isEnabled = true;
    public boolean addFavorite = false;
}
