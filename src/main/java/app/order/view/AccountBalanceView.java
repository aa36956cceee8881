/*
 * Builds a gray panel in code that shows the account balance. A centered header row holds a label,
 * a currency sign and the amount, a reminder text sits under it, and a footer row holds a refund
 * notice and a tappable text for signing in with another account. init creates the children in a
 * fixed order because later views are positioned against the generated ids of earlier ones.
 * setData is the only way the amount gets text. The sign-in text opens a confirm dialog that logs
 * out and moves to the login page.
 */
package app.order.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.account.StatusLoader;
import callback.ApiCallback;
import config.DisplayConfig;
import app.dialog.MessageDialog;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;

public class AccountBalanceView extends RelativeLayout {

    /**
     * Kept as a field because setData writes the formatted balance into it after construction.
     */
    private ZalrirexTextView amountView;

    public AccountBalanceView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // The header comes first because the reminder view is placed below its id, so that id must
        // already exist.
        RelativeLayout headerLayout = createHeaderLayout(context);
        addView(headerLayout);

        // The invisible spacer goes in before the labels, since the balance label anchors to its
        // right and to its baseline.
        ZalrirexTextView hiddenView = createHiddenView(context);
        headerLayout.addView(hiddenView);

        ZalrirexTextView balanceTextView = createBalanceLabel(context, hiddenView.getId());
        headerLayout.addView(balanceTextView);

        ZalrirexTextView currencyView = createCurrencyLabel(context, balanceTextView.getId());
        headerLayout.addView(currencyView);

        amountView = createAmountView(context, currencyView.getId());
        headerLayout.addView(amountView);

        onlineRemindView = createOnlineRemindView(context, headerLayout.getId());
        addView(onlineRemindView);

        // The footer sits below the reminder, so it needs onlineRemindView's id, which
        // createOnlineRemindView generated.
        RelativeLayout footerLayout = createFooterLayout(context, onlineRemindView.getId());
        addView(footerLayout);

        ZalrirexTextView refundNoticeView = createRefundNoticeView(context);
        footerLayout.addView(refundNoticeView);

