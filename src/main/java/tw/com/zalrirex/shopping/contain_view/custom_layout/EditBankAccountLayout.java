/*
 * Builds a bank account form in code: a scrolling area holds the account name field, a bank picker
 * row and the account number field, with two reminder texts below them. A fixed bottom bar holds a
 * "set default" switch and the save button. bind() supplies the bank options and attaches the
 * bank-row and save-button listeners; when editing, it also prefills the fields. save() validates
 * the input and asks for confirmation, then either submits a new online account or edits an
 * existing one, depending on the flag given to bind(). accountId, bankId and bankName are shared
 * state, written by bind() and the picker callback and read by save().
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.order.view.FormFieldView;

import java.util.ArrayList;

import app.ui.view.NoOverscrollScrollView;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.OnlineAccountActivity;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.event.BankAccountsEvent;
import app.dialog.BankSelectDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import config.DisplayConfig;
import config.FormFieldConfig;
import callback.ApiCallback;
import api.ApiClient;

/**
 * 編輯匯款帳戶頁含按鈕，非整個頁面
 */
public class EditBankAccountLayout extends RelativeLayout {
    private RelativeLayout bottomBar;//底部欄
    private RelativeLayout bottomDivider;//線段
    private ZalrirexArrowListView defaultAccountRow;//預設匯款戶頭
    private ZalrirexTextView saveButton;//儲存按鈕

    /**
     * Single-line name input; its text becomes bankAccountName in save(), where names longer than
     * 20 characters are rejected.
     */
    private FormFieldView accountNameField;
    private ZalrirexArrowListView bankRow;//銀行選擇列
    private FormFieldView accountNumberField;//戶頭號碼

    /**
     * Stays 0 unless bind() loads an existing account; it is sent as the account id in save().
     */
    private int accountId = 0;
    /**
     * 0 means no bank chosen yet, which save() rejects; it is set by bind() when editing or by the
     * picker callback.
     */
    private int bankId = 0;
    /**
     * Only read by save(), for the rule that bank names containing "700" need a 14-digit number.
     */
    private String bankName = "";
    /**
     * Chosen in bind(); when true, save() submits a new online account instead of editing, and
     * bind() skips prefilling.
     */
    private boolean fromOnlineAccount = false;

    private NoOverscrollScrollView scrollContainer;
    private RelativeLayout scrollContent;
    private BankSelectDialog bankPicker;//銀行選擇器

