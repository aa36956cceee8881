/*
 * Builds a phone-number registration screen in code. A full-size root layout stacks the phone
 * field, a Continue button and a Facebook button, and a strip at the bottom holds a one-line
 * agreement row whose policy and privacy words open web pages. A text watcher repaints the
 * Continue button as the number becomes valid or invalid. The click listener validates the number
 * again, shows the injected loading dialog and submits the number through PhoneRegisterSubmitter
 * with the isFromHomeMember flag. The constructor builds every child; callers pass the dialog and
 * the flag through the setters afterwards.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import app.account.PhoneRegisterSubmitter;
import config.DisplayConfig;
import config.FormFieldConfig;
import state.ScreenInfo;
import app.dialog.LoadingDialog;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.order.view.FacebookLoginButton;
import app.order.view.FormFieldView;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.PhoneValidator;
import app.util2.ToastHelper;

import com.facebook.login.LoginManager;

import java.util.Arrays;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Phone registration layout: bundled phone and agreement section.
 */
public class LoginRegisterLayout extends RelativeLayout {

    //--------------------------------------------------------------------------- begin of import components
    protected ScreenInfo screen;
    /**
     * Full-size container for the phone field, the Continue button and the Facebook button;
     * createRootLayout must run before anything is added to it.
     */
    private RelativeLayout rootLayout;
    private FormFieldView phoneInput;
    private RelativeLayout continueButtonLayout;
    private FacebookLoginButton facebookButton;
    /**
     * Strip pinned to the bottom that holds agreementLayout; the four agreement texts are chained
     * left to right inside agreementLayout by RIGHT_OF rules.
     */
    private RelativeLayout bottomLayout;
    private RelativeLayout agreementLayout;
    private ZalrirexTextView agreeText;
    private ZalrirexTextView policyText;
    private ZalrirexTextView andText;
    private ZalrirexTextView privacyText;

    /**
     * Passed unchanged to PhoneRegisterSubmitter.register on each Continue click; it stays false
     * unless setIsFromHomeMember is called.
     */
    private boolean isFromHomeMember = false;

    /**
     * Loading dialog.
     */
    private LoadingDialog loadingDialog;

//--------------------------------------------------------------------------- end of import components

    public LoginRegisterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialise.
     */
    private void init() {
        // Read once here; createFacebookButton and createContinueButtonLayout size their buttons
        // from screen.width.
        screen = AppUtils.getScreenSize();

        // background of current layout
        setBackgroundColor(AppUtils.getColor(R.color.white));

        //--------------------------------------------------------------------------- begin of creating sub components
        createRootLayout();
        // Order matters: rootLayout exists before this call, createPhoneInput creates
        // continueButtonLayout for createFacebookButton to anchor BELOW, and each agreement text
        // anchors RIGHT_OF the one created before it.
        createPhoneInput();
        createFacebookButton();
        // createBottomLayout must come before createAgreementLayout, which adds its row into
        // bottomLayout.
        createBottomLayout();
        createAgreementLayout();
        createAgreeText();
        createPolicyText();
        createAndText();
        createPrivacyText();

        //--------------------------------------------------------------------------- end of creating sub components
    }

    /**
     * Create agreement layout.
     */
    private void createAgreementLayout() {
        agreementLayout = new RelativeLayout(getContext());

        // current section layout
        LayoutParams currentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres the wrap-content row inside the full-width bottom strip.
        currentParams.addRule(CENTER_IN_PARENT);
        agreementLayout.setLayoutParams(currentParams);

        bottomLayout.addView(agreementLayout);
    }

    /**
     * Create "agree to" text.
     */
    private void createAgreeText() {
        agreeText = new ZalrirexTextView(getContext());
        // The generated id lets policyText anchor RIGHT_OF this view.
        agreeText.setId(View.generateViewId());
        agreeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        agreeText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        agreeText.setMaxLines(1);
        agreeText.setEllipsize(TextUtils.TruncateAt.END);
        agreeText.setGravity(Gravity.CENTER_VERTICAL);
        // The trailing space keeps this text apart from the policy link that follows it.
        agreeText.setText(AppUtils.getString(R.string.login_service_agree) + " ");

        // current layout
        LayoutParams currentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(24));
        currentParams.addRule(CENTER_VERTICAL);
        agreeText.setLayoutParams(currentParams);

