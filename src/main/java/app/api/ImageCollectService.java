package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import tw.com.zalrirex.shopping.api.model.Home;

/**
 * The upload calls post a prebuilt string as the whole body. getHome fixes isNew=true in its path.
 */
public interface ImageCollectService {
    /**
     * 上傳圖片資料
     *
     * @param body 內容
     * @return 是否成功
     */
    @POST("v1/collect/img")
    Call<ResponseBody> uploadImage(
            @Body String body);

    /**
     * 取得首頁資料(編輯版更新版)
     *
     * @return 首頁資料
     */
    @GET("v1/home?isNew=true")
    Call<Home> getHome();

    /**
     * 上傳廣告資料
     *
     * @param body 內容
     * @return 是否成功
     */
    @POST("v1/collect/ad")
    Call<ResponseBody> uploadAd(
            @Body String body);
}
