/*
 * Builds the login screen in code: an account field and a password field, a login button whose
 * border shows whether both are filled, a forgot-password link, a Facebook sign-in button and a
 * bottom row of agreement links. Stored login data is requested during construction and reaches
 * the account field through messageHandler as message 0. A login tap checks the typed text and
 * passes it to AppUtils.unmaskLoginData. The result comes back to messageHandler as message 1,
 * which picks the account, shows the loading dialog and submits the login. The host must call
 * setLoadingDialog before any login or Facebook tap, and may set the origin flags that decide the
 * current page after a successful login.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.LoginSubmitter;

import callback.ApiCallback;

import com.facebook.login.LoginManager;

import config.DisplayConfig;
import config.FormFieldConfig;
import state.ScreenInfo;

import app.dialog.LoadingDialog;

import java.util.Arrays;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.api.model.LoginDataStore;
import tw.com.zalrirex.shopping.api.model.LoginDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.PhoneValidator;
import app.util2.PreferenceStore;
import app.util2.Preferences;
import app.util2.ToastHelper;

import app.order.view.FacebookLoginButton;
import app.order.view.FormFieldView;

public class LoginLayout extends RelativeLayout {
    private FormFieldView emailField;
    private FormFieldView passwordField;
    private RelativeLayout loginButtonLayout;
    /**
     * Read in init before any view is built, because every full-width control derives its width
     * from screen.width.
     */
    protected ScreenInfo screen;
    /**
     * Set to true when the forgot-password link is tapped and not reset anywhere in this class; it
     * is public so the host can read it.
     */
    public boolean forgetPasswordClicked = false;
    /**
     * Supplied through setLoadingDialog and used without a null check by the login and Facebook
     * paths, so it must be set before either can be tapped; only onDetachedFromWindow allows null.
     */
    private LoadingDialog loadingDialog;
    /**
     * After a successful login this flag is checked before fromMember, so if both are true the
     * current page becomes the shopping cart.
     */
    private boolean fromShoppingCart = false;
    private boolean fromMember = false;

    /**
     * Runs on the looper of the thread that constructs this view, so results from the stored-data
     * and unmask callbacks are handled there whatever thread delivered them. Message 0 fills in a
     * saved account and message 1 carries the unmasked account for a login attempt. Both read a
     * LoginDataStore parcelable stored under the key loginDataStore.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                Bundle data = msg.getData();
                LoginDataStore loginDataStore = data.getParcelable("loginDataStore");

                String safeEmail = loginDataStore.email;
                String safePhone = loginDataStore.phone;

                // A stored email is preferred, and the phone is shown only when the email is
                // empty; when both are empty nothing changes. The field gets the masked form, and
                // focus moves to the password field.
                if (!safeEmail.isEmpty()) {
                    emailField.setText(AppUtils.maskEmail(safeEmail));
                    passwordField.focusInput();
                } else if (!safePhone.isEmpty()) {
                    emailField.setText(AppUtils.maskPhoneNumber(safePhone));
                    passwordField.focusInput();
                }

            } else if (msg.what == 1) {
                Bundle data = msg.getData();
                LoginDataStore loginDataStore = data.getParcelable("loginDataStore");

                String emailInput = loginDataStore.email;
                String phoneInput = loginDataStore.phone;
                // This is the text currently in the account field, which can be the masked value
                // placed there by message 0. It is used only when it passes the email or phone
                // check.
                String emailFieldInput = emailField.getText().trim();
                // Trimmed, so leading or trailing spaces in the password are not sent.
                String passwordFieldInput = passwordField.getText().trim();

                boolean isAccountValid = false;
                String account = "";

                // A valid stored phone wins over a valid stored email, which wins over the typed account
                if (emailFieldInput != null && !emailFieldInput.isEmpty() && PhoneValidator.isValidEmail(emailFieldInput) || emailFieldInput != null && !emailFieldInput.isEmpty() && PhoneValidator.isValidPhone(emailFieldInput)) {
                    isAccountValid = true;
                    account = emailFieldInput;
                }

                if (emailInput != null && !emailInput.isEmpty() && PhoneValidator.isValidEmail(emailInput)) {
                    isAccountValid = true;
                    account = emailInput;
                }

                if (phoneInput != null && !phoneInput.isEmpty() && PhoneValidator.isValidPhone(phoneInput)) {
                    isAccountValid = true;
                    account = phoneInput;
                }

                // Stops before any dialog or request when none of the three candidates passes
                // validation.
                if (!isAccountValid) {
                    ToastHelper.show(AppUtils.getString(R.string.account_type_invalid));
                    return;
                }

                loadingDialog.showIfActivityAlive(getContext());

                // A final copy of account is needed because the anonymous callback cannot capture
                // a variable that is reassigned above.
                String finalAccount = account;
                new LoginSubmitter().loginWithCallback(account, passwordFieldInput, new ApiCallback<LoginDto>() {
                    @Override
                    public void onSuccess(LoginDto loginDto) {
                        try {
                            // Dismissed first so the dialog does not stay up if a later step
                            // throws, because any exception in this callback is swallowed.
                            loadingDialog.dismiss();

                            if (fromShoppingCart) {
                                DisplayConfig.currentPage = PageType.SHOPPING_CART.getValue();
                            } else if (fromMember) {
                                DisplayConfig.currentPage = PageType.MEMBER_CENTER.getValue();
                            }

                            // Saves the account in the email slot or the phone slot by its format.
                            // Anything that is not a valid email, including a valid phone, goes to
                            // the phone slot.
                            if (PhoneValidator.isValidEmail(finalAccount)) {
                                PreferenceStore.Companion.saveLoginEmailMemory(finalAccount);
                            } else {
                                PreferenceStore.Companion.saveLoginPhoneMemory(finalAccount);
                            }

                            // Runs before the binding branch, so it happens whether or not binding
                            // is needed.
                            AppUtils.onLoginSuccess(loginDto);

                            // When the response needs binding, the mandatory flag is saved under
                            // PRF_V1_PHONE_BINDING, the binding page opens and no activity is
                            // finished here. Otherwise every LoginActivity and this view's own
                            // activity are finished.
                            if (loginDto.needBinding) {
                                boolean mandatoryBinding = loginDto.mandatoryBinding;
                                Preferences.setBoolean("PRF_V1_PHONE_BINDING", mandatoryBinding);

                                Navigator goPhoneBinding = new Navigator();
                                goPhoneBinding.openPage(getContext(), PageType.LOGIN_PHONE_BINDING);
                            } else {
                                ZalrirexApplication.finishActivitiesOf(LoginActivity.class);
                                ZalrirexApplication.finishActivity(getContext());
                            }

                        } catch (Exception ignored) {}
                    }

                    @Override
                    public void onError(String errorMsg) {
                        try {
                            // The error is shown and the dialog is dismissed, while the typed
                            // fields stay as they were so the user can try again.
                            ToastHelper.showError(errorMsg);
                            loadingDialog.dismiss();
                        } catch (Exception ignored) {}
                    }
                });
            }
        }
    };


    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: screen must be read before the fields use its width, and the fields must
     * exist before loadSavedLogin, whose result writes into emailField.
     */
    private void init() {
        screen = AppUtils.getScreenSize();
        setBackgroundColor(AppUtils.getColor(R.color.white));

        addInputFields();
        addBottomLinks();
        loadSavedLogin();
    }

    /**
     * A wrap-content container centred in its parent, so the four link texts chained inside it are
     * centred as one group within the full-width bottom bar.
     */
    private RelativeLayout createCenteredLayout() {
        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(layoutParams);

        return layout;
    }

    /**
     * First text in the bottom row, ending in a space before the policy link. Like the other link
     * texts it is 24dp high and ellipsized to one line.
     */
    private ZalrirexTextView createServiceAgreeText() {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setId(generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        textView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(AppUtils.getString(R.string.login_service_agree) + " ");

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(24)
        );
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(textViewParams);

        return textView;
    }

    /**
     * Placed to the right of anchorId. The word gets a space on each side only when
     * AppUtils.isEnglish() is true; in other languages it is used as stored, with no spaces.
     */
    private ZalrirexTextView createAndText(int anchorId) {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setId(generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        textView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        String and = AppUtils.getString(R.string.and);
        String text = and;

        if (AppUtils.isEnglish()) {
            text = " " + AppUtils.getString(R.string.and) + " ";
        }

        textView.setText(text);

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(24)
        );
        textViewParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(textViewParams);

        return textView;
    }

    /**
     * Builds a full-width bar pinned 10dp above the bottom and chains four texts left to right
     * through RIGHT_OF: agreement text, policy link, the word for and, then the privacy link. Each
     * text that serves as an anchor gets a generated id so the next text can refer to it.
     */
    private void addBottomLinks() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setId(generateViewId());
        bottomLayout.setLayoutParams(layoutParams);
        addView(bottomLayout);

        RelativeLayout centeredLayout = createCenteredLayout();
        bottomLayout.addView(centeredLayout);

        TextView serviceAgreeText = createServiceAgreeText();
        centeredLayout.addView(serviceAgreeText);

        TextView policyText = createPolicyText(serviceAgreeText.getId());
        centeredLayout.addView(policyText);

        TextView andText = createAndText(policyText.getId());
        centeredLayout.addView(andText);

        TextView privacyPolicyText = createPrivacyText(andText.getId());
        centeredLayout.addView(privacyPolicyText);
    }

    /**
     * Uses the same width rule as the fields: screen width less twice the side margin, rounded up,
     * so a width of 1080 with a margin of 48 gives 1080 - 96 = 984. It sits 55dp below the login
     * button, which leaves space for the 7dp gap and the 30dp-high forgot-password link between
     * them.
     */
    private FacebookLoginButton createFacebookButton(int anchorId) {
        Context context = getContext();
        FacebookLoginButton facebookButton = new FacebookLoginButton(context);
        facebookButton.setId(generateViewId());

        int buttonWidth = AppUtils.ceilToInt(screen.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                buttonWidth,
                AppUtils.getDimenPx(R.dimen.login_button_height)
        );

        layoutParams.setMargins(0, AppUtils.dpToPx(55), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, anchorId);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        facebookButton.setLayoutParams(layoutParams);
        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity for this cast to work. The loading dialog is
                // shown here, and this listener does not dismiss it.
                loadingDialog.showIfActivityAlive(context);
                LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
            }
        });

        return facebookButton;
    }

    /**
     * A 30dp-high link placed 7dp below the login button and aligned to its right edge.
     */
    private ZalrirexTextView createForgetPasswordView(int anchorId) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(30)
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(7), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, anchorId);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        textView.setTextColor(AppUtils.getColor(R.color.light_black));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(AppUtils.getString(R.string.forget_password) + "?");
        textView.setLayoutParams(layoutParams);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    forgetPasswordClicked = true;

                    // Passes on whatever the account field shows, which can be the masked text of
                    // a saved login. The last argument is "1" only when fromMember is set.
                    String account = "";

                    if (emailField.getText() != null) {
                        account = emailField.getText();
                    }

                    Navigator forgetPasswordPage = new Navigator();
                    forgetPasswordPage.openForgetPassword(getContext(), account, fromMember ? "1" : "");
                } catch (Exception ignored) {}
            }
        });

        return textView;
    }

    /**
     * The tappable login button: a bordered box that starts with the inactive drawable and sits
     * 20dp below anchorId, with the same rounded-up width as the fields. LoginButtonStateWatcher
     * swaps its drawable afterwards.
     */
    private RelativeLayout createLoginButtonBackground(int anchorId) {
        int buttonWidth = AppUtils.ceilToInt(screen.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                buttonWidth,
                AppUtils.getDimenPx(R.dimen.login_button_height)
        );

        layoutParams.setMargins(0, AppUtils.dpToPx(20), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, anchorId);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout background = new RelativeLayout(getContext());
        background.setId(generateViewId());
        background.setBackgroundResource(R.drawable.design_border_unlogin);
        background.setLayoutParams(layoutParams);

        return background;
    }

    /**
     * White label centred inside the login button box.
     */
    private ZalrirexTextView createLoginLabel() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        textView.setTextColor(AppUtils.getColor(R.color.white));
        textView.setText(AppUtils.getString(R.string.login));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Second text in the bottom row; a tap opens the service-agreement page in a web view.
     */
    private ZalrirexTextView createPolicyText(int anchorId) {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setId(generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        textView.setTextColor(AppUtils.getColor(R.color.light_black));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        String text = AppUtils.getString(R.string.login_policy);
        textView.setText(text);

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(24)
        );
        textViewParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        textView.setLayoutParams(textViewParams);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator serviceAgreement = new Navigator();
                // The v query value is the current month, day and hour at two digits each, a
                // six-digit value that changes once an hour, so the URL changes with it.
                serviceAgreement.openWebView(
                        getContext(),
                        AppUtils.getString(R.string.login_service_agree_url) + "?v=" + DateUtils.formatNow(AppUtils.createDateFormat("MMddHH")),
                        AppUtils.getString(R.string.login_service_agree_title));
            }
        });

        return textView;
    }

    /**
     * Last text in the row, so it gets no id because nothing is anchored to it.
     */
    private ZalrirexTextView createPrivacyText(int anchorId) {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        textView.setTextColor(AppUtils.getColor(R.color.light_black));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        String text = AppUtils.getString(R.string.privacy_policy);
        textView.setText(text);

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(24)
        );
        textViewParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        textView.setLayoutParams(textViewParams);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator privacyPolicy = new Navigator();

                privacyPolicy.openWebView(
                        getContext(),
                        AppUtils.getString(R.string.privacy_policy_url) + "?v=" + DateUtils.formatNow(AppUtils.createDateFormat("MMddHH")),
                        AppUtils.getString(R.string.privacy_policy)
                );
            }
        });
        return textView;
    }

    /**
     * Stacks the input block 50dp from the top: the account field, the password field below it
     * through belowId, then the login button. The forgot-password link and the Facebook button are
     * both anchored to the login button. Each field gets its own LoginButtonStateWatcher, and each
     * watcher reads both fields, so an edit in either one rechecks the pair.
     */
    private void addInputFields() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(50), 0, 0);

        RelativeLayout inputLayout = new RelativeLayout(getContext());
        inputLayout.setId(generateViewId());
        inputLayout.setLayoutParams(layoutParams);
        addView(inputLayout);

        FormFieldConfig emailInputConfig = new FormFieldConfig();
        emailInputConfig.inputType = InputType.EMAIL;
        emailInputConfig.hintRes = R.string.email_phone;
        emailInputConfig.width = AppUtils.ceilToInt(screen.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        emailInputConfig.inputWidth = AppUtils.ceilToInt(screen.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        emailInputConfig.textSizeRes = R.dimen.font_x_large;
        emailField = new FormFieldView(getContext(), emailInputConfig);
        emailField.addTextWatcher(new LoginButtonStateWatcher());
        inputLayout.addView(emailField);

        FormFieldConfig passwordInputConfig = new FormFieldConfig();
        passwordInputConfig.inputType = InputType.PASSWORD;
        passwordInputConfig.belowId = emailField.getId();
        passwordInputConfig.hintRes = R.string.password;
        passwordInputConfig.width = AppUtils.ceilToInt(screen.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        passwordInputConfig.inputWidth = AppUtils.ceilToInt(screen.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        passwordInputConfig.textSizeRes = R.dimen.font_x_large;
        passwordField = new FormFieldView(getContext(), passwordInputConfig);
        passwordField.addTextWatcher(new LoginButtonStateWatcher());
        inputLayout.addView(passwordField);

        RelativeLayout loginBackground = createLoginButtonBackground(passwordField.getId());
        loginButtonLayout = loginBackground;
        inputLayout.addView(loginButtonLayout);

        ZalrirexTextView loginLabel = createLoginLabel();
        loginButtonLayout.addView(loginLabel);

        loginButtonLayout.setOnClickListener(new LoginButtonClickListener());

        inputLayout.addView(createForgetPasswordView(loginButtonLayout.getId()));
        inputLayout.addView(createFacebookButton(loginButtonLayout.getId()));
    }

    /**
     * Public, so the host can request the stored data again later. The data arrives through a
     * callback and is posted as message 0 so the field is updated on the handler's thread. On
     * error, or if the request throws, the field is left as it is.
     */
    public void loadSavedLogin() {
        try {
            PreferenceStore.Companion.getLoginDataStore(new ApiCallback<LoginDataStore>() {
                @Override
                public void onSuccess(LoginDataStore loginDataStore) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle extras = new Bundle();
                    extras.putParcelable("loginDataStore", loginDataStore);
                    message.setData(extras);
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onError(String errorMsg) {}
            });

        } catch (Exception ignored) {}
    }

    /**
     * Rate-limited by ClickThrottle.allowSlowClick, and taps it rejects do nothing. An empty
     * account or password stops with a toast. Otherwise the typed account is unmasked
     * asynchronously and the result is posted as message 1, where validation and submission
     * continue. If unmasking reports an error, nothing is shown and no login is sent.
     */
    private class LoginButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                if (ClickThrottle.allowSlowClick()) {
                    String emailFieldInput = emailField.getText().trim();
                    String passwordFieldInput = passwordField.getText().trim();

                    // The first clause is covered by the second, so this fires whenever the
                    // trimmed account is empty, whatever the password holds, and shows the account
                    // hint text.
                    if (emailFieldInput.length() == 0 && passwordFieldInput.length() == 0 || emailFieldInput.length() == 0) {
                        ToastHelper.show(AppUtils.getString(R.string.email_phone));
                        return;
                    }

                    if (passwordFieldInput.length() == 0) {
                        ToastHelper.show(AppUtils.getString(R.string.please_input_password));
                        return;
                    }

                    AppUtils.unmaskLoginData(emailFieldInput, new ApiCallback<LoginDataStore>() {
                        @Override
                        public void onSuccess(LoginDataStore loginDataStore) {
                            Message message = new Message();
                            message.what = 1;

                            Bundle extras = new Bundle();
                            extras.putParcelable("loginDataStore", loginDataStore);
                            message.setData(extras);

                            messageHandler.sendMessage(message);
                        }

                        @Override
                        public void onError(String errorMsg) {}
                    });
                }

            } catch (Exception ignored) {}
        }
    }

    /**
     * Changes only the button's look; it does not block taps, because LoginButtonClickListener
     * checks the same emptiness itself.
     */
    private class LoginButtonStateWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String emailFieldInput = emailField.getText().trim();
                String passwordFieldInput = passwordField.getText().trim();

                // The active drawable is used only when both trimmed fields are non-empty, so a
                // password made only of spaces still leaves the button inactive.
                if (emailFieldInput.length() > 0 && passwordFieldInput.length() > 0) {
                    loginButtonLayout.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                } else {
                    loginButtonLayout.setBackgroundResource(R.drawable.design_border_unlogin);
                }

            } catch (Exception ignored) {}
        }
    }

    /**
     * Dismisses a dialog left showing by an unfinished login or Facebook request when the view is
     * taken off the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Boxed parameter: passing null throws when it is unboxed into the boolean field; the same
     * holds for setIsFromHomeShoppingCart.
     */
    public void setIsFromHomeMember(Boolean fromMember) {
        this.fromMember = fromMember;
    }

    public void setIsFromHomeShoppingCart(Boolean fromShoppingCart) {
        this.fromShoppingCart = fromShoppingCart;
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    /**
     * Puts the phone number in unmasked, unlike message 0, so it is sent as typed if it passes the
     * phone check.
     */
    public void setPhoneLogin(String phoneNumber) {
        emailField.setText(phoneNumber);
        passwordField.focusInput();
    }
}
