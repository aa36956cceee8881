package api;

import api.error.ApiErrorHandler;

import app.api.BankAccountService;
import app.api.MemberInfoService;
import app.event.SettleEvent;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import java.util.ArrayList;

import retrofit2.Retrofit;

import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.ModifyMemberInfo;
import tw.com.zalrirex.shopping.api.model.Settle;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * The member's money and profile calls, through the auth client: bank accounts, the online-account
 * balance and its settlements (withdrawals), and the simple member profile. Results reach the
 * callback through bindCallbacks; the settlement history is posted as a SettleEvent instead.
 */
public class ApiClient extends ApiErrorHandler {
    private final BankAccountService bankService;
    private final MemberInfoService memberService;

    public ApiClient() {
        Retrofit retrofit = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient();
        bankService = retrofit.create(BankAccountService.class);
        memberService = retrofit.create(MemberInfoService.class);
    }

    public void getBankAccounts(ApiCallback<MemberBankAccounts> callback) {
        bindCallbacks(bankService.getBankAccounts(), callback);
    }

    /**
     * Adds a new account (the form opened from the online account).
     */
    public void submitOnlineAccount(SettleAccount account, ApiCallback callback) {
        bindCallbacks(bankService.addBankAccount(account), callback);
    }

    /**
     * The member's accounts with the one submitOnlineAccount has just added, for the settle page the
     * online account goes on to.
     */
    public void addAccount(ApiCallback<MemberBankAccounts> callback) {
        bindCallbacks(bankService.getBankAccounts(), callback);
    }

    public void editAccount(SettleAccount account, ApiCallback callback) {
        bindCallbacks(bankService.updateBankAccount(account), callback);
    }

    /**
     * Saves the account, which the caller has marked default, through the update call.
     */
    public void setDefaultBankAccount(SettleAccount account, ApiCallback callback) {
        bindCallbacks(bankService.updateBankAccount(account), callback);
    }

    /**
     * The callback gets the number of accounts left.
     */
    public void deleteBankAccount(int id, ApiCallback<Integer> callback) {
        bindCallbacks(bankService.deleteBankAccount(id), callback);
    }

    public void getOnlineAccount(ApiCallback callback) {
        bindCallbacks(bankService.getBalance(), callback);
    }

    /**
     * Applies for the balance to be paid out to the bank account with this id.
     */
    public void applySettle(int accountId, ApiCallback callback) {
        bindCallbacks(bankService.applyBalance(accountId), callback);
    }

    /**
     * Reads the settlement history and posts it as a SettleEvent whose checked flag is the
     * argument (false: a first load that sets the list; true: a reload that updates it). A failure
     * posts the silent SettleEvent, on which the page offers a retry.
     */
    public void loadSettleHistory(final boolean checked) {
        bindCallbacks(bankService.getAccountClosures(), new ApiCallback<ArrayList<Settle>>() {
            @Override
            public void onSuccess(ArrayList<Settle> data) {
                if (data == null) {
                    new SettleEvent(true).postEvent();
                    return;
                }
                new SettleEvent(data, checked).postEvent();
            }

            @Override
            public void onError(String message) {
                new SettleEvent(true).postEvent();
            }
        });
    }

    public void getMemberSimpleInfo(ApiCallback callback) {
        bindCallbacks(memberService.getSimpleInfo(), callback);
    }

    public void modifyMemberInfo(ModifyMemberInfo info, ApiCallback callback) {
        bindCallbacks(memberService.updateMemberInfo(info), callback);
    }
}