        agreementLayout.addView(agreeText);
    }

    /**
     * Create "and" text.
     */
    private void createAndText() {
        andText = new ZalrirexTextView(getContext());
        andText.setId(View.generateViewId());
        andText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        andText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        andText.setMaxLines(1);
        andText.setEllipsize(TextUtils.TruncateAt.END);
        andText.setGravity(Gravity.CENTER_VERTICAL);
        String textAnd =  AppUtils.getString(R.string.and);
        // In English the word gets a space on each side so that it doesn't run into the two link
        // texts; other languages use it without spaces.
        if (AppUtils.isEnglish()) {
            textAnd = " " + AppUtils.getString(R.string.and) + " ";
        }
        andText.setText(textAnd);

        // current layout
        LayoutParams currentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(24));
        // RIGHT_OF needs policyText's id, so createPolicyText must run before this method.
        currentParams.addRule(RIGHT_OF, policyText.getId());
        currentParams.addRule(CENTER_VERTICAL);
        andText.setLayoutParams(currentParams);

        agreementLayout.addView(andText);
    }

    /**
     * Create bottom layout.
     */
    private void createBottomLayout() {
        bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setId(View.generateViewId());

        // current section layout
        LayoutParams currentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the parent's bottom with a 10 dp gap underneath.
        currentParams.setMargins(0, 0, 0, AppUtils.dpToPx(10));
        currentParams.addRule(CENTER_HORIZONTAL);
        currentParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(currentParams);

        addView(bottomLayout);
    }

    /**
     * Create phone input section.
     */
    private void createPhoneInput() {
        double contentWidth, margins;
        // Attributes for the phone input field.
        FormFieldConfig config = new FormFieldConfig();
        config.labelRes = R.string.country_codes;
        config.inputType = InputType.MOBILE_PHONE;
        config.hintRes = R.string.please_enter_phone;

        // The field has a fixed width. For example, a content width of 360px with 16px side
        // margins gives 360 - 32 = 328px.
        contentWidth = DisplayConfig.contentWidths.width;
        margins = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        config.width = AppUtils.ceilToInt(contentWidth - margins);
        config.showDivider = true;
        config.topMargin = AppUtils.dpToPx(15);
        config.textColorRes = R.color.dark_black;
        // Hint and typed text use the same size resource.
        config.hintSizeRes = config.textSizeRes = R.dimen.font_x_large;

        // create the phone view.
        phoneInput = new FormFieldView(getContext(), config);
        phoneInput.setId(View.generateViewId());
        rootLayout.addView(phoneInput);

        // monitor phone input content.
        phoneInput.addTextWatcher(new PhoneTextWatcher());

        // Focus swaps the hint: a number-format example while the field is focused, the plain
        // prompt otherwise.
        phoneInput.setFocusListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (phoneInput != null) {
                    if (hasFocus) {
                        phoneInput.getEditText().setHint(AppUtils.getString(R.string.phone_number_format));
                    } else {
                        phoneInput.getEditText().setHint(AppUtils.getString(R.string.please_enter_phone));
                    }
                }
            }
        });

        // set margin.
        LayoutParams params = (LayoutParams) phoneInput.getLayoutParams();
        // The cast expects FormFieldView to carry RelativeLayout.LayoutParams; this sets the
        // field's gap from the top of rootLayout to 50 dp on that params object.
        params.topMargin = AppUtils.dpToPx(50);

        // create a continue button.
        continueButtonLayout = createContinueButtonLayout(phoneInput.getId());
        rootLayout.addView(continueButtonLayout);

        ZalrirexTextView continueText = createContinueText();
        continueButtonLayout.addView(continueText);
    }

    private void createFacebookButton() {

        final Context context = getContext();
        facebookButton = new FacebookLoginButton(context);
        facebookButton.setId(View.generateViewId());
        facebookButton.showRegisterText();

        // The 2 counts both side margins. For example, a screen.width of 1080 px with 48 px
        // margins gives 1080 - 96 = 984 px.
        final double DUMMY_PARAM = 2;
        double screenWidth = screen.width;
        double margins = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * DUMMY_PARAM;
        int width = AppUtils.ceilToInt(screenWidth - margins);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, AppUtils.getDimenPx(R.dimen.login_button_height));
        params.setMargins(0, AppUtils.dpToPx(55), 0, 0);
        // Anchored 55 dp below continueButtonLayout, which createPhoneInput must have created
        // already.
        params.addRule(RelativeLayout.BELOW, continueButtonLayout.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        facebookButton.setLayoutParams(params);

        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast below requires the layout's context to be an Activity; any other
                // context throws ClassCastException after the dialog is shown.
                loadingDialog.showIfActivityAlive(context);
                // Starts the Facebook SDK login and asks for the public_profile and email read
                // permissions.
                LoginManager.getInstance().logInWithReadPermissions(
                        (Activity) context,
                        Arrays.asList("public_profile", "email"));
            }
        });

        rootLayout.addView(facebookButton);
    }

    /**
     * Create login policy text.
     */
    private void createPolicyText() {
        policyText = new ZalrirexTextView(getContext());
        policyText.setId(View.generateViewId());
        policyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        policyText.setTextColor(AppUtils.getColor(R.color.light_black));
        policyText.setMaxLines(1);
        policyText.setEllipsize(TextUtils.TruncateAt.END);
        policyText.setGravity(Gravity.CENTER_VERTICAL);
        policyText.setText(AppUtils.getString(R.string.login_policy));

        // current layout
        LayoutParams currentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(24));
        // Chained after agreeText, so createAgreeText must run first.
        currentParams.addRule(RIGHT_OF, agreeText.getId());
        currentParams.addRule(CENTER_VERTICAL);
        policyText.setLayoutParams(currentParams);

        agreementLayout.addView(policyText);

        policyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service terms in a web view; the v query value is the current month,
                // day and hour, so the URL changes from one hour to the next.
                Navigator navigator = new Navigator();
                navigator.openWebView(getContext(), AppUtils.getString(R.string.login_service_agree_url) +
                                "?v=" + DateUtils.formatNow(AppUtils.createDateFormat("MMddHH")),
                        AppUtils.getString(R.string.login_service_agree_title));
            }
        });
    }

    /**
     * Create "Privacy Policy" text.
     */
    private void createPrivacyText() {
        // No id is set because no other view anchors to this last item of the row.
        privacyText = new ZalrirexTextView(getContext());
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        privacyText.setTextColor(AppUtils.getColor(R.color.light_black));
        privacyText.setMaxLines(1);
        privacyText.setEllipsize(TextUtils.TruncateAt.END);
        privacyText.setGravity(Gravity.CENTER_VERTICAL);
        privacyText.setText(AppUtils.getString(R.string.privacy_policy));

        // current layout
        LayoutParams currentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(24));
        // Chained after andText, so createAndText must run first.
        currentParams.addRule(RIGHT_OF, andText.getId());
        currentParams.addRule(CENTER_VERTICAL);
        privacyText.setLayoutParams(currentParams);

        agreementLayout.addView(privacyText);

        privacyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the same hourly v parameter to the privacy URL.
                new Navigator().openWebView(getContext(), AppUtils.getString(R.string.privacy_policy_url) +
                                "?v=" + DateUtils.formatNow(AppUtils.createDateFormat("MMddHH")),
                        AppUtils.getString(R.string.privacy_policy));
            }
        });
    }

    /**
     * Create "Continue" button layout.
     */
    private RelativeLayout createContinueButtonLayout(int alignBlowId) {

        // layout params for the button layout.
        final double DUMMY_PARAM = 2;

        double screenWidth = screen.width;
        double margins = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * DUMMY_PARAM;
        // Same width formula as the Facebook button, so both buttons line up with the same side
        // margins.
        int width = AppUtils.ceilToInt(screenWidth - margins);
        LayoutParams params = new LayoutParams(width, AppUtils.getDimenPx(R.dimen.login_button_height));
        params.setMargins(0, AppUtils.dpToPx(20), 0, 0);
        // alignBlowId is the phone field's id, which createPhoneInput passes in.
        params.addRule(RelativeLayout.BELOW, alignBlowId);
        params.addRule(RelativeLayout.ALIGN_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // create a button layout
        RelativeLayout button = new RelativeLayout(getContext());
        button.setId(View.generateViewId());
        // The starting drawable matches the empty or invalid state that PhoneTextWatcher also
        // uses.
        button.setBackgroundResource(R.drawable.design_border_unlogin);
        button.setLayoutParams(params);
        // ContinueClickListener validates the number on its own, so the click outcome doesn't
        // depend on which drawable is showing.
        button.setOnClickListener(new ContinueClickListener());

        return button;
    }

    /**
     * Create "Continue" text.
     */
    private ZalrirexTextView createContinueText() {
        Context context = getContext();
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the label inside the button.
        params.addRule(CENTER_IN_PARENT);

        ZalrirexTextView text = new ZalrirexTextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        text.setTextColor(AppUtils.getColor(R.color.white));
        text.setText(AppUtils.getString(R.string.continue_text));
        text.setLayoutParams(params);
        return text;
    }

    /**
     * Create root layout.
     */
    private void createRootLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(getContext());
        rootLayout.setId(View.generateViewId());
        rootLayout.setLayoutParams(params);
        addView(rootLayout);
    }

    /**
     * Validate phone.
     *
     * @param phone 手機號碼。
     * @return 驗證後的結果。
     */
    private String validatePhone(String phone) {
        // Returns null when the number passes. Null or empty input returns the please_input_phone
        // message, and a number that PhoneValidator rejects returns the phone_fail message.
        String phoneFailMessage = null;
        if (phone == null || phone.isEmpty()) {
            phoneFailMessage = AppUtils.getString(R.string.please_input_phone);
        } else if (!PhoneValidator.isValidPhone(phone)) {
            phoneFailMessage = AppUtils.getString(R.string.phone_fail);
        }
        return phoneFailMessage;
    }

    //--------------------------------------------------------------------------- begin of public methods

    @Override
    public void clearFocus() {
        // Clears focus only on the phone field; the superclass clearFocus is not called.
        phoneInput.clearFocus();
    }

    public void dismissLoadingDialog() {
        // The null check lets this run from ContinueClickListener's catch block even when no
        // dialog was set.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setIsFromHomeMember(Boolean isFromHomeMember) {
        // The parameter is a boxed Boolean, so passing null throws NullPointerException on
        // unboxing.
        this.isFromHomeMember = isFromHomeMember;
    }

    public void setLoadingDialog(LoadingDialog dialog) {
        // The Facebook click shows this dialog, and so does the Continue click when it is
        // non-null; dismissLoadingDialog hides it.
        this.loadingDialog = dialog;
    }

    //--------------------------------------------------------------------------- end of public methods

    //--------------------------------------------------------------------------- begin of private classes

    /**
     * Monitor the text for the phone textbox.
     */
    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // empty.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // empty.
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Trimmed before validation, the same way ContinueClickListener trims it.
                String phone = phoneInput.getText().trim();
                // An empty or invalid number shows the unlogin drawable and a valid one shows the
                // brown drawable; any exception is ignored and leaves the previous drawable.
                if (phone.isEmpty() ||
                        !PhoneValidator.isValidPhone(phone)) {
                    continueButtonLayout.setBackgroundResource(R.drawable.design_border_unlogin);
                } else {
                    continueButtonLayout.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                }
            } catch (Exception e) {
                // empty.
            }
        }

    }

    /**
     * Monitor the event of pressing the "Continue" button.
     */
    private class ContinueClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // A click is dropped when the field is missing or ClickThrottle.allowSlowClick
                // returns false.
                if (phoneInput == null || !ClickThrottle.allowSlowClick()) {
                    // ignored clicking if the phone input view is null.
                    return;
                }

                String phone = phoneInput.getText().trim();
                String errorMessage = validatePhone(phone);
                // A null or empty message means validatePhone accepted the number.
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    // if phone number is wrong, show error message.
                    ToastHelper.show(errorMessage);
                    return;
                }

                // Register still runs if no loading dialog was set.
                if (loadingDialog != null) {
                    loadingDialog.showIfActivityAlive(getContext());
                }

                PhoneRegisterSubmitter submitter = new PhoneRegisterSubmitter();
                // Submits the trimmed number with LoginVerifyTypeEnum.註冊 and the current
                // isFromHomeMember value.
                submitter.register(phone, LoginVerifyTypeEnum.註冊, isFromHomeMember);
            } catch (Exception e) {
                // Any exception while submitting dismisses the dialog so it doesn't stay on
                // screen, then logs under the class tag.
                dismissLoadingDialog();
                Log.e("LoginRegisterLayout", "register failed", e);
            }
        }
    }

    //--------------------------------------------------------------------------- end of private classes
}