        // The sign-in text lies to the right of the refund notice, which puts both on one line
        // inside the footer.
        ZalrirexTextView loginSwitchView = createLoginSwitchView(context, refundNoticeView.getId());
        footerLayout.addView(loginSwitchView);
    }

    /**
     * Assigned in init and read there only to anchor the footer.
     */
    private ZalrirexTextView onlineRemindView;

    private ZalrirexTextView createOnlineRemindView(Context context, int idToBelow) {
        ZalrirexTextView remindView = new ZalrirexTextView(context);
        remindView.setId(View.generateViewId());
        remindView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        remindView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        remindView.setLineSpacing(0, 1.2f);
        remindView.setText(AppUtils.getString(R.string.online_account_remind));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, idToBelow);
        // Side margins use margin_on_both_sides, with 13 dp above to set it off from the header
        // and 40 dp below to separate it from the footer.
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(13), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(40));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remindView.setLayoutParams(params);

        return remindView;
    }

    private ZalrirexTextView createHiddenView(Context context) {
        ZalrirexTextView hiddenView = new ZalrirexTextView(context);
        hiddenView.setId(View.generateViewId());
        hiddenView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_super_large));
        // INVISIBLE rather than GONE, so it still takes up space: its super-large text size sets
        // the height and baseline of the header row that the balance label aligns to.
        hiddenView.setVisibility(View.INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        hiddenView.setLayoutParams(params);
        
        return hiddenView;
    }

    private ZalrirexTextView createBalanceLabel(Context context, int idRight) {
        ZalrirexTextView balanceTextView = new ZalrirexTextView(context);
        balanceTextView.setId(View.generateViewId());
        balanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        balanceTextView.setTextColor(AppUtils.getColor(R.color.brown));
        balanceTextView.setText(AppUtils.getString(R.string.account_balance));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Placed right of the spacer and baseline-aligned with it, so the label's text sits on the
        // spacer's baseline at its own smaller size.
        params.addRule(RelativeLayout.RIGHT_OF, idRight);
        params.addRule(RelativeLayout.ALIGN_BASELINE, idRight);

        balanceTextView.setLayoutParams(params);

        return balanceTextView;
    }

    private RelativeLayout createFooterLayout(Context context, int idToBelow) {
        RelativeLayout footer = new RelativeLayout(context);
        footer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, idToBelow);
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(15));
        footer.setLayoutParams(params);

        return footer;
    }

    private RelativeLayout createHeaderLayout(Context context) {
        RelativeLayout header = new RelativeLayout(context);
        header.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, AppUtils.dpToPx(40), 0, 0);
        header.setLayoutParams(params);

        return header;
    }

    private ZalrirexTextView createCurrencyLabel(Context context, int idRight) {
        ZalrirexTextView currencyTextView = new ZalrirexTextView(context);
        currencyTextView.setId(View.generateViewId());
        // The trailing space adds a gap between the sign and the amount, on top of any layout
        // spacing.
        currencyTextView.setText(AppUtils.getString(R.string.dollar_sign_nt) + " ");
        currencyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        currencyTextView.setTextColor(AppUtils.getColor(R.color.brown));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 15 dp left margin separates the currency sign from the balance label, whose baseline
        // it shares.
        params.setMargins(AppUtils.dpToPx(15), 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, idRight);
        params.addRule(RelativeLayout.ALIGN_BASELINE, idRight);
        currencyTextView.setLayoutParams(params);

        return currencyTextView;
    }

    /**
     * No id is generated here because no other view is positioned against the amount, which is
     * centered vertically in the header rather than baseline-aligned.
     */
    private ZalrirexTextView createAmountView(Context context, int idRight) {
        ZalrirexTextView amountTextView = new ZalrirexTextView(context);
        amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_super_x_large));
        amountTextView.setTextColor(AppUtils.getColor(R.color.brown));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, idRight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        amountTextView.setLayoutParams(params);

        return amountTextView;

    }

    /**
     * Any exception from AppUtils.formatNumberWithComma or setText is swallowed, leaving the
     * amount with whatever text it had before, or empty if setData never succeeded.
     */
    public void setData(int balance) {
        try {
            amountView.setText(AppUtils.formatNumberWithComma(balance));
        } catch (Exception e) {
        }
    }

    private ZalrirexTextView createRefundNoticeView(Context context) {
        ZalrirexTextView remindView = new ZalrirexTextView(context);
        remindView.setId(View.generateViewId());
        remindView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        remindView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        remindView.setText(AppUtils.getString(R.string.not_find_refund_remind));

        // With no position rules, the notice sits at the footer's top-left, and the sign-in text
        // is laid out to its right.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remindView.setLayoutParams(params);

        return remindView;
    }

    /**
     * The confirm handler casts getContext() to Activity in order to finish it, so this view must
     * be created with an Activity context or the confirm tap throws ClassCastException.
     */
    private ZalrirexTextView createLoginSwitchView(final Context context, int idRight) {
        final ZalrirexTextView loginAnotherText = new ZalrirexTextView(context);
        loginAnotherText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        loginAnotherText.setTextColor(AppUtils.getColor(R.color.light_brown_white));
        loginAnotherText.setText(AppUtils.getString(R.string.sign_in_with_another));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, idRight);
        loginAnotherText.setLayoutParams(params);
        loginAnotherText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens unless ClickThrottle.allowSlowClick() returns true, so a
                // rejected tap opens no dialog.
                if (ClickThrottle.allowSlowClick()) {
                    final MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                    dialog.setCancelText(AppUtils.getString(R.string.no));
                    dialog.setConfirmText(AppUtils.getString(R.string.yes));
                    dialog.setTitleOnly(AppUtils.getString(R.string.logout_confirm));
                    dialog.show();
                    // Cancel only dismisses the dialog and leaves the session as it was.
                    dialog.setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatusLoader loader = new StatusLoader();
                            // The status request is sent with empty callbacks, so its result is
                            // ignored and the logout below runs as soon as the call returns,
                            // without waiting for a response.
                            loader.loadStatus(new ApiCallback() {
                                @Override
                                public void onFailure(String msg) {
                                }

                                @Override
                                public void onSuccess(Object obj) {
                                }
                            });

                            AppUtils.logout();
                            // currentPage is reset to the HOME value before the login page opens,
                            // and then the hosting activity is finished.
                            DisplayConfig.currentPage = PageType.HOME.getValue();
                            new Navigator().openPageWithText(getContext(), PageType.LOGIN, "5");
                            ((Activity) getContext()).finish();
                        }
                    });
                }

            }
        });

        return loginAnotherText;
    }
}
