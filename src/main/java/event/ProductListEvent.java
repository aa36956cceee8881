package event;

import app.event.BaseEvent;

import tw.com.zalrirex.shopping.api.model.ProductListV2;
import tw.com.zalrirex.shopping.enum_package.LoadState;

/**
 * One page of a category's product list. The data form carries the list; the silent form leaves
 * data null and stands for a failed load. Both keep the category, the page index and the loading
 * phase they were asked for.
 */
public class ProductListEvent extends BaseEvent<ProductListV2> {

    public String mainCategory;

    public String subCategory;

    public String itemCategory;

    public int index;

    public LoadState state;

    public ProductListEvent(ProductListV2 data, String mainCategory, String subCategory,
                            String itemCategory, int index, LoadState state) {
        super(data);
        this.mainCategory = mainCategory;
        this.subCategory = subCategory;
        this.itemCategory = itemCategory;
        this.index = index;
        this.state = state;
    }

    public ProductListEvent(boolean silent, String mainCategory, String subCategory,
                            String itemCategory, int index, LoadState state) {
        super(silent);
        this.mainCategory = mainCategory;
        this.subCategory = subCategory;
        this.itemCategory = itemCategory;
        this.index = index;
        this.state = state;
    }
}
