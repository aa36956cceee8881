/*
 * Loads magazine data: the list of issues, one issue by number, the latest issue, and a focus grid
 * by category.
 */
package app.api;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.FocusGrid;
import tw.com.zalrirex.shopping.api.model.MagazineListModel;
import tw.com.zalrirex.shopping.api.model.MagazineModel;

/**
 * Both issue calls hard-code showOffLabel=true in the path, and Retrofit keeps that query while
 * filling {no}, so getMagazine("12") requests v1/magazine/12?showOffLabel=true; the grid call
 * lives under v1/focus rather than the magazine path.
 */
public interface MagazineService {
    /**
     * 取得雜誌清單
     *
     * @return 雜誌清單
     */
    @GET("v1/magazine/list")
    Call<ArrayList<MagazineListModel>> getMagazineList();

    /**
     * 取得指定雜誌的產品資料
     *
     * @param no 雜誌編號
     * @return 指定雜誌的產品資料
     */
    @GET("v1/magazine/{no}?showOffLabel=true")
    Call<MagazineModel> getMagazine(
            @Path("no") String no
    );

    /**
     * 取得指定雜誌格子網格
     *
     * @param category 功能編號
     * @return 指定雜誌格子網格
     */
    @GET("v1/focus/{category}")
    Call<FocusGrid> getFocusGrid(
            @Path("category") String category
    );

    /**
     * 取得最新的雜誌
     *
     * @return 雜誌資料
     */
    @GET("v1/magazine?showOffLabel=true")
    Call<MagazineModel> getLatestMagazine();
}
