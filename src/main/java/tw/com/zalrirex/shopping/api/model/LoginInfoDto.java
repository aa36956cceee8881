/*
 * Holds oS, iP and a list of SyncCartViewModel carts; the list starts empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class LoginInfoDto {

    /**
     * 來源(0:web, 1: ios, 2:android)
     */
    public String oS;
    public String iP;

    /**
     * 以訪客購物車为基準，取得購物車列表货商品資訊
     */
    public ArrayList<SyncCartViewModel> syncCarts = new ArrayList<SyncCartViewModel>();
}
