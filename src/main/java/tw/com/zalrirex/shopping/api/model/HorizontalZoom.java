/*
 * Plain holder pairing a numeric tag with a color title and a color image.
 */
package tw.com.zalrirex.shopping.api.model;

public class HorizontalZoom {
    public int tag = 0;
    public String colorTitle = "";
    public String colorImage = "";
}
