/*
 * Builds a password-setting screen: a centered white container holding a new-password field, a
 * confirmation field below it, a submit button and an initially hidden reminder line. Both fields
 * share one kind of text watcher, which sets passwordValid and recolors the button once each
 * trimmed entry has at least six characters. The button does nothing until setSmsVerify or
 * setResetVerify installs a ConfirmClickListener. On a tap with passwordValid set, that listener
 * requires validatePasswords to return an empty string, then shows the loading dialog and hands
 * the password to one of three submitters chosen by the verify type.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.account.ForgetSetPasswordSubmitter;
import app.account.PhoneSetPasswordSubmitter;
import app.account.ResetPasswordSubmitter;
import config.DisplayConfig;
import config.FormFieldConfig;
import app.dialog.LoadingDialog;
import app.order.view.FormFieldView;
import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ResetPasswordVerify;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class PasswordSettingLayout extends RelativeLayout {
    private FormFieldView confirmPasswordInput;
    private FormFieldView resetPasswordInput;
    private RelativeLayout inputContainer;
    private ZalrirexTextView remindText;
    private ZalrirexTextView confirmButton;
    private LoadingDialog loadingDialog;
    /**
     * Set only by PasswordTextWatcher and read by ConfirmClickListener, so a tap while either
     * trimmed field is under six characters is ignored without any message.
     */
    private boolean passwordValid;

    public PasswordSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * Order matters: the container must exist before the other views are added to it, the reset
     * field must exist before the confirm field reads its id for belowId, the button is anchored
     * below the confirm field's id, and the reminder text below the button's id.
     */
    private void setupViews() {
        loadingDialog = new LoadingDialog(getContext(),R.style.FullHeightDialog);
        setBackgroundColor(AppUtils.getColor(R.color.white));
        addInputContainer();
        addResetPasswordInput();
        addConfirmPasswordInput();
        addConfirmButton();
        addRemindText();
    }

    private void addConfirmButton() {
        confirmButton = new ZalrirexTextView(getContext());
        // A generated id lets addRemindText anchor the reminder text BELOW this button.
        confirmButton.setId(View.generateViewId());
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(AppUtils.getColor(R.color.white));
        confirmButton.setText(AppUtils.getString(R.string.success));
        // Starts with the inactive background; PasswordTextWatcher swaps between this and the
        // brown drawable as the input changes.
        confirmButton.setBackgroundResource(R.drawable.design_border_unlogin);
        LayoutParams confirmButtonParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.login_button_height));
        confirmButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmButtonParams.addRule(RelativeLayout.BELOW,confirmPasswordInput.getId());
        confirmButtonParams.topMargin = AppUtils.dpToPx(30);
        confirmButton.setLayoutParams(confirmButtonParams);
        inputContainer.addView(confirmButton);
    }

    private void addConfirmPasswordInput() {
        FormFieldConfig config = new FormFieldConfig();
        config.inputType = InputType.PASSWORD;
        config.hintRes = R.string.new_password_for_confirm;
        // Stacks this field under the new-password field, so addResetPasswordInput has to run
        // first.
        config.belowId = resetPasswordInput.getId();
        config.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        config.inputWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        // Together with the six-character check in PasswordTextWatcher, the button only turns
        // active for trimmed entries of 6 to 20 characters.
        config.maxLength = 20;
        config.hintSizeRes = config.textSizeRes = R.dimen.font_x_large;
        confirmPasswordInput = new FormFieldView(getContext(),config);
        confirmPasswordInput.setId(View.generateViewId());
        // Each field gets its own watcher instance, but every instance reads both fields, so
        // typing in either one re-evaluates the pair.
        confirmPasswordInput.addTextWatcher(new PasswordTextWatcher());
        inputContainer.addView(confirmPasswordInput);
    }

    private void addResetPasswordInput() {
        FormFieldConfig config = new FormFieldConfig();
        config.inputType = InputType.PASSWORD;
        config.hintRes = R.string.new_password_for_reset;
        config.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        config.inputWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        config.maxLength = 20;
        config.hintSizeRes = config.textSizeRes = R.dimen.font_x_large;
        resetPasswordInput = new FormFieldView(getContext(),config);
        resetPasswordInput.setId(View.generateViewId());
        resetPasswordInput.addTextWatcher(new PasswordTextWatcher());
        inputContainer.addView(resetPasswordInput);
    }

    private void addInputContainer() {
        inputContainer = new RelativeLayout(getContext());
        inputContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Width is the content width minus both side margins; the container is centered
        // horizontally and pushed 30dp from the top.
        LayoutParams containerParams = new LayoutParams(DisplayConfig.contentWidths.width
                - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double),ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.setMargins(0,AppUtils.dpToPx(30),0,0);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inputContainer.setLayoutParams(containerParams);
        addView(inputContainer);
    }

    /**
     * Only afterTextChanged acts, and it re-reads both fields each time instead of using the
     * edited text it is given.
     */
    private class PasswordTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String resetPassword = resetPasswordInput.getText().trim();
                String confirmPassword = confirmPasswordInput.getText().trim();
                // Both trimmed lengths must reach six: with "abc12" and "abc123" the first has
                // length 5, so passwordValid stays false and the button keeps the inactive
                // drawable.
                if(resetPassword.length() >= 6 && confirmPassword.length() >= 6){
                    passwordValid = true;
                    confirmButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                }else{
                    passwordValid = false;
                    confirmButton.setBackgroundResource(R.drawable.design_border_unlogin);
                }
            }catch (Exception e){}
        }
    }
    private void addRemindText(){
        remindText = new ZalrirexTextView(getContext());
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        remindText.setGravity(Gravity.CENTER);
        remindText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // Hidden until setRemindData receives a non-empty string.
        remindText.setVisibility(View.GONE);
        LayoutParams confirmButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        confirmButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmButtonParams.addRule(RelativeLayout.BELOW,confirmButton.getId());
        confirmButtonParams.topMargin = AppUtils.dpToPx(17);
        remindText.setLayoutParams(confirmButtonParams);
        inputContainer.addView(remindText);
    }

    /**
     * Holds either an SMS verification or a reset verification, depending on which constructor
     * ran, and the other field stays null. The 註冊 and 登入 branches read smsVerify, the 忘記密碼 branch
     * writes into resetVerify, and any other verifyType makes the tap do nothing.
     */
    private class ConfirmClickListener implements OnClickListener{
        public VerifySmsCodeDto smsVerify;
        public ResetPasswordVerify resetVerify;
        public LoginVerifyTypeEnum verifyType;
        public ConfirmClickListener(VerifySmsCodeDto smsVerify, LoginVerifyTypeEnum verifyType) {
            this.smsVerify = smsVerify;
            this.verifyType = verifyType;
        }
        public ConfirmClickListener(ResetPasswordVerify resetVerify, LoginVerifyTypeEnum verifyType) {
            this.resetVerify = resetVerify;
            this.verifyType = verifyType;
        }
        @Override
        public void onClick(View view) {
            // passwordValid reflects trimmed lengths, while validatePasswords and the submitters
            // use the untrimmed text: "abc123" against "abc123 " passes this gate but fails the
            // equality check, so the mismatch toast appears.
            if(passwordValid){
                String validateMessage = validatePasswords();
                if(validateMessage != null && validateMessage.isEmpty() == false){
                    ToastHelper.show(validateMessage);
                }else{
                    if(verifyType == LoginVerifyTypeEnum.註冊){
                        // The dialog is shown only when it is not already visible, so repeated
                        // taps do not stack it; dismissDialog is the only method in this class
                        // that hides it.
                        if(loadingDialog != null && loadingDialog.isShowing() == false){
                            loadingDialog.show();
                        }
                        ForgetSetPasswordSubmitter submitter = new ForgetSetPasswordSubmitter();
                        submitter.setPassword(smsVerify.phone,smsVerify.key,resetPasswordInput.getText(),verifyType);
                    }else if(verifyType == LoginVerifyTypeEnum.登入){
                        if(loadingDialog != null && loadingDialog.isShowing() == false){
                            loadingDialog.show();
                        }
                        PhoneSetPasswordSubmitter submitter = new PhoneSetPasswordSubmitter();
                        submitter.setPassword(smsVerify.phone,smsVerify.key,resetPasswordInput.getText(),verifyType);
                    }else if(verifyType == LoginVerifyTypeEnum.忘記密碼){
                        if(loadingDialog != null && loadingDialog.isShowing() == false){
                            loadingDialog.show();
                        }
                        // The new password is written onto the same ResetPasswordVerify object
                        // given to setResetVerify before that object goes to the submitter.
                        resetVerify.password = resetPasswordInput.getText();
                        ResetPasswordSubmitter submitter = new ResetPasswordSubmitter();
                        submitter.resetPassword(resetVerify,verifyType);
                    }
                }
            }
        }
    }
    /**
     * Returns the message for the first failing rule, checking equality before
     * PhoneValidator.isValidPassword; an empty string means both checks passed.
     */
    private String validatePasswords(){
        String pass = resetPasswordInput.getText();
        String confirmPass = confirmPasswordInput.getText();
        if(pass.equals(confirmPass) == false){
            return AppUtils.getString(R.string.password_must_be_same);
        }
        if(!PhoneValidator.isValidPassword(pass)){
            return AppUtils.getString(R.string.password_rule_fail);
        }
        return "";
    }
    public void dismissDialog(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }
    /**
     * Installs the click handler only when key, serialNo and phone are all non-null and non-empty.
     * Otherwise a toast is shown and the button keeps whatever listener it had, which is none
     * unless an earlier call set one.
     */
    public void setResetVerify(ResetPasswordVerify resetVerify, LoginVerifyTypeEnum verifyType){
        if(resetVerify != null
                && (resetVerify.key != null && resetVerify.key.isEmpty() == false)
                && (resetVerify.serialNo != null && resetVerify.serialNo.isEmpty() == false)
                && (resetVerify.phone != null && resetVerify.phone.isEmpty() == false)){
            confirmButton.setOnClickListener(new ConfirmClickListener(resetVerify,verifyType));
        }else{
            ToastHelper.show(AppUtils.getString(R.string.password_reset_error));
        }
    }
    /**
     * Works like setResetVerify for the SMS path but requires only key and phone to be non-empty;
     * a later successful call replaces the button's listener.
     */
    public void setSmsVerify(VerifySmsCodeDto smsVerify, LoginVerifyTypeEnum verifyType){
        if(smsVerify != null
                && (smsVerify.key != null && smsVerify.key.isEmpty() == false)
                && (smsVerify.phone != null && smsVerify.phone.isEmpty() == false)){
            confirmButton.setOnClickListener(new ConfirmClickListener(smsVerify,verifyType));
        }else{
            ToastHelper.show(AppUtils.getString(R.string.password_reset_error));
        }
    }
    public void setRemindData(String remind){
        // A null or empty string changes nothing, so text shown by an earlier call stays visible.
        if(remind != null && remind.isEmpty() == false){
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(remind);
        }
    }

}
