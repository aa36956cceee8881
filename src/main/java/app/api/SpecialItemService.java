/*
 * Loads one feature topic's details by putting its number into the v1/specials/{specialNo} path
 * and decoding a SpecialItem.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.SpecialItem;

public interface SpecialItemService {
    /**
     * 取得專題詳情
     *
     * @param specialNo 專題編號
     * @return 專題詳情
     */
    @GET("v1/specials/{specialNo}")
    Call<SpecialItem> getSpecialItem(
            @Path("specialNo") String specialNo
    );
}
