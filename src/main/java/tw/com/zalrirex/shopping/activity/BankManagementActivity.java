/*
 * Lists the member's bank accounts, either to manage them or to pick one. The mode is fixed in
 * onCreate from the intent's textD. Each onResume hides the list and the back button, then
 * reloads. A successful load marks the preselected account, binds the list and shows the back
 * button again. A failure shows the error layout, whose refresh action reloads in the same mode.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.contain_view.custom_layout.BankManagementLayout;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import app.navigation.ClickThrottle;

import api.ApiClient;

public class BankManagementActivity extends BaseActivity {

    private BankManagementLayout bankLayout;
    /**
     * False when the intent has a non-empty textD (the management title). True in the selection
     * flow. It is passed to the layout as the editable flag.
     */
    private boolean editMode = false;
    //如果是選擇銀行帳號
    private int selectedAccountId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_management);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        if (intentModel != null && intentModel.textD != null && !intentModel.textD.isEmpty()) {
            titleText.setText(AppUtils.getString(R.string.management_online_account));
            editMode = false;
        } else {
            this.titleText.setText(AppUtils.getString(R.string.select_bank_account));
            editMode = true;

            // Remembers the id of the account already selected in the intent's data, so the
            // freshly loaded list can mark it again.
            if (intentModel != null && intentModel.bankAccounts != null) {
                SettleAccount account = intentModel.bankAccounts.getSelectedAccount();
                if (account != null) {
                    selectedAccountId = account.id;
                }
            }
        }
        titleText.setVisibility(View.VISIBLE);

        this.bankLayout = findViewById(R.id.bank_management_layout);
        this.bankLayout.setRefreshTextViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    loadBankAccounts(editMode);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back button stays hidden until a load succeeds. After an error it is not shown again
        // until a later load succeeds.
        this.bankLayout.setRecyclerViewVisible(false);
        backLayout.setVisibility(View.GONE);
        loadBankAccounts(editMode);
    }

    private void loadBankAccounts(final boolean editable) {
        new ApiClient().getBankAccounts(new ApiCallback<MemberBankAccounts>() {
            @Override
            public void onError(String message) {
                bankLayout.showErrorLayout();
                ToastHelper.showError(message);
            }

            @Override
            public void onSuccess(MemberBankAccounts data) {
                bankLayout.setRecyclerViewVisible(true);
                // When no account was preselected, 0 is the id passed here.
                data.selectAccount(selectedAccountId);
                bankLayout.bindAccounts(data, editable);
                backLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
