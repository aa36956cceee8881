package app.api;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import tw.com.zalrirex.shopping.api.model.CommentSale;
import tw.com.zalrirex.shopping.api.model.CreateComment;
import tw.com.zalrirex.shopping.api.model.OrderCommentItem;
import tw.com.zalrirex.shopping.api.model.ProductCommentItem;

/**
 * Comment lists page by lastId: pass 0 on the first request, then the last returned index.
 * createComments and getOrderComments share one path and differ only by verb. getSaleComments
 * names CommentSale fully qualified; it is the same type that is imported.
 */
public interface CommentService {

    /**
     * 取得商品評論資料
     *
     * @param lastId 最後一筆順序
     * @return 商品評論資料
     */
    @GET("v1/comments")
    Call<ArrayList<ProductCommentItem>> getProductComments(
            @Query("lastId") int lastId
    );

    /**
     * 新增訂單評論
     *
     * @param orderNo 貨單編號
     * @param body    評語分數
     * @return 是否成功
     */
    @POST("v1/orders/{orderNo}/comments")
    Call<ResponseBody> createComments(
            @Path("orderNo") String orderNo,
            @Body ArrayList<CreateComment> body
    );

    /**
     * 取得貨單評論資料
     *
     * @param orderNo 貨單編號
     * @return 貨單評論資料
     */
    @GET("v1/orders/{orderNo}/comments")
    Call<OrderCommentItem> getOrderComments(
            @Path("orderNo") String orderNo
    );

    /**
     * 取得指定商品的評論
     *
     * @param productNo 商品編號
     * @param lastId    商品評論區的最後一個cmt_index(如果第一次請稱帶0)
     * @return 指定商品的評論
     */
    @GET("v2/comments/{productNo}")
    Call<tw.com.zalrirex.shopping.api.model.CommentSale> getSaleComments(
            @Path("productNo") String productNo,
            @Query("lastId") int lastId
    );
}
