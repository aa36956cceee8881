/*
 * Fetches every product category in a single GET and decodes them into one ProductCategories
 * object.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import tw.com.zalrirex.shopping.api.model.ProductCategories;

public interface ProductCategoryService {

    /**
     * 取得全部商品分類
     *
     * @return 商品分類資料
     */
    @GET("v1/productcategories/all")
    Call<ProductCategories> getProductCategories();
}
