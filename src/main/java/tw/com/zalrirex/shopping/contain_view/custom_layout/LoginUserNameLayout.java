/*
 * Builds a username entry screen in code. A white, horizontally centred column, as wide as the
 * content width minus both side margins, holds a text field, a red reminder below it and a
 * Continue button below that. A watcher switches the button between two drawables as the trimmed
 * text becomes empty or not. The caller supplies the button's action through
 * setButtonOnClickListener and reads the input through getName.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import config.FormFieldConfig;
import app.order.view.FormFieldView;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * The constructor builds all children, so getName and setButtonOnClickListener work right after
 * construction.
 */
public class LoginUserNameLayout extends RelativeLayout {

    //--------------------------------------------------------------------------- begin of import components

    private RelativeLayout contentLayout;
    private FormFieldView userNameInput;
    private ZalrirexTextView remindText;
    private ZalrirexTextView continueButton;

    //--------------------------------------------------------------------------- end of import components

    public LoginUserNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialise.
     */
    private void init() {
        // content of current layout
        createContentLayout();

        // background of current layout
        applyBackground();


        //--------------------------------------------------------------------------- begin of creating sub components
        createUserNameInput();
        // Each call anchors BELOW the view built before it: the reminder below the field, the
        // button below the reminder. Reordering these calls breaks the id lookups.
        createRemindText();
        createContinueButton();
        //--------------------------------------------------------------------------- end of creating sub components
    }

    /**
     * Create continue button.
     */
    private void createContinueButton() {
        continueButton = new ZalrirexTextView(getContext());
        continueButton.setId(View.generateViewId());
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setTextColor(AppUtils.getColor(R.color.white));
        continueButton.setText(AppUtils.getString(R.string.continue_text));
        // Starts in the unlogin drawable, which matches the empty field.
        continueButton.setBackgroundResource(R.drawable.design_border_unlogin);
        // MATCH_PARENT fills the width of the content column.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.login_button_height));
        params.setMargins(0, AppUtils.dpToPx(30), 0, 0);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(BELOW, remindText.getId());
        continueButton.setLayoutParams(params);
        contentLayout.addView(continueButton);
    }

    /**
     * Create content layout.
     */
    private void createContentLayout() {
        contentLayout = new RelativeLayout(getContext());

        // current layout
        LayoutParams currentParams = new LayoutParams((int)(DisplayConfig.contentWidths.width -
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2), LayoutParams.MATCH_PARENT);
        // The width is the content width minus two side margins, truncated to int. For example,
        // 360 - 2 × 16 = 328 px.
        currentParams.addRule(CENTER_HORIZONTAL);
        contentLayout.setLayoutParams(currentParams);

        addView(contentLayout);
    }

    /**
     * Set main background.
     */
    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * Create the user name input.
     */
    private void createUserNameInput() {
        FormFieldConfig config = new FormFieldConfig();
        config.inputType = InputType.TEXT;
        config.hintRes = R.string.please_enter_username;
        // A fixed width, the same as contentLayout.
        config.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width -
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        // Hint and typed text use the same size resource.
        config.hintSizeRes = config.textSizeRes = R.dimen.font_x_large;

        userNameInput = new FormFieldView(getContext(), config);
        userNameInput.setId(View.generateViewId());
        userNameInput.addTextWatcher(new UserNameTextWatcher());

        // The cast expects FormFieldView to carry RelativeLayout.LayoutParams; this gives the
        // field a 30 dp gap above it inside contentLayout.
        LayoutParams params = (LayoutParams) userNameInput.getLayoutParams();
        params.topMargin = AppUtils.dpToPx(30);

        contentLayout.addView(userNameInput);
    }

    private void createRemindText() {
        remindText = new ZalrirexTextView(getContext());
        remindText.setId(View.generateViewId());
        remindText.setTextColor(AppUtils.getColor(R.color.red));
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        // A 1.2 line-spacing multiplier keeps a wrapped reminder readable.
        remindText.setLineSpacing(0, 1.2f);
        remindText.setText(AppUtils.getString(R.string.login_username_remind));

        // layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(30), 0, 0);
        params.addRule(BELOW, userNameInput.getId());
        remindText.setLayoutParams(params);

        contentLayout.addView(remindText);
    }

    public String getName() {
        // Returns the text as typed, without the trim that the watcher applies.
        return userNameInput.getText();
    }

    /**
     * Monitor the text for the user name textbox.
     */
    private class UserNameTextWatcher implements TextWatcher {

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
                // Whitespace-only input trims to empty and keeps the unlogin drawable; any
                // exception is ignored and leaves the previous drawable.
                if (!userNameInput.getText().trim().isEmpty()) {
                    continueButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                } else {
                    continueButton.setBackgroundResource(R.drawable.design_border_unlogin);
                }
            } catch (Exception e) {
                // empty.
            }
        }

    }

    /**
     * Set the listener for the continue button.
     *
     * @param onClickListener 按鈕監聽事件。
     */
    public void setButtonOnClickListener(OnClickListener onClickListener) {
        // The drawable does not gate clicks: this listener fires whether the field is empty or
        // not.
        continueButton.setOnClickListener(onClickListener);
    }

}
