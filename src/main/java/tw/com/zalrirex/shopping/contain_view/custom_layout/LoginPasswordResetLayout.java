/*
 * Builds a fixed reset-password form in code: a centred white column holding two digit-only
 * inputs, each limited to 10 characters with a 1dp line under it, and a confirm button below them.
 * init adds the pieces in an order where each step uses views made by earlier steps, so the calls
 * cannot be reordered freely. The confirm button does not read either input; a tap only opens the
 * phone binding page.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import config.DisplayConfig;

import app.navigation.Navigator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class LoginPasswordResetLayout extends RelativeLayout {
    /**
     * The column that every section and the button are added to; init creates it first.
     */
    private RelativeLayout contentLayout;
    private RelativeLayout newPasswordSection;
    private RelativeLayout newPasswordDivider;
    private RelativeLayout confirmPasswordSection;
    private RelativeLayout confirmDivider;
    private ZalrirexEditText newPasswordInput;
    private ZalrirexEditText confirmPasswordInput;
    private ZalrirexTextView confirmButton;

    public LoginPasswordResetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Each section is built before its input, each input before the divider anchored below it, and
     * confirmPasswordSection before the button anchored below it. Reordering these calls leaves a
     * null field or a missing anchor id.
     */
    private void init() {
        setBackgroundColor(AppUtils.getColor(R.color.white));

        addContentLayout();
        addNewPasswordSection();
        addNewPasswordInput();
        addNewPasswordDivider();
        addConfirmSection();
        addConfirmPasswordInput();
        addConfirmDivider();
        addConfirmButton();
    }

    /**
     * 50dp high, full column width and 30dp below the confirm section. It keeps the inactive
     * border drawable, because nothing in this class changes it.
     */
    private void addConfirmButton() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, confirmPasswordSection.getId());
        layoutParams.topMargin = AppUtils.dpToPx(30);

        confirmButton = new ZalrirexTextView(getContext());
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setLayoutParams(layoutParams);
        confirmButton.setTextColor(AppUtils.getColor(R.color.white));
        confirmButton.setText(AppUtils.getString(R.string.confirm_str));
        confirmButton.setBackgroundResource(R.drawable.design_border_unlogin);
        // Opens the phone binding page without checking or passing on the typed passwords.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator loginPhoneBinding = new Navigator();
                loginPhoneBinding.openPage(getContext(), PageType.LOGIN_PHONE_BINDING);
            }
        });

        contentLayout.addView(confirmButton);
    }

    private void addConfirmPasswordInput() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        confirmPasswordInput = new ZalrirexEditText(getContext());
        confirmPasswordInput.setId(generateViewId());
        confirmPasswordInput.setHint(AppUtils.getString(R.string.new_password_for_confirm));
        confirmPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        confirmPasswordInput.setBackgroundColor(AppUtils.getColor(R.color.white));
        confirmPasswordInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        confirmPasswordInput.setLayoutParams(layoutParams);
        // Number input type and a filter that cuts input off at 10 characters; the new-password
        // input uses the same two rules.
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        confirmPasswordSection.addView(confirmPasswordInput);
    }

    private void addConfirmDivider() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1)
        );

        // A 1dp line directly below the confirm input, inside the same section.
        layoutParams.addRule(RelativeLayout.BELOW, confirmPasswordInput.getId());

        confirmDivider = new RelativeLayout(getContext());
        confirmDivider.setId(generateViewId());
        confirmDivider.setLayoutParams(layoutParams);
        confirmDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        confirmPasswordSection.addView(confirmDivider);
    }

    private void addConfirmSection() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // Placed 15dp below the new-password section, so that section and its id must already
        // exist when this runs.
        layoutParams.addRule(RelativeLayout.BELOW, newPasswordSection.getId());
        layoutParams.topMargin = AppUtils.dpToPx(15);

        confirmPasswordSection = new RelativeLayout(getContext());
        confirmPasswordSection.setId(generateViewId());
        confirmPasswordSection.setLayoutParams(layoutParams);

        contentLayout.addView(confirmPasswordSection);
    }

    private void addNewPasswordInput() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        newPasswordInput = new ZalrirexEditText(getContext());
        newPasswordInput.setId(generateViewId());
        newPasswordInput.setHint(AppUtils.getString(R.string.new_password_for_reset));
        newPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        newPasswordInput.setBackgroundColor(AppUtils.getColor(R.color.white));
        newPasswordInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        newPasswordInput.setLayoutParams(layoutParams);
        newPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        newPasswordInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10) });

        newPasswordSection.addView(newPasswordInput);
    }

    private void addNewPasswordDivider() {
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1)
        );

        lineLayoutParams.addRule(RelativeLayout.BELOW, newPasswordInput.getId());

        newPasswordDivider = new RelativeLayout(getContext());
        newPasswordDivider.setId(generateViewId());
        newPasswordDivider.setLayoutParams(lineLayoutParams);
        newPasswordDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        newPasswordSection.addView(newPasswordDivider);
    }

    private void addNewPasswordSection() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // Has no BELOW rule, so this section sits at the top of the column, 30dp down.
        layoutParams.topMargin = AppUtils.dpToPx(30);

        newPasswordSection = new RelativeLayout(getContext());
        newPasswordSection.setId(generateViewId());
        newPasswordSection.setLayoutParams(layoutParams);

        contentLayout.addView(newPasswordSection);
    }

    private void addContentLayout() {
        // The column width is DisplayConfig.contentWidths.width less twice the side margin, with
        // no rounding; a width of 1080 and a margin of 48 give 984. The column fills the height
        // and is centred horizontally.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        contentLayout = new RelativeLayout(getContext());
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setBackgroundColor(AppUtils.getColor(R.color.white));

        addView(contentLayout);
    }
}