    public EditBankAccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }



    /**
     * Order matters: the bottom bar must exist before the divider, default row and save button are
     * added into it. The default row anchors below the divider's id and the save button below the
     * row's id. The scroll area comes last because its ABOVE rule needs bottomBar's id.
     */
    private void initViews(){
        createBottomBar();//建立底部欄
        createBottomDivider();//加入分隔線
        createDefaultAccountRow();//加入預設付款戶頭區塊
        createSaveButton();//加入儲存按鈕
        createScrollArea();

        // No belowId is set, so the name field sits at the top of scrollContent and anchors the
        // rest of the chain.
        FormFieldConfig accountNameConfig = new FormFieldConfig();
        accountNameConfig.maxLength = 50;
        accountNameConfig.hintRes = R.string.account_name;
        accountNameConfig.textSize = 20;
        accountNameConfig.textSizeRes = R.dimen.font_xs_large;
        accountNameConfig.hintColorRes = R.color.deep_gray;
        accountNameConfig.textColorRes = R.color.deep_black;
        accountNameField = new FormFieldView(getContext(), accountNameConfig);
        accountNameField.setId(View.generateViewId());

        scrollContent.addView(accountNameField);

        // Views in scrollContent are chained with BELOW rules on generated ids: name field, bank
        // row, 1dp line, then the number field via belowId.
        bankRow = createBankRow(accountNameField.getId());
        scrollContent.addView(bankRow);

        RelativeLayout line = createLine(bankRow.getId());

        scrollContent.addView(line);

        FormFieldConfig accountNumberConfig = new FormFieldConfig();
        accountNumberConfig.maxLength = 50;
        accountNumberConfig.belowId = line.getId();
        accountNumberConfig.hintRes = R.string.full_account;
        accountNumberConfig.textSize = 14;
        accountNumberConfig.textSizeRes = R.dimen.font_xs_large;
        accountNumberConfig.hintColorRes = R.color.deep_gray;
        accountNumberConfig.textColorRes = R.color.deep_black;
        accountNumberConfig.inputType = InputType.ONLY_NUMBER;

        accountNumberField = new FormFieldView(getContext(), accountNumberConfig);
        accountNumberField.setId(View.generateViewId());

        scrollContent.addView(accountNumberField);

        // Reminders chain on the number field: the first sits 25dp below it, the second 15dp below
        // the first.
        TextView reminderA = createReminderText(AppUtils.getString(R.string.apply_for_settle_reminda), accountNumberField.getId(), 25);

        scrollContent.addView(reminderA);

        ZalrirexTextView reminderB = createReminderText(AppUtils.getString(R.string.apply_for_settle_remindb), reminderA.getId(), 15);
        scrollContent.addView(reminderB);
    }


    /**
     * Reads the accounts again after an online-account submit has added one. The loading dialog is
     * passed in, so this callback is the one that closes it. A failure dismisses it with no toast.
     */
    private void addBankAccount(Context context, LoadingDialog loadingDialog){
        ApiClient apiClient = new ApiClient();

        apiClient.addAccount(new ApiCallback<MemberBankAccounts>() {
            @Override
            public void onFailure(String errorMessage) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MemberBankAccounts response) {
                loadingDialog.dismiss();

                ToastHelper.show(AppUtils.getString(R.string.add_bank_account_success));

                // Marks entry 0 as the selected account before the list is posted for the settle
                // page that is opened next.
                response.selectAccount(0);

                new BankAccountsEvent(response).postStickyEvent();
                // The current activity is finished before APPLY_FOR_SETTLE is opened with
                // clear-top, so the form does not stay on the back stack.
                ZalrirexApplication.finishActivity(getContext());
                Navigator navigator = new Navigator();
                navigator.openPageClearTop(context, PageType.APPLY_FOR_SETTLE);
            }
        });
    }

    /**
     * Returns an unattached 50dp row below anchorViewId. Its text starts as the bank_code hint in
     * deep gray; bind() and the picker callback replace it with the bank name. The generated id
     * lets the divider line anchor below it.
     */
    private ZalrirexArrowListView createBankRow(int anchorViewId){
        ZalrirexArrowListView bankRow = new ZalrirexArrowListView(getContext());
        bankRow.setId(generateViewId());
        bankRow.setIconAndTextRes(0, R.string.bank_code);
        bankRow.layoutTextWithLeftMargin();
        bankRow.setTextColor(R.color.deep_gray);
        bankRow.setTextSize(R.dimen.font_xs_large);
        bankRow.setImage(R.drawable.ic_arrow_right_gray);

        RelativeLayout.LayoutParams bankRowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        bankRowLayoutParams.addRule(BELOW, anchorViewId);
        bankRow.setLayoutParams(bankRowLayoutParams);

        return bankRow;
    }



    /**
     * A 1dp line, the first child of the bottom bar; the default-account row anchors below its id.
     */
    private void createBottomDivider(){
        bottomDivider = new RelativeLayout(getContext());
        bottomDivider.setId(View.generateViewId());
        bottomDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_white_EEE));

        RelativeLayout.LayoutParams bottomDividerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));

        bottomDivider.setLayoutParams(bottomDividerLayoutParams);

        bottomBar.addView(bottomDivider);
    }

    /**
     * Pinned to the parent's bottom and sized to its content. Its id is what keeps the scroll area
     * above it.
     */
    private void createBottomBar(){
        bottomBar = new RelativeLayout(getContext());
        bottomBar.setId(View.generateViewId());
        bottomBar.setBackgroundColor(AppUtils.getColor(R.color.white));

        RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBarLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

        bottomBar.setLayoutParams(bottomBarLayoutParams);

        addView(bottomBar);
    }

    /**
     * Shows a switch in place of the arrow. save() reads the switch into isDefault, and bind()
     * sets it from a stored account.
     */
    private void createDefaultAccountRow(){
        defaultAccountRow = new ZalrirexArrowListView(getContext());
        defaultAccountRow.setId(View.generateViewId());
        defaultAccountRow.layoutTextWithLeftMargin();
        defaultAccountRow.hideArrowIcon();
        defaultAccountRow.showSwitch();
        defaultAccountRow.setTextColor(R.color.black);
        defaultAccountRow.setTextSize(R.dimen.font_large);
        defaultAccountRow.setIconAndText(0, AppUtils.getString(R.string.set_default));

        RelativeLayout.LayoutParams defaultAccountRowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(46));
        defaultAccountRowLayoutParams.addRule(BELOW, bottomDivider.getId());

        defaultAccountRow.setLayoutParams(defaultAccountRowLayoutParams);

        bottomBar.addView(defaultAccountRow);
    }

    /**
     * Returns a 1dp gray line below anchorViewId; the caller must add it to a parent.
     */
    private RelativeLayout createLine(int anchorViewId){
        RelativeLayout result = new RelativeLayout(getContext());
        result.setId(View.generateViewId());
        result.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.addRule(BELOW, anchorViewId);

        result.setLayoutParams(layoutParams);

        return result;
    }

    /**
     * @param reminderText String
     * @param anchorViewId Integer
     * @param topMargin int
     * @return ZalrirexTextView
     */
    private ZalrirexTextView createReminderText(String reminderText, Integer anchorViewId, int topMargin){
        ZalrirexTextView result = new ZalrirexTextView(getContext());
        result.setId(View.generateViewId());
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        result.setTextColor(AppUtils.getColor(R.color.black));
        result.setText(reminderText);

        RelativeLayout.LayoutParams resultLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (anchorViewId != null && anchorViewId > 0){
            resultLayoutParams.addRule(BELOW, anchorViewId);
        }

        int leftMargin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        resultLayoutParams.setMargins(leftMargin, AppUtils.dpToPx(topMargin), 0,0);

        result.setLayoutParams(resultLayoutParams);

        return result;
    }

    /**
     * The scroll view fills the parent but stops above the bottom bar, so the save controls stay
     * visible. scrollContent is its single child and wraps its content, so the form can grow past
     * the viewport and scroll.
     */
    private void createScrollArea(){
        scrollContainer = new NoOverscrollScrollView(getContext());
        RelativeLayout.LayoutParams scrollContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollContainerLayoutParams.addRule(ABOVE, bottomBar.getId());

        scrollContainer.setLayoutParams(scrollContainerLayoutParams);
        addView(scrollContainer);

        scrollContent = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams scrollContentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollContent.setLayoutParams(scrollContentLayoutParams);
        scrollContainer.addView(scrollContent);
    }

    /**
     * 建立儲存按鈕
     */
    private void createSaveButton(){
        saveButton = new ZalrirexTextView(getContext());
        saveButton.setId(View.generateViewId());
        saveButton.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        saveButton.setTextColor(AppUtils.getColor(R.color.white));
        saveButton.setText(AppUtils.getString(R.string.save));
        saveButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
        saveButton.setGravity(Gravity.CENTER);

        // Width is the content width minus the doubled side margin, rounded up; e.g. 1080 - 96 =
        // 984 px.
        int saveButtonWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        int saveButtonHeight = AppUtils.getDimenPx(R.dimen.button_height);
        RelativeLayout.LayoutParams saveButtonLayoutParams = new RelativeLayout.LayoutParams(saveButtonWidth, saveButtonHeight);
        saveButtonLayoutParams.setMargins(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
        saveButtonLayoutParams.addRule(BELOW, defaultAccountRow.getId());
        saveButtonLayoutParams.addRule(CENTER_HORIZONTAL);
        saveButton.setLayoutParams(saveButtonLayoutParams);

        bottomBar.addView(saveButton);
    }


    /**
     * Checks run in order and only the first failure is shown as a toast. For example, a
     * 21-character name reports account_name_out_of_range even when no bank is chosen. Nothing is
     * sent unless every check passes.
     */
    public void save(){
        String accountName = accountNameField.getText();
        String accountNumber = accountNumberField.getText();


        Integer validResultResId = null;

        if (accountName == null || accountName.isEmpty()) {
            validResultResId = R.string.please_input_account;
        }else if (accountName.length() > 20){
            validResultResId = R.string.account_name_out_of_range;
        }else if (bankId <= 0){
            validResultResId = R.string.please_select_bank;
        }else if (accountNumber == null || accountNumber.isEmpty()){
            validResultResId = R.string.please_input_full_account;
        } else if (accountNumber.length() < 8){
            validResultResId = R.string.account_too_short;
        } else if (accountNumber.length() > 14){
            validResultResId = R.string.full_account_out_of_range;
        }
        else if (bankName.contains("700") && accountNumber.length() != 14){
            validResultResId = R.string.post_account_out_of_range;
        }


        if (validResultResId != null) {
            ToastHelper.show(AppUtils.getString(validResultResId));
            return;
        }

        // Built before the dialog opens, so the confirm button sends the values as they were when
        // save() ran.
        final SettleAccount account = new SettleAccount();
        account.id = accountId;
        account.bankId = bankId;
        account.bankAccount = accountNumber;
        account.bankAccountName = accountName;
        account.isDefault = defaultAccountRow.getSwitchValue();

        final MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
        dialog.setCancelText(AppUtils.getString(R.string.no));
        dialog.setConfirmText(AppUtils.getString(R.string.yes));
        // Not cancelable, so only the yes/no buttons close the dialog.
        dialog.setNotCancelable();
        dialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), AppUtils.getString(R.string.bank_submit_remind));
        dialog.show();
        dialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle drops rapid repeat confirms. The loading dialog opens before the
                // request, and every path closes it: a callback, the catch below, or
                // addBankAccount().
                if (ClickThrottle.allowSlowClick()){
                    final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
                    loadingDialog.showIfActivityAlive(getContext());
                    dialog.dismiss();

                    try {
                        ApiClient apiClient = new ApiClient();
                        // The flag from bind() chooses between creating a new online account and
                        // updating the account identified by accountId.
                        if (fromOnlineAccount){
                            apiClient.submitOnlineAccount(account, new ApiCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody response) {
                                    Activity previousActivity = ZalrirexApplication.getPreviousActivity();

                                    // When the previous screen is OnlineAccountActivity, the
                                    // still-open loading dialog is handed to addBankAccount(),
                                    // which refetches and navigates. Otherwise this screen simply
                                    // finishes.
                                    if (previousActivity != null && previousActivity.getClass() == OnlineAccountActivity.class){
                                        addBankAccount(getContext(), loadingDialog);
                                    }else {
                                        loadingDialog.dismiss();
                                        ToastHelper.show(AppUtils.getString(R.string.add_bank_account_success));
                                        ZalrirexApplication.finishActivity(getContext());
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    loadingDialog.dismiss();
                                    ToastHelper.showError(errorMessage);
                                }
                            });
                        }else{
                            apiClient.editAccount(account, new ApiCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody response) {
                                    loadingDialog.dismiss();
                                    ToastHelper.show(AppUtils.getString(R.string.edit_bank_account_success));
                                    ZalrirexApplication.finishActivity(getContext());
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    loadingDialog.dismiss();
                                    ToastHelper.showError(errorMessage);
                                }
                            });
                        }
                    }catch (Exception e){
                        loadingDialog.dismiss();
                        ToastHelper.showError(e.toString());
                    }
                }
            }
        });
    }

    /**
     * Without bank options it returns before attaching any listener, so the bank row and save
     * button stay inert. The whole body sits in a try that silently stops setup at the first
     * exception, leaving later steps undone.
     */
    public void bind(MemberBankAccounts memberBankAccounts, int index, boolean fromOnlineAccount){
        try {
            if (memberBankAccounts == null ||
                    memberBankAccounts.bankOptions == null || memberBankAccounts.bankOptions.isEmpty()){
                return;
            }

            this.fromOnlineAccount = fromOnlineAccount;

            ArrayList<KeyValuePair> bankOptions = new ArrayList<>();

            bankPicker = new BankSelectDialog(getContext(), R.style.FullHeightDialog);

            // Each option's key and value are copied into a fresh KeyValuePair list for the
            // picker.
            for (int i = 0; i < memberBankAccounts.bankOptions.size(); i++) {
                KeyValuePair keyValuePair = new KeyValuePair();

                keyValuePair.key = memberBankAccounts.bankOptions.get(i).key;
                keyValuePair.value = memberBankAccounts.bankOptions.get(i).value;

                bankOptions.add(keyValuePair);
            }

            bankPicker.setBanks(bankOptions);

            // The picker writes the shared bankId and bankName that save() validates and sends,
            // and darkens the row text to show the chosen bank.
            bankPicker.setListener(new BankSelectDialog.BankSelectListener() {
                @Override
                public void onBankSelected(SettleAccount bankAccount) {
                    try {
                        bankId = bankAccount.bankId;
                        bankName = bankAccount.bank;
                        bankRow.setTextColor(R.color.dark_black);
                        bankRow.setIconAndText(0, bankAccount.bank);
                    }catch (Exception ignored){}

                }
            });

            bankRow.setArrowListViewOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ClickThrottle.allowSlowClick()){
                            // The picker is reset after showing and then given the current bankId,
                            // so it reopens on the bank already chosen (0 when none).
                            bankPicker.showFromBottom(getContext());
                            bankPicker.reset();
                            bankPicker.selectBank(bankId);
                        }
                    }catch (Exception ignored){}
                }
            });

            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.allowSlowClick()){
                        save();
                    }
                }
            });

            // Prefilling is skipped when there are no accounts, the index is past the end, or a
            // new online account is being added; accountId then stays 0.
            if (memberBankAccounts.bankAccounts == null ||
                    index >= memberBankAccounts.bankAccounts.size() ||
                    fromOnlineAccount){
                return;
            }

            SettleAccount account = memberBankAccounts.getBankAccount(index);

            accountNameField.setText(account.bankAccountName);
            accountNumberField.setText(account.bankAccount);
            defaultAccountRow.setSwitchButtonValue(account.isDefault);


            // A prefilled number may contain "*". Clearing it on focus means the user retypes the
            // full number instead of save() sending the starred text.
            accountNumberField.setFocusListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // 帳號含 * 時清空
                    if (accountNumberField.getText().contains("*")) {
                        accountNumberField.setText("");
                    }
                }
            });

            // Keeping the stored id and bank means save() updates this same account unless the
            // picker changes the bank.
            accountId = account.id;
            bankId = account.bankId;
            bankName = account.bank;
            bankRow.setTextColor(R.color.deep_black);
            bankRow.setIconAndText(0, account.bank);
            bankPicker.selectBank(bankId);
        }catch (Exception ignored){
        }

    }

}
