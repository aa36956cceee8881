/*
 * Loads recommended products with one GET and decodes them into a RecommendStyle object.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import tw.com.zalrirex.shopping.api.model.RecommendStyle;

public interface RecommendService {

    /**
     * 取得推薦商品
     *
     * @return 推薦商品
     */
    @GET("v1/recommend")
    Call<RecommendStyle> getRecommend();
}
