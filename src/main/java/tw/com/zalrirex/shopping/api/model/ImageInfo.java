/*
 * Abstract base that gives image subclasses shared sort, width and height fields.
 */
package tw.com.zalrirex.shopping.api.model;

public abstract class ImageInfo {
    /**
     * 圖片排序,由小到大排序 ,無意義
     */
    public int sort;

    /**
     * 圖片寬
     */
    public int width;

    /**
     * 圖片高
     */
    public int height;
}
