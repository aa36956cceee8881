/*
 * Reads, adds and removes a member's favorite products; add and remove both send a list of integer
 * ids as the body to the same v1/users/favorites path.
 */
package app.api;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import tw.com.zalrirex.shopping.api.model.FavoriteProductItem;

public interface FavoriteService {

    /**
     * 取得會員最愛商品
     *
     * @return 會員最愛商品
     */
    @GET("v1/users/favorites")
    Call<ArrayList<FavoriteProductItem>> getFavorites();

    /**
     * 加入最愛商品
     *
     * @param body 商品id
     * @return 是否成功
     */
    @POST("v1/users/favorites")
    Call<ResponseBody> addFavorites(
            @Body ArrayList<Integer> body
    );

    /**
     * 移除最愛商品
     *
     * @param body 商品id
     * @return 是否成功
     */
    @HTTP(
            method = "DELETE",
            path = "v1/users/favorites",
            hasBody = true
    )
    Call<ResponseBody> removeFavorites(
            @Body ArrayList<Integer> body
    );
}
