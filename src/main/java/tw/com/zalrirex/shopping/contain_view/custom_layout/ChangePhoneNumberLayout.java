/*
 * Builds, in code, a white change-phone form: a field showing the current number masked, fields
 * for a new number and the login password, and a next-step button, plus a loading dialog for
 * submissions. The constructor creates the dialog, then lays out the form and a bottom bar. Each
 * edit to the phone or password field checks both values with PhoneValidator. It then switches the
 * button between an inactive background with no click listener and an active one whose listener
 * submits the values captured at that moment. setData fills the masked number, and dismissDialog
 * or detaching the view hides the dialog.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.account.ChangePhoneSubmitter;
import app.navigation.ClickThrottle;
import app.dialog.LoadingDialog;
import config.DisplayConfig;
import config.FormFieldConfig;
import app.order.view.FormFieldView;
import app.util2.AppUtils;
import app.util2.PhoneValidator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class ChangePhoneNumberLayout extends RelativeLayout {
    /**
     * Starts with the inactive background and no listener; PhoneTextWatcher is the only code that
     * sets or clears its click listener.
     */
    private RelativeLayout nextButton;
    private FormFieldView maskedPhoneField;
    private FormFieldView phoneField;
    private FormFieldView passwordField;
    /**
     * Created once in setupViews, shown by LoginClickListener, and hidden by dismissDialog or on
     * detach.
     */
    private LoadingDialog dialog;

    public ChangePhoneNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * buildForm runs before addBottomBar, so the form container is the first child and the bottom
     * bar is added after it.
     */
    private void setupViews() {
        setBackgroundColor(AppUtils.getColor(R.color.white));

        dialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);

        buildForm();
        addBottomBar();
    }

    private void addBottomBar() {
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin is 10% of the content height, rounded up; a height of 1,920 px gives
        // 192 px.
        int bottomBarHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 10);
        bottomBarParams.setMargins(0, 0, 0, bottomBarHeight);
        bottomBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Pins the bar to the bottom edge; together with the margin above, it sits one tenth of
        // the height above the bottom.
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout bottomBarLayout = new RelativeLayout(getContext());
        bottomBarLayout.setId(View.generateViewId());
        bottomBarLayout.setLayoutParams(bottomBarParams);
        this.addView(bottomBarLayout);

        // The bar holds only this container, with a 15 dp top margin; no views are added to it
        // here.
        RelativeLayout formLayout = createFormContainer();
        bottomBarLayout.addView(formLayout);
    }

    /**
     * White next-step text centred in its parent; buildForm adds it to nextButton once the button
     * is in the form.
     */
    private ZalrirexTextView createNextStepLabel() {
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        textView.setTextColor(AppUtils.getColor(R.color.white));
        textView.setText(AppUtils.getString(R.string.next_step));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        textView.setLayoutParams(labelParams);
        return textView;
    }

    private RelativeLayout createNextButton(int toBottomOf) {
        // Width matches the form fields: content width minus the side margin on both sides,
        // rounded up; for 1,080 px and a 48 px margin that is 984 px.
        int buttonWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                buttonWidth, AppUtils.getDimenPx(R.dimen.login_button_height));
        buttonParams.setMargins(0, AppUtils.dpToPx(30.0F), 0, 0);
        // Places the button 30 dp below the view whose id is toBottomOf.
        buttonParams.addRule(RelativeLayout.BELOW, toBottomOf);
        buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout buttonLayout = new RelativeLayout(getContext());
        buttonLayout.setId(View.generateViewId());
        buttonLayout.setBackgroundResource(R.drawable.design_border_unlogin);
        buttonLayout.setLayoutParams(buttonParams);
        return buttonLayout;
    }

    private RelativeLayout createFormContainer() {
        RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        formParams.setMargins(0, AppUtils.dpToPx(15.0F), 0, 0);

        RelativeLayout formLayout = new RelativeLayout(getContext());
        formLayout.setId(View.generateViewId());
        formLayout.setLayoutParams(formParams);
        return formLayout;
    }

    private RelativeLayout buildForm() {
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(0, AppUtils.dpToPx(20.0F), 0, 0);

        RelativeLayout container = new RelativeLayout(getContext());
        container.setId(View.generateViewId());
        container.setLayoutParams(containerParams);
        this.addView(container);

        // Every field uses the content width less twice the side margin, rounded up, for both its
        // width and its input width.
        FormFieldConfig config = new FormFieldConfig();
        config.inputType = InputType.ONLY_NUMBER;
        config.hintRes = R.string.new_phone;
        config.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - 2* AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        config.inputWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - 2* AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        config.showClearButton = true;

        // Gets a clear button but no text watcher, so its content never affects the next-step
        // button; setData fills it.
        maskedPhoneField = new FormFieldView(getContext(), config);
        container.addView(maskedPhoneField);

        FormFieldConfig configPhone = new FormFieldConfig();
        configPhone.inputType = config.inputType;
        configPhone.hintRes = config.hintRes;
        // Each belowId takes the id of the field built just before it, so the fields must be
        // created in this order.
        configPhone.belowId = maskedPhoneField.getId();
        configPhone.maxLength = 10;
        configPhone.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - 2* AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        configPhone.inputWidth =  AppUtils.ceilToInt(DisplayConfig.contentWidths.width - 2* AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        phoneField = new FormFieldView(getContext(), configPhone);
        // Phone and password each get their own watcher, and each watcher checks both fields, so
        // editing either one re-evaluates the button.
        phoneField.addTextWatcher(new PhoneTextWatcher());
        container.addView(phoneField);

        FormFieldConfig passwordConfig = new FormFieldConfig();
        passwordConfig.inputType = InputType.PASSWORD;
        passwordConfig.belowId = phoneField.getId();
        passwordConfig.hintRes = R.string.login_password;
        passwordConfig.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - 2* AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        passwordConfig.inputWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - 2* AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        passwordField = new FormFieldView(getContext(), passwordConfig);
        passwordField.addTextWatcher(new PhoneTextWatcher());
        container.addView(passwordField);

        // Anchored below the password field through its id, closing the vertical chain.
        nextButton = createNextButton(passwordField.getId());
        container.addView(nextButton);

        ZalrirexTextView nextStepLabel = createNextStepLabel();
        nextButton.addView(nextStepLabel);
        return container;
    }

    /**
     * Lets code outside this view hide the loading dialog that LoginClickListener shows.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Hides the dialog when the view leaves its window, so it is not left showing after the form
     * is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both values come from the fields rather than from s and are trimmed, so leading or
            // trailing spaces do not count. An exception skips the rest of the update.
            try {
                String phone = phoneField.getText().trim();
                String password = passwordField.getText().trim();
                if (PhoneValidator.isValidPhone(phone) && PhoneValidator.isValidPassword(password)) {
                    nextButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                    // A fresh listener replaces the old one on every valid edit, so a tap submits
                    // the latest valid pair.
                    nextButton.setOnClickListener(new LoginClickListener(phone, password));
                } else {
                    // Removing the listener makes taps do nothing until both values are valid
                    // again.
                    nextButton.setOnClickListener(null);
                    nextButton.setBackgroundResource(R.drawable.design_border_unlogin);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Holds the phone and password that were valid when it was attached; later edits replace the
     * listener instead of changing these values.
     */
    private class LoginClickListener implements OnClickListener {

        String phone;
        String password;

        private LoginClickListener(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        @Override
        public void onClick(View v) {
            try {
                // Runs only when ClickThrottle.allowSlowClick() returns true; otherwise the tap
                // does nothing. The dialog is shown before the request starts, and nothing here
                // dismisses it.
                if (ClickThrottle.allowSlowClick()) {
                    dialog.showIfActivityAlive(getContext());
                    new ChangePhoneSubmitter().changePhone(phone, password);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Prefixes seven asterisks to the given value, so "5678" becomes "*******5678"; a null
     * argument gives "*******null" through string concatenation.
     */
    public void setData(String phone) {
        String maskedPhone = "*******" + phone;
        maskedPhoneField.setText(maskedPhone);
    }
}
