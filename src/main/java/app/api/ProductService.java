package app.api;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import tw.com.zalrirex.shopping.api.model.AllProductItem;
import tw.com.zalrirex.shopping.api.model.ProductCommentItem;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ProductLabelInfo;
import tw.com.zalrirex.shopping.api.model.ProductListV2;

public interface ProductService {

    /**
     * 取得主要分類的所有商品
     *
     * @param mainCategory 主要分類
     * @return 分類商品
     */
    @GET("v1/products/all/{mainCategory}")
    Call<AllProductItem> getProductsByCategory(
            @Path("mainCategory") String mainCategory
    );

    /**
     * 取得商品詳情
     *
     * @param sn 商品序號
     * @return 商品詳情
     */
    @GET("v3/products/{sn}?isInclude=true&showOffLabel=true")
    Call<ProductItem> getProductDetail(
            @Path("sn") String sn
    );


    /**
     * 取得商品清單或依主要分類,子分類取得商品清單。全部資料代入null
     *
     * @param mainCategory 主要分類
     * @param subCategory  子分類
     * @param itemCategory 次分類
     * @return 商品分類資料
     */
    @GET("v1/products")
    Call<ProductListV2> getProducts(
            @Query("mainCategory") String mainCategory,
            @Query("subCategory") String subCategory,
            @Query("itemCategory") String itemCategory
    );

    /**
     * 取得風格商品評論資料
     *
     * @param sn     顏色商品序號
     * @param lastId 最後一筆順序
     * @return 商品評論資料
     */
    @GET("v1/comments/{styleNo}")
    Call<ArrayList<ProductCommentItem>> getStyleComments(
            @Path("styleNo") String sn,
            @Query("lastId") int lastId
    );

    /**
     * 訂閱商品到貨通知
     *
     * @param sn        商品序號
     * @param productId 商品id
     * @return 是否成功
     */
    @POST("v1/products/{sn}/notify")
    Call<ResponseBody> subscribeProductNotify(
            @Path("sn") String sn,
            @Query("productId") int productId
    );

    /**
     * 取消商品到貨通知
     *
     * @param body 商品編號
     * @return 是否成功
     */
    @HTTP(
            method = "DELETE",
            path = "v1/products/notify",
            hasBody = true
    )
    Call<ResponseBody> cancelProductNotify(
            @Body ArrayList<String> body
    );

    /**
     * 取得商品標籤資訊
     *
     * @param productId 商品id
     * @return 商品標籤資訊
     */
    @GET("v1/products/labelinfo/{productId}")
    Call<ProductLabelInfo> getProductLabelInfo(
            @Path("productId") int productId
    );
}
