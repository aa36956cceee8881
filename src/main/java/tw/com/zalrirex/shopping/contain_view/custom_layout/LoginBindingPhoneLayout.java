/*
 * Builds, in code, a white screen where the user enters a 10-digit phone number and submits it to
 * RegisterSubmitter under the 登入 verify type. init creates the child views in a fixed order,
 * because later views position themselves against the generated ids of earlier ones.
 * PhoneTextWatcher follows every edit and, at exactly 10 trimmed characters, turns the continue
 * button brown and attaches PhoneNextClickListener. That listener throttles taps and validates the
 * number before calling submitPhone. Public setters switch to a read-only binding mode, supply the
 * reminder text and cancel handler, and close the loading dialog through dismissLoading.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.account.RegisterSubmitter;
import app.dialog.LoadingDialog;
import app.navigation.ClickThrottle;
import app.order.view.FormFieldView;
import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.BindingCheckModel;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import config.DisplayConfig;
import config.FormFieldConfig;

public class LoginBindingPhoneLayout extends RelativeLayout {
    private RelativeLayout containerLayout;
    private RelativeLayout phoneContainer;
    private FormFieldView phoneInput;
    private ZalrirexTextView continueButton, validationRemind, cancelText,bindingRemind;
    private LoadingDialog loadingDialog;
    /**
     * Passed unchanged as the second argument of RegisterSubmitter.register in submitPhone. It
     * stays true unless setIsFromLogin changes it.
     */
    private boolean fromLogin = true;

    public LoginBindingPhoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * The call order is a precondition because each add method reads a field set by an earlier
     * one. phoneContainer goes into containerLayout, and validationRemind sits BELOW
     * phoneContainer. cancelText and continueButton anchor to validationRemind, and bindingRemind
     * sits BELOW continueButton. Moving a call earlier would dereference a null field.
     */
    private void init() {
        loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        setBackgroundColor(AppUtils.getColor(R.color.white));
        addContainer();
        addPhoneContainer();
        addPhoneInput();
        addValidationRemind();
        addCancelText();
        addContinueButton();
        addBindingRemind();
    }



    private void addContinueButton() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.getDimenPx(R.dimen.login_button_height));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Sits under the validation hint, so addValidationRemind must run before this method.
        layoutParams.addRule(RelativeLayout.BELOW,validationRemind.getId());
        layoutParams.topMargin =AppUtils.dpToPx(30);
        continueButton = new ZalrirexTextView(getContext());
        continueButton.setId(View.generateViewId());
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setLayoutParams(layoutParams);
        continueButton.setTextColor(AppUtils.getColor(R.color.white));
        continueButton.setText(AppUtils.getString(R.string.continue_text));
        continueButton.setBackgroundResource(R.drawable.design_border_unlogin);
        containerLayout.addView(continueButton);
    }


    private void addPhoneInput() {
        FormFieldConfig fieldConfig = new FormFieldConfig();
        fieldConfig.inputType = InputType.ONLY_NUMBER;
        fieldConfig.hintRes = R.string.login_phone;
        // Field and input width both equal the container width: content width minus the side
        // margin on each side, rounded up. For example, 1080 px of content with a 40 px margin
        // gives 1080 - 80 = 1000.
        fieldConfig.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        fieldConfig.inputWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides ) * 2));
        // The cap of 10 matches the exact length PhoneTextWatcher requires, so the button can only
        // be armed by a full-length entry.
        fieldConfig.maxLength = 10;
        fieldConfig.labelSizeRes = fieldConfig.textSizeRes = R.dimen.font_x_large;
        phoneInput = new FormFieldView(getContext(), fieldConfig);
        phoneInput.setId(View.generateViewId());
        phoneInput.addTextWatcher(new PhoneTextWatcher());
        phoneContainer.addView(phoneInput);
    }

    private void addPhoneContainer() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin =AppUtils.dpToPx(30);
        phoneContainer = new RelativeLayout(getContext());
        phoneContainer.setId(View.generateViewId());
        phoneContainer.setLayoutParams(layoutParams);
        containerLayout.addView(phoneContainer);
    }

    private void addContainer(){
        LayoutParams layoutParams = new LayoutParams(
                DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerLayout = new RelativeLayout(getContext());
        containerLayout.setLayoutParams(layoutParams);
        containerLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        addView(containerLayout);
    }
    private void addBindingRemind() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored BELOW continueButton, so it must be created after addContinueButton. Its text
        // stays empty until setBindingRemind is called.
        layoutParams.addRule(RelativeLayout.BELOW, continueButton.getId());
        layoutParams.topMargin =AppUtils.dpToPx(30);
        bindingRemind = new ZalrirexTextView(getContext());
        bindingRemind.setTextColor(AppUtils.getColor(R.color.text_cancel_gray));
        bindingRemind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        bindingRemind.setLineSpacing(0, 1.2f);
        bindingRemind.setLayoutParams(layoutParams);
        containerLayout.addView(bindingRemind);
    }

    private void addCancelText() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALIGN_TOP on validationRemind plus ALIGN_PARENT_RIGHT puts the cancel link on the same
        // row as the hint, at the container's right edge.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP,validationRemind.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelText = new ZalrirexTextView(getContext());
        cancelText.setId(View.generateViewId());
        cancelText.setText(AppUtils.getString(R.string.login_phone_remind_for_validation_cancel));
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        cancelText.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is switched back on right after.
        cancelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cancelText.getPaint().setAntiAlias(true);
        cancelText.setLayoutParams(layoutParams);
        containerLayout.addView(cancelText);
    }


    private void addValidationRemind() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, phoneContainer.getId());
        layoutParams.topMargin =AppUtils.dpToPx(10);
        validationRemind = new ZalrirexTextView(getContext());
        validationRemind.setId(View.generateViewId());
        validationRemind.setText(AppUtils.getString(R.string.login_phone_remind_for_validation));
        validationRemind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        validationRemind.setTextColor(AppUtils.getColor(R.color.text_cancel_gray));
        validationRemind.setLayoutParams(layoutParams);
        containerLayout.addView(validationRemind);
    }

    /**
     * Attached only while the input holds 10 characters, but it still runs PhoneValidator. A
     * 10-character entry that PhoneValidator rejects gets the input_phone_error toast instead of a
     * submit, and taps the throttle refuses do nothing.
     */
    private class PhoneNextClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                if (PhoneValidator.isValidPhone(phoneInput.getText())) {
                    submitPhone();
                } else {
                    ToastHelper.show(AppUtils.getString(R.string.input_phone_error));
                }
            }
        }
    }

    /**
     * The dialog is shown only if it is not already up, so a repeat call does not show it twice.
     * Nothing in this class closes it except dismissLoading. The request always uses the 登入 type
     * with the current fromLogin value.
     */
    public void submitPhone() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        new RegisterSubmitter().register(phoneInput.getText(), fromLogin, LoginVerifyTypeEnum.登入);
    }

    public void clearPhoneInput() {
        phoneInput.setText("");
        phoneInput.getEditText().requestFocus();
        AppUtils.showKeyboardDelayed(phoneInput.getEditText());
    }

    // Enables the continue button only once a full 10-digit number is entered
    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // The trimmed length must be exactly 10. For example, 9 digits or an empty field
                // take the else branch, which restores the grey background and removes the
                // listener so taps do nothing.
                if (phoneInput.getText().trim().length() == 10) {
                    continueButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                    continueButton.setOnClickListener(new PhoneNextClickListener());
                } else {
                    continueButton.setBackgroundResource(R.drawable.design_border_unlogin);
                    continueButton.setOnClickListener(null);
                }
            } catch (Exception e) {
            }
        }
    }

    public void dismissLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Makes the screen read-only for a number that is already bound. It hides the hint and cancel
     * link, shows the masked number, blocks editing and clearing, and relabels the button.
     */
    public void setBindingMode(BindingCheckModel bindingCheckModel) {
        validationRemind.setVisibility(GONE);
        cancelText.setVisibility(GONE);
        // The number is shown as seven asterisks followed by serialNumber as received.
        phoneInput.setText("*******" + bindingCheckModel.serialNumber);
        phoneInput.getEditText().setFocusable(false);
        phoneInput.getEditText().setEnabled(false);
        phoneInput.getClearImageView().setVisibility(GONE);
        continueButton.setText(AppUtils.getString(R.string.phone_binding_already));
        continueButton.setTextColor(AppUtils.getColor(R.color.white));
        continueButton.setBackgroundResource(R.drawable.design_border_unlogin);
        // The listener is cleared after setText, so the button stays inert even if the new text
        // reaches a watcher. For example, a 3-character serialNumber makes a 10-character text
        // that PhoneTextWatcher would otherwise arm.
        continueButton.setOnClickListener(null);
    }

    public void setBindingRemind(boolean isFbLogin) {
        if(isFbLogin){
            bindingRemind.setText(AppUtils.getString(R.string.fb_login_phone_binding_remind));
        }else {
            bindingRemind.setText(AppUtils.getString(R.string.login_phone_binding_remind));
        }
    }

    public void setIsFromLogin(boolean isFromHome) {
        fromLogin = isFromHome;
    }

    /**
     * cancelText has no handler of its own; the one passed here runs on tap, and null removes it.
     */
    public void setValidationCancelOnClickListener(OnClickListener onClickListener) {
          cancelText.setOnClickListener(onClickListener);
    }
}
