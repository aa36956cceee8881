/*
 * Shows a member's bank accounts as a vertical list above a fixed add-account button, and handles
 * the set-default, delete, edit and select actions for each row. bindAccounts stores the select
 * flag and hands the accounts to the adapter. The adapter builds a selectable or a plain row
 * design from that flag and attaches one listener object per row action. Every listener holds the
 * same MemberBankAccounts instance and a row index. After a server call succeeds or fails, it
 * changes that shared list and calls setAccounts again, so the rows and the empty-state container
 * refresh together.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.ApplyForSettleActivity;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.BankInfoView;
import tw.com.zalrirex.shopping.contain_view.custom_view.BankSelectInfoView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import config.DisplayConfig;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.event.BankAccountsEvent;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import callback.ApiCallback;
import api.ApiClient;

public class BankManagementLayout extends ZalrirexLoadingLayout {
    private ZalrirexRecyclerView _recyclerView;
    private BankAccountAdapter _accountAdapter;
    private ZalrirexTextView _addAccountButton;
    private RelativeLayout _bottomContainer;

    /**
     * Read when row holders are created and by the delete and select listeners; bindAccounts sets
     * it before refreshing the adapter, so new holders get the matching design.
     */
    boolean selectMode = false;

    public BankManagementLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * Built before the recycler view because the list's ABOVE rule needs this container's
     * generated id; it hugs the parent bottom and wraps its content, so the button inside decides
     * its height.
     */
    private void addBottomContainer() {
        _bottomContainer = new RelativeLayout(getContext());
        _bottomContainer.setId(View.generateViewId());
        _bottomContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams container_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _bottomContainer.setLayoutParams(container_params);
        addView(_bottomContainer);
    }

    /**
     * Sets up the parent's message container with the no-account icon and text; setAccounts shows
     * or hides that container depending on whether any accounts are present.
     */
    private void showEmptyState() {
        updateMessage(R.color.gray_line, R.drawable.ic_no_account, R.string.empty_bank_account);
    }

    private void addRecyclerView() {
        _recyclerView = new ZalrirexRecyclerView(getContext());
        LayoutParams rv_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The list fills only the space above the bottom container, so its last row sits above the
        // add button rather than behind it.
        rv_params.addRule(RelativeLayout.ABOVE, _bottomContainer.getId());
        _recyclerView.setLayoutParams(rv_params);
        _accountAdapter = new BankAccountAdapter();
        ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(layoutManager);
        _recyclerView.setAdapter(_accountAdapter);
        addView(_recyclerView);
    }

    private void initViews() {
        // Order matters: the button is added into the bottom container, and the list positions
        // itself against that container's id, so both must exist first.
        showEmptyState();
        addBottomContainer();
        addAddButton();
        addRecyclerView();
    }

    private void addAddButton() {
        _addAccountButton = new ZalrirexTextView(getContext());
        _addAccountButton.setId(View.generateViewId());
        _addAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        _addAccountButton.setTextColor(AppUtils.getColor(R.color.white));
        _addAccountButton.setText(AppUtils.getString(R.string.add_bank_account));
        _addAccountButton.setBackground(
                AppUtils.createRoundedDrawableRes(
                        R.color.zalrirex_brown,
                        R.dimen.button_height));
        _addAccountButton.setGravity(Gravity.CENTER);

        // Width is the content width less the doubled side margin, rounded up to whole pixels;
        // e.g. 1080 less 96 gives 984.
        double button_width = DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double);
        int i_b_width = AppUtils.ceilToInt(button_width);
        int button_height = AppUtils.getDimenPx(R.dimen.button_height);

        LayoutParams button_params = new LayoutParams(i_b_width, button_height);
        // The 5dp above and below give the wrap-content container its height: the button height
        // plus 10dp.
        button_params.setMargins(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
        button_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _addAccountButton.setLayoutParams(button_params);
        _bottomContainer.addView(_addAccountButton);
    }

    /**
     * A non-null holder without an account list is ignored entirely; a null holder still sets the
     * button listener and the flag, and the adapter then ignores the null.
     */
    public void bindAccounts(MemberBankAccounts accounts, boolean selectMode) {
        if(accounts != null && accounts.bankAccounts == null)
            return;

        _addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle drops rapid repeat taps before a screen is opened.
                if(!ClickThrottle.allowSlowClick()) return;

                Navigator navigator = new Navigator();
                // Opens the edit screen with true and index 0, whereas row edits pass false and
                // the row's own index.
                navigator.openEditBankAccount(getContext(), accounts,true, 0);
            }
        });

        // The flag is set before the adapter refresh because onCreateViewHolder reads it when
        // building rows.
        this.selectMode = selectMode;
        _accountAdapter.setAccounts(accounts);
    }

    private class BankAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private MemberBankAccounts accounts;

        @Override
        public int getItemCount() {
            // Zero rows when nothing has been bound yet or the holder has no list.
            if(accounts == null || accounts.bankAccounts == null)
                return 0;

            return accounts.bankAccounts.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                // Dispatches on the holder's actual class rather than on selectMode, so each view
                // gets only the listeners it supports: select rows get a select action, plain rows
                // a default checkbox, and both get delete and edit.
                if(holder instanceof SelectViewHolder) {
                    ((SelectViewHolder) holder).bankSelectInfoView.bindAccount(accounts, position);
                    ((SelectViewHolder) holder).bankSelectInfoView.setSelectedOnClickListener(new SelectClickListener(accounts, position));
                    ((SelectViewHolder) holder).bankSelectInfoView.setDeleteTextViewOnClickListener(new DeleteClickListener(accounts, position));
                    ((SelectViewHolder) holder).bankSelectInfoView.setEditTextViewOnClickListener(new EditClickListener(accounts, position));
                }else{
                    ((InfoViewHolder) holder).bankInfoView.bindAccount(accounts, position);
                    ((InfoViewHolder) holder).bankInfoView.setCheckBoxOnClickListener(new DefaultCheckListener(accounts, position));
                    ((InfoViewHolder) holder).bankInfoView.setDeleteTextViewOnClickListener(new DeleteClickListener(accounts, position));
                    ((InfoViewHolder) holder).bankInfoView.setEditTextViewOnClickListener(new EditClickListener(accounts, position));
                }
            }catch (Exception e) {

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The design is fixed per holder at creation time; the view is inflated without a
            // parent, so no parent layout params are applied to its root.
            if(selectMode)
                return new SelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bank_account_select_list_design,null));
            else{

                return new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bank_account_list_design, null));
            }
        }

        public void setAccounts(MemberBankAccounts accounts) {
            // Null input keeps the current data. A non-empty list shows the rows and hides the
            // empty-state container, and an empty list does the reverse; notifyDataSetChanged then
            // rebinds every row, so its listeners get the current positions.
            if(accounts == null)
                return;

            this.accounts = accounts;
            if(this.accounts.bankAccounts.size() > 0) {
                _recyclerView.setVisibility(VISIBLE);
                hideLoadingContainer();
            }else{
                _recyclerView.setVisibility(GONE);
                showLoadingContainer();
            }
            notifyDataSetChanged();
        }

        public class InfoViewHolder extends RecyclerView.ViewHolder {
            private BankInfoView bankInfoView;

            public InfoViewHolder(View itemView) {
                super(itemView);
                bankInfoView = itemView.findViewById(R.id.bank_account_bank_info_view);
            }
        }

        public class SelectViewHolder extends RecyclerView.ViewHolder {
            private BankSelectInfoView bankSelectInfoView;
            public SelectViewHolder(View itemView) {
                super(itemView);
                bankSelectInfoView = itemView.findViewById(R.id.bank_account_bank_select_info_view);
            }
        }
    }

    public void setRecyclerViewVisible(boolean visible) {
        _recyclerView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Makes the tapped account the default: it flips the flag locally at once and asks the server,
     * then either sets the flags for all accounts on success or undoes the change on error.
     */
    private class DefaultCheckListener implements OnClickListener {
        private MemberBankAccounts accounts;
        private int position;

        private DefaultCheckListener(MemberBankAccounts accounts, int position) {
            this.accounts = accounts;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if(!ClickThrottle.allowSlowClick()) return;

            // The position is checked against the current size because the list may have shrunk
            // after this listener was attached.
            if(position < accounts.bankAccounts.size()) {
                // Tapping an account that is already the default does nothing.
                if(!accounts.bankAccounts.get(position).isDefault) {
                    SettleAccount account = accounts.bankAccounts.get(position);
                    account.isDefault = true;

                    ApiClient client = new ApiClient();
                    client.setDefaultBankAccount(accounts.bankAccounts.get(position), new ApiCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            // Recomputes every flag by id, so only accounts with the tapped id
                            // stay default; e.g. ids 7 and 9 with position 1 leave 9 true and 7
                            // false.
                            for(int i = 0; i < accounts.bankAccounts.size(); i++) {
                                accounts.bankAccounts.get(i).isDefault = accounts.bankAccounts.get(i).id == accounts.bankAccounts.get(position).id;
                            }

                            _accountAdapter.setAccounts(accounts);
                        }

                        @Override
                        public void onError(String message) {
                            // Undoes the early flag change so the row shows its previous state
                            // again.
                            account.isDefault = false;
                            _accountAdapter.setAccounts(accounts);
                            ToastHelper.showError(message);
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the row's account on the server and removes it from the
     * shared list.
     */
    private class DeleteClickListener implements OnClickListener{
        private MemberBankAccounts accounts;
        private int position;

        private DeleteClickListener(MemberBankAccounts accounts, int position) {
            // Fields are stored only for a non-empty list; otherwise accounts stays null and the
            // confirm action returns at once.
            if(accounts != null) {
                if(accounts.bankAccounts.size() > 0) {
                    this.accounts = accounts;
                    this.position = position;
                }
            }
        }

        @Override
        public void onClick(View view) {
            MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
            dialog.setCancelText(AppUtils.getString(R.string.no));
            dialog.setConfirmText(AppUtils.getString(R.string.yes));
            dialog.setTitleAndContent(
                    AppUtils.getString(R.string.love_remind),
                    AppUtils.getString(R.string.make_sure_delete_bank_account));
            dialog.show();
            dialog.setCancelListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(accounts == null)
                        return;

                    // Guards against a stale index if the list has changed since binding.
                    if(position < accounts.bankAccounts.size()) {
                        LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
                        loadingDialog.showIfActivityAlive(getContext());
                        ApiClient client = new ApiClient();
                        client.deleteBankAccount(accounts.bankAccounts.get(position).id, new ApiCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                                // Both the question dialog and the loading dialog are closed on
                                // success and on error alike.
                                dialog.dismiss();
                                loadingDialog.dismiss();
                                ToastHelper.show(AppUtils.getString(R.string.delete_bank_account_success));
                                // The account is read before removal so its selected flag can
                                // still be checked afterwards.
                                SettleAccount deletedAccount = accounts.bankAccounts.get(position);
                                accounts.bankAccounts.remove(position);
                                // The Integer returned by the server goes to setDefaultAccount,
                                // and also to selectAccount when the deleted account was the
                                // selected one; a sticky event then carries the updated accounts
                                // to subscribers.
                                accounts.setDefaultAccount(result);
                                if(deletedAccount.isSelected) {
                                    accounts.selectAccount(result);
                                    new BankAccountsEvent(accounts).postStickyEvent();
                                }

                                _accountAdapter.setAccounts(accounts);
                                // In select mode, deleting the last account also closes the
                                // ApplyForSettleActivity screens, since nothing is left to select.
                                if(selectMode && accounts.bankAccounts.isEmpty()) {
                                    ZalrirexApplication.finishActivitiesOf(ApplyForSettleActivity.class);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                dialog.dismiss();
                                loadingDialog.dismiss();
                                ToastHelper.showError(message);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Opens the edit screen for one row, throttled like the add button.
     */
    private class EditClickListener implements OnClickListener{
        private MemberBankAccounts accounts;
        private int position;

        private EditClickListener(MemberBankAccounts accounts, int position) {
            this.accounts = accounts;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if(!ClickThrottle.allowSlowClick()) return;

            Navigator navigator = new Navigator();
            navigator.openEditBankAccount(getContext(), accounts, false, position);
        }
    }

    /**
     * Acts only in select mode: it selects the row by index, posts the accounts as a sticky event
     * for subscribers, and closes the activity hosting this layout.
     */
    private class SelectClickListener implements OnClickListener{
        private MemberBankAccounts accounts;
        private int position;

        private SelectClickListener(MemberBankAccounts accounts, int position) {
            this.accounts = accounts;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if(accounts != null && selectMode) {
                accounts.selectAccountByIndex(position);
                new BankAccountsEvent(accounts).postStickyEvent();
                ZalrirexApplication.finishActivity(getContext());
            }
        }
    }
}
