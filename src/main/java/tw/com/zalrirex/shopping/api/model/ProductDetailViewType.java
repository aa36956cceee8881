/*
 * Plain mutable holder, not Parcelable, for one detail view entry: its position, two
 * DetailImageMode settings, visibility, titles and image paths.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.DetailImageMode;

public class ProductDetailViewType {
    public int position = -1;
    public DetailImageMode productDetailViewTypeEnum = DetailImageMode.IMAGE;
    public boolean visible = true;
    public DetailImageMode imageTypeEnum = DetailImageMode.IMAGE_SIZE;
    public String title;
    public String arrowTitle;
    public ImagePath imagePaths;
}
