/*
 * A forgot-password screen built in code: an account field with a clear icon and a divider, plus a
 * continue button. Each edit re-checks the text against email and phone formats and against the
 * masked form of the stored login email and phone, and switches the button background to match. On
 * continue, the account is sent to the server, with masked text first swapped back to the stored
 * raw value. The response decides between opening an email page, a user-name check or SMS
 * verification. Stored login data loads asynchronously and posts to a handler that re-checks the
 * current text.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callback.ApiCallback;

import app.account.ForgetPasswordSubmitter;

import app.dialog.LoadingDialog;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ForgetPasswordDto;
import tw.com.zalrirex.shopping.api.model.ForgetpwDto;
import tw.com.zalrirex.shopping.api.model.LoginDataStore;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginType;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import config.DisplayConfig;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

public class ForgetPasswordLayout extends RelativeLayout {

    // ===== 控制 =====
    private RelativeLayout container;

    // ===== Input =====
    private RelativeLayout innerLayout;
    private ZalrirexEditText inputField;

    // ===== Clear =====
    private ZalrirexImageView clearButton;

    // ===== Divider =====
    private RelativeLayout dividerLine;

    // ===== Continue =====
    private ZalrirexTextView continueButton;

    // ===== Data =====
    private String smsKey;
    /**
     * Set together with smsKey only in the SMS branch of the request callback, then read by
     * startSmsVerification.
     */
    private String verifyPhone;
    //是否從首頁進來的
    private boolean fromHome = false;
    /**
     * Stay null until the stored login data arrives, and stay null if it fails to load; while
     * null, only the plain format checks can enable the button.
     */
    private String email ;
    private String phone ;

    /**
     * The no-argument Handler binds to the constructing thread's looper. A message with what 0
     * re-runs updateButtonState on the current text, so a masked value already in the field is
     * recognized once email and phone have loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 ) {
                String text = inputField.getText().toString().trim();
                updateButtonState(text);
            }
        }
    };

    // ================= Constructor =================
    public ForgetPasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument constructor is the only one, so the whole tree is built when the view
        // is inflated.
        initViews();
    }

    /**
     * Checks run in order, and any match returns early with the brown background. Nonempty text
     * that matches nothing shows the clear icon but falls through to the unlogin background. Empty
     * text hides the icon and also falls through.
     */
    private void updateButtonState(String text) {
        if (!text.isEmpty()) {

            clearButton.setVisibility(View.VISIBLE);

            // email 格式
            if (PhoneValidator.isValidEmail(text)) {
                continueButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                return;
            }

            // 已儲存 email 的遮罩
            if (email != null && !email.isEmpty() && AppUtils.maskEmail(email).equals(text)) {
                continueButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                return;
            }

            // 手機格式
            if(PhoneValidator.isValidPhone(text)){
                continueButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                return;
            }

            // 已儲存手機的遮罩
            if (phone != null && !phone.isEmpty() && AppUtils.maskPhoneNumber(phone).equals(text)) {
                continueButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                return;
            }


        } else {
            clearButton.setVisibility(View.GONE);
            // 空字串
        }
        continueButton.setBackgroundResource(R.drawable.design_border_unlogin);
    }

    /**
     * 建立畫面並載入已儲存的登入資料
     */
    private void initViews() {

        this.setBackgroundColor(AppUtils.getColor(R.color.white));

        // The order is required: container must exist before innerLayout is added, inputField's id
        // must exist before the divider is placed below it, and innerLayout's id before the
        // continue button. The text watcher also touches clearButton and continueButton, so no
        // text may be set until both are built.
        setupOuterLayout();
        setupInnerLayout();
        setupEditText();
        setupClearButton();
        setupDivider();
        setupContinueButton();
        // onError leaves email and phone null.
        PreferenceStore.Companion.getLoginDataStore(new ApiCallback<LoginDataStore>() {
            @Override
            public void onSuccess(LoginDataStore body) {
                email = body.email;
                phone = body.phone;

                // what 0 is the only code the handler acts on.
                Message msg = new Message();
                msg.what = 0; // 消息标识
                ForgetPasswordLayout.this.handler.sendMessage(msg);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    // ================= UI Builder =================
    private void setupInnerLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // innerLayout has no position rule, so it sits at the top of container, 30dp down.
        lp.topMargin = AppUtils.dpToPx(30.0F);

        innerLayout = new RelativeLayout(getContext());
        innerLayout.setId(View.generateViewId());
        innerLayout.setLayoutParams(lp);

        container.addView(innerLayout);
    }

    private void setupEditText() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputField = new ZalrirexEditText(getContext());
        inputField.setId(View.generateViewId());
        inputField.setHint(AppUtils.getString(R.string.email_phone));
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_x_large));
        inputField.setBackgroundColor(AppUtils.getColor(R.color.white));
        inputField.setHintTextColor(AppUtils.getColor(R.color.gray));
        inputField.setSingleLine(true);
        inputField.setLayoutParams(lp);
        // Caps the account at 50 characters.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        inputField.addTextChangedListener(new InputTextWatcher());
        innerLayout.addView(inputField);
    }

    private void setupDivider() {
        LayoutParams line = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        // Only the divider is placed below inputField. The clear button has no such rule and
        // overlaps the field.
        line.addRule(RelativeLayout.BELOW, inputField.getId());

        dividerLine = new RelativeLayout(getContext());
        dividerLine.setId(View.generateViewId());
        dividerLine.setLayoutParams(line);
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        innerLayout.addView(dividerLine);
    }

    private void setupClearButton() {
        clearButton = new ZalrirexImageView(getContext());
        clearButton.setScaleType(ImageView.ScaleType.FIT_XY);
        clearButton.setBackgroundResource(R.drawable.ic_search_clear);
        clearButton.setVisibility(View.GONE);


        LayoutParams clearLp = new LayoutParams(
                AppUtils.dpToPx(16.0F),
                AppUtils.dpToPx(16.0F)
        );
        // Centred vertically in innerLayout, whose height includes the divider, and aligned to the
        // right end of the field.
        clearLp.addRule(ALIGN_PARENT_RIGHT);
        clearLp.addRule(CENTER_VERTICAL);
        clearButton.setLayoutParams(clearLp);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing triggers the watcher, which hides this icon and resets the button
                // background.
                inputField.setText("");
            }
        });
        innerLayout.addView(clearButton);
    }

    private void setupOuterLayout() {
        // Width is the content width minus both side margins, for example 1080 - 2 × 48 = 984 px,
        // centred in this layout.
        LayoutParams lp = new LayoutParams(
                DisplayConfig.contentWidths.width -
                        AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2,
                LayoutParams.MATCH_PARENT
        );
        lp.addRule(CENTER_HORIZONTAL);

        container = new RelativeLayout(getContext());
        container.setLayoutParams(lp);
        container.setBackgroundColor(AppUtils.getColor(R.color.white));

        addView(container);
    }

    // ================= Continue =================
    private class ContinueClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks that ClickThrottle.allowSlowClick rejects are ignored.
            if (ClickThrottle.allowSlowClick()) {
                String text = inputField.getText().toString().trim();

                // Email
                if (!text.isEmpty() && (PhoneValidator.isValidEmail(text) || (email != null && !email.isEmpty() && AppUtils.maskEmail(email).equals(text)))) {
                    // If the text equals the masked stored email, the stored raw email is sent;
                    // otherwise the typed text is sent.
                    String name = email != null && !email.isEmpty() && AppUtils.maskEmail(email).equals(text) ? email : text;
                    sendForgetPasswordRequest(name, LoginType.Email);
                }
                // Phone
                else if (!text.isEmpty() && (PhoneValidator.isValidPhone(text) || (phone != null && !phone.isEmpty() && AppUtils.maskPhoneNumber(phone).equals(text)))) {
                    //電話 跟 電話mask 都要都處理，才知道去對應的key
                    String name = phone != null && !phone.isEmpty() && AppUtils.maskPhoneNumber(phone).equals(text) ? phone : text;
                    sendForgetPasswordRequest(name, LoginType.Phone);
                } else {
                    // Text that is neither a valid account nor a stored mask shows a toast and
                    // sends nothing.
                    ToastHelper.show(AppUtils.getString(R.string.check_account));
                }
            }
        }
    }

    // ================= Request =================
    private void sendForgetPasswordRequest(String text, LoginType type) {

        ForgetpwDto dto = new ForgetpwDto();
        // Only the account is sent; type is used locally to pick which value to remember.
        dto.account = text;

        // The dialog is shown before the request and dismissed in every callback branch.
        LoadingDialog dialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        dialog.showIfActivityAlive(getContext());

        new ForgetPasswordSubmitter().sendForgetpw(dto, new ApiCallback<ForgetPasswordDto>() {

            @Override
            public void onSuccess(ForgetPasswordDto body) {
                try {
                    if (type == LoginType.Email) {
                        // Saved before navigation, so the sent account is remembered even when the
                        // next page is a verification step.
                        PreferenceStore.Companion.saveLoginEmailMemory(text);
                    } else if (type == LoginType.Phone) {
                        PreferenceStore.Companion.saveLoginPhoneMemory(text);
                    }

                    dialog.dismiss();

                    // needVerify false goes to the email page. needVerify with needVerifyName goes
                    // to the user-name page. Any other case goes to SMS verification.
                    if (!body.needVerify) {
                        // The current activity is finished before the next page opens with the
                        // account text.
                        ZalrirexApplication.finishActivity(getContext());
                        new Navigator().openPageWithText(
                                getContext(),
                                PageType.FORGET_PASSWORD_EMAIL,
                                text
                        );
                    } else if (body.needVerifyName) {
                        // fromHome is copied onto the response body passed to the user-name page.
                        body.isFromHome = fromHome;
                        new Navigator().openLoginUserName(getContext(), text, body);
                    } else {
                        // Both values must be stored before startSmsVerification, which reads them
                        // from the fields.
                        smsKey = body.key;
                        verifyPhone = text;
                        startSmsVerification();
                    }
                } catch (Exception e) {
                    // Any exception in the success path dismisses the dialog and shows a
                    // system-error toast. Failures inside this handler are swallowed.
                    try {
                        dialog.dismiss();
                        ToastHelper.show(AppUtils.getString(R.string.system_error));
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onError(String err) {
                try {
                    ToastHelper.showError(err);
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        });
    }

    private void setupContinueButton() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.getDimenPx(R.dimen.login_button_height)
        );

        // 在 innerLayout 底下
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Placed in container below innerLayout with a 30dp gap, so innerLayout must already have
        // its id.
        params.addRule(RelativeLayout.BELOW, innerLayout.getId());
        params.topMargin = AppUtils.dpToPx(30.0F);

        continueButton = new ZalrirexTextView(getContext());
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setLayoutParams(params);
        continueButton.setTextColor(AppUtils.getColor(R.color.white));
        continueButton.setText(AppUtils.getString(R.string.continue_text));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        // Starts in the unlogin look until updateButtonState sees a matching account.
        continueButton.setBackgroundResource(R.drawable.design_border_unlogin);
        continueButton.setOnClickListener(new ForgetPasswordLayout.ContinueClickListener());

        container.addView(continueButton);
    }


    public void startSmsVerification() {
        // Returns without navigating when either value is empty.
        if (smsKey.isEmpty() || verifyPhone.isEmpty()) return;
        ZalrirexApplication.finishActivity(getContext());
        VerifySmsCodeDto body = new VerifySmsCodeDto();
        body.key = smsKey;
        body.phone = verifyPhone;
        body.isFromHome = fromHome;
        // Carries the key, phone and fromHome flag, with the verify type LoginVerifyTypeEnum.忘記密碼.
        new Navigator().openPageWithSmsVerify(
                getContext(),
                PageType.LOGIN_CERTIFIED,
                body,
                LoginVerifyTypeEnum.忘記密碼
        );
    }

    /**
     * null is ignored. Any other string, not only an email, is placed in the field, which runs the
     * watcher, and the cursor moves to the end.
     */
    public void setEmail(String email) {
        if ((email) == null) return;
        inputField.setText(email);
        inputField.setSelection(inputField.getText().length());
    }

    /**
     * Must be set before continue is pressed, because fromHome is only read when a response
     * arrives.
     */
    public void setIsFromHome(boolean isFromHome) {
        this.fromHome = isFromHome;
    }

    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the field rather than the Editable argument, and trims the text the same way
            // the click handler does, so both agree on what counts as a match.
            String text = inputField.getText().toString().trim();
            updateButtonState(text);
        }
    }
}
