package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

/**
 * Login response. Both lists start empty rather than null, and the binding flags default to false
 * unless set.
 */
public class LoginDto extends CertificateItem {

    /**
     * 以訪客購物車为基準，取得購物車列表货商品資訊
     */
    public ArrayList<SyncCartViewModel> syncCarts = new ArrayList<SyncCartViewModel>();

    /**
     * 會員最愛列表
     */
    public ArrayList<Integer> favoriteIds = new ArrayList<>();

    /**
     * 是否需要做MOBILE BINDING 作業
     */
    public boolean needBinding;

    /**
     * MOBILE BINDING 是否為必綁定帳號
     */
    public boolean mandatoryBinding;

    /**
     * 需要引導使用者的登入/註冊頁面的 MESSAGE
     */
    public String message;

    /**
     * 引導用戶通過登入頁面導向註冊頁面( 正規流程請改hreg =true)
     */
    public boolean redirectRegister;
}
