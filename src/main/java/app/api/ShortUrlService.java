package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The shortUrl argument is sent as the shortUrl query parameter.
 */
public interface ShortUrlService {
    /**
     * 取得短網址
     *
     * @return 短網址
     */
    @GET("v1/util/shorturl")
    Call<String> getShortUrl(
            @Query("shortUrl") String shortUrl
    );
}
