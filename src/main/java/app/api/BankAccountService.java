package app.api;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.OnlineAccount;
import tw.com.zalrirex.shopping.api.model.Settle;
import tw.com.zalrirex.shopping.api.model.SettleAccount;

/**
 * deleteBankAccount returns the number of remaining accounts as an Integer, not a plain status.
 * Updating and adding an account share v1/bankaccounts and one SettleAccount body, and differ only
 * by verb. applyBalance takes an id in the path and sends no body. Balance reads use the separate
 * v1/balance routes.
 */
public interface BankAccountService {

    /**
     * 取得使用者銀行帳戶
     *
     * @return 使用者銀行帳戶
     */
    @GET("v1/bankaccounts")
    Call<MemberBankAccounts> getBankAccounts();

    /**
     * 更新使用者銀行帳戶
     *
     * @param body 要更新的使用者銀行帳戶
     * @return 是否成功
     */
    @PUT("v1/bankaccounts")
    Call<ResponseBody> updateBankAccount(
            @Body SettleAccount body
    );


    /**
     * 刪除使用者銀行帳號
     *
     * @param id 使用者修改id
     * @return 剩餘帳號數量
     */
    @DELETE("v1/bankaccounts/{id}")
    Call<Integer> deleteBankAccount(
            @Path("id") int id
    );

    /**
     * 新增使用者銀行帳戶
     *
     * @param body 要新增的使用者銀行帳戶
     * @return 是否成功
     */
    @POST("v1/bankaccounts")
    Call<ResponseBody> addBankAccount(
            @Body SettleAccount body
    );

    /**
     * 取得帳戶已關閉清單
     *
     * @return 帳戶已關閉清單
     */
    @GET("v1/balance/accountclosure")
    Call<ArrayList<Settle>> getAccountClosures();

    /**
     * 取得線上帳戶餘額
     *
     * @return 線上帳戶餘額
     */
    @GET("v1/balance")
    Call<OnlineAccount> getBalance();

    /**
     * 申請出金
     *
     * @param id 編號
     * @return 是否成功
     */
    @POST("v1/balance/{id}")
    Call<ResponseBody> applyBalance(@Path("id") int id);
}
