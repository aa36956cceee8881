/*
 * Draws one bank account entry as a white card with the holder name on top, the bank name below it
 * and the account number on the bank name's baseline. Under the card sits a 45dp white strip, with
 * a default checkbox and label on the left and edit and delete buttons on the right. The view
 * itself is gray, and that gray shows through the 1dp gap above the strip and the 10dp gap below
 * it. All children are built once in the constructor. bindAccount() fills the texts and checkbox
 * from a MemberBankAccounts list by index, and the listener setters connect the three tap areas to
 * caller code.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class BankInfoView extends RelativeLayout {

    private RelativeLayout cardLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout actionLayout;
    private RelativeLayout checkBoxLayout;
    private ZalrirexTextView nameView;
    private ZalrirexTextView accountNumberView;
    private ZalrirexTextView bankNameView;
    private ZalrirexImageView checkBoxIcon;
    private ZalrirexTextView defaultText;
    private ZalrirexTextView deleteView;
    private ZalrirexTextView editView;
    private LayoutParams layoutParams;

    /**
     * Button size in dp, converted with dpToPx wherever used; the height is also passed to
     * createStrokedDrawable as its third argument.
     */
    private int buttonWidth = 66;
    private int buttonHeight = 29;

    public BankInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    /**
     * Order matters: later views reference an earlier view's id or container. For example,
     * bankNameView sits BELOW nameView, accountNumberView goes RIGHT_OF bankNameView, the checkbox
     * is added into checkBoxLayout and editView sits LEFT_OF deleteView. Calling a method before
     * the view it uses exists reads a null field and throws.
     */
    private void setupLayout() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        createCard();
        createInfoLayout();
        createNameView();
        createBankNameView();
        createAccountNumberView();
        createActionLayout();
        createCheckBoxLayout();
        createCheckBox();
        createDefaultView();
        createDeleteView();
        createEditView();
    }

    private void createAccountNumberView() {
        accountNumberView = new ZalrirexTextView(getContext());
        accountNumberView.setId(View.generateViewId());
        accountNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        accountNumberView.setTextColor(AppUtils.getColor(R.color.light_black));
        accountNumberView.setMaxLines(1);
        accountNumberView.setEllipsize(TextUtils.TruncateAt.END);
        accountNumberView.setIncludeFontPadding(false);
        // Capped at the info layout's width, screen width minus the double side margin (for
        // example 1080 - 60 = 1020px), and cut with an ellipsis after one line.
        accountNumberView.setMaxWidth(AppUtils.ceilToInt((double) AppUtils.getScreenSize().width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(15), 0, 0, 0);
        layoutParams.addRule(RIGHT_OF, bankNameView.getId());
        // Baseline alignment keeps the number's text level with the bank name, even though font
        // padding is turned off only on this view.
        layoutParams.addRule(ALIGN_BASELINE, bankNameView.getId());
        accountNumberView.setLayoutParams(layoutParams);
        infoLayout.addView(accountNumberView);
    }

    private void createCard() {
        cardLayout = new RelativeLayout(getContext());
        cardLayout.setId(View.generateViewId());
        cardLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        cardLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(cardLayout);
    }

    private void createBankNameView() {
        bankNameView = new ZalrirexTextView(getContext());
        bankNameView.setId(View.generateViewId());
        bankNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        bankNameView.setTextColor(AppUtils.getColor(R.color.light_black));
        bankNameView.setMaxLines(1);
        bankNameView.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 15dp gap between the name line and the bank name line.
        layoutParams.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
        bankNameView.setLayoutParams(layoutParams);
        infoLayout.addView(bankNameView);
    }

    private void createCheckBox() {
        checkBoxIcon = new ZalrirexImageView(getContext());
        checkBoxIcon.setId(View.generateViewId());
        checkBoxIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon is set as a background, so it stretches to the 18dp box; showSelectedIcon() and
        // showUnselectedIcon() swap it the same way.
        checkBoxIcon.setBackgroundResource(R.drawable.ic_unselecticon);
        layoutParams = new LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18));
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(CENTER_VERTICAL);
        checkBoxIcon.setLayoutParams(layoutParams);
        checkBoxLayout.addView(checkBoxIcon);
    }

    private void createCheckBoxLayout() {
        checkBoxLayout = new RelativeLayout(getContext());
        // Full strip height with wrap width, so the whole left part of the strip, not just the
        // icon, is a tap area for setCheckBoxOnClickListener().
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBoxLayout.setLayoutParams(layoutParams);
        actionLayout.addView(checkBoxLayout);
    }

    private void createDeleteView() {
        deleteView = new ZalrirexTextView(getContext());
        deleteView.setId(View.generateViewId());
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        deleteView.setTextColor(AppUtils.getColor(R.color.black));
        deleteView.setText(AppUtils.getString(R.string.delete));
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackground(AppUtils.createStrokedDrawable(R.color.white, R.color.gray_white,
                AppUtils.dpToPx(buttonHeight)));
        layoutParams = new LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteView.setLayoutParams(layoutParams);
        actionLayout.addView(deleteView);
    }

    private void createActionLayout() {
        actionLayout = new RelativeLayout(getContext());
        actionLayout.setId(View.generateViewId());
        actionLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(45));
        // The 1dp top margin exposes the gray background as a divider under the card; the 10dp
        // bottom margin leaves gray space below the strip.
        layoutParams.setMargins(0, AppUtils.dpToPx(1), 0, AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.BELOW, cardLayout.getId());
        actionLayout.setLayoutParams(layoutParams);
        addView(actionLayout);
    }

    private void createEditView() {
        editView = new ZalrirexTextView(getContext());
        editView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        editView.setTextColor(AppUtils.getColor(R.color.black));
        editView.setText(AppUtils.getString(R.string.edit));
        editView.setGravity(Gravity.CENTER);
        editView.setBackground(AppUtils.createStrokedDrawable(R.color.white, R.color.gray_white,
                AppUtils.dpToPx(buttonHeight)));
        layoutParams = new LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(10), 0);
        // Sits 10dp to the left of the right-aligned delete button, which is why deleteView gets a
        // generated id and must be created first.
        layoutParams.addRule(RelativeLayout.LEFT_OF, deleteView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        editView.setLayoutParams(layoutParams);
        actionLayout.addView(editView);
    }

    private void createNameView() {
        nameView = new ZalrirexTextView(getContext());
        nameView.setId(View.generateViewId());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        nameView.setTextColor(AppUtils.getColor(R.color.light_black));
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        infoLayout.addView(nameView);
    }

    private void createDefaultView() {
        defaultText = new ZalrirexTextView(getContext());
        defaultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        defaultText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        defaultText.setMaxLines(1);
        defaultText.setEllipsize(TextUtils.TruncateAt.END);
        defaultText.setText(AppUtils.getString(R.string.default_address));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(6), 0, 0, 0);
        layoutParams.addRule(RIGHT_OF, checkBoxIcon.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        defaultText.setLayoutParams(layoutParams);
        checkBoxLayout.addView(defaultText);
    }

    private void createInfoLayout() {
        infoLayout = new RelativeLayout(getContext());
        infoLayout.setId(View.generateViewId());
        // Width is the screen width minus the double side margin, and CENTER_HORIZONTAL splits the
        // rest evenly. For example, 1080px and 60px give 1020px with 30px on each side; ceilToInt
        // rounds a fractional result up.
        int infoWidth = AppUtils.ceilToInt((double) AppUtils.getScreenSize().width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        layoutParams = new LayoutParams(infoWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(20), 0, AppUtils.dpToPx(20));
        layoutParams.addRule(CENTER_HORIZONTAL);
        infoLayout.setLayoutParams(layoutParams);
        cardLayout.addView(infoLayout);
    }

    /**
     * Any failure ends in the catch: a null list or an index out of range. Fields not yet reached
     * keep their previous text. No matching bank option clears the bank name; an option with a
     * null name leaves the old name in place.
     */
    public void bindAccount(MemberBankAccounts memberBankAccounts, int index) {
        try {
            SettleAccount account = memberBankAccounts.bankAccounts.get(index);
            // A null entry leaves every field with its previous content.
            if (account != null) {
                KeyValuePair option = memberBankAccounts.findBankOption(account.bankId);
                String bankName = option == null ? "" : option.value;
                if (bankName != null) {
                    bankNameView.setText(bankName);
                }
                nameView.setText(account.bankAccountName);
                accountNumberView.setText(account.bankAccount);
                // The default flag picks the checkbox icon, so rebinding after the default changes
                // refreshes it.
                if (account.isDefault) {
                    showSelectedIcon();
                } else {
                    showUnselectedIcon();
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Public so a checkbox listener can flip the icon directly without rebinding the account.
     */
    public void showSelectedIcon() {
        checkBoxIcon.setBackgroundResource(R.drawable.ic_selecticon_zalrirex_brown);
    }

    public void showUnselectedIcon() {
        checkBoxIcon.setBackgroundResource(R.drawable.ic_unselecticon);
    }

    /**
     * One listener on the container, icon and label, so a tap anywhere in that area reaches it;
     * onClick receives whichever of the three views was tapped.
     */
    public void setCheckBoxOnClickListener(OnClickListener listener) {
        checkBoxLayout.setOnClickListener(listener);
        checkBoxIcon.setOnClickListener(listener);
        defaultText.setOnClickListener(listener);
    }

    public void setDeleteTextViewOnClickListener(OnClickListener listener) {
        deleteView.setOnClickListener(listener);
    }

    public void setEditTextViewOnClickListener(OnClickListener listener) {
        editView.setOnClickListener(listener);
    }
}
