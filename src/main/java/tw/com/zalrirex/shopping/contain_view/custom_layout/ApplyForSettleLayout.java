/*
 * Builds a settlement-application screen in code. A bank account view sits at the top, with the
 * settle amount row and a reminder line below it, and a white bar pinned to the bottom holds the
 * send button. setData fills in the amount and attaches click listeners: the bank view opens bank
 * management, and the send button opens a yes/no dialog. Confirming shows a loading dialog and
 * calls applySettle with the selected account's id. On success the current activity closes through
 * ZalrirexApplication.finishActivity and the settle history page opens; errors appear as toasts.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.BankAccountView;

import java.util.ArrayList;

import api.ApiClient;
import callback.ApiCallback;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import config.DisplayConfig;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.Alignment;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class ApplyForSettleLayout extends RelativeLayout
{
    /**
     * Sits at the top of the layout; its id anchors the price row, and setData gives it its click
     * listener.
     */
    private BankAccountView bankList;
    private RelativeLayout settleContainer;
    /**
     * Added to bottomBar, not directly to this layout; its listener is set only in setData.
     */
    private ZalrirexTextView sendButton;
    /**
     * Blank until setData writes the comma-formatted amount.
     */
    private ZalrirexTextView priceText;
    private RelativeLayout bottomBar;
    private ZalrirexTextView remindText;

    public ApplyForSettleLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    /**
     * Order matters: bottomBar must exist before the send button is added to it. The price row
     * anchors below bankList's id, and the reminder anchors below the price container's id.
     * Reordering would leave a null parent or anchor.
     */
    private void initViews()
    {
        initBottomBar();
        initSendButton();
        initBankList();
        initPriceSection();
        initRemindText();
    }

    private void initPriceSection()
    {
        // Row centered horizontally 40 dp below the bank list; its children chain left to right
        // with RIGHT_OF rules.
        settleContainer = new RelativeLayout(getContext());
        settleContainer.setId(View.generateViewId());
        LayoutParams settleContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        settleContainerParams.addRule(RelativeLayout.BELOW, bankList.getId());
        settleContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        settleContainerParams.setMargins(0,AppUtils.dpToPx(40.0F),0,0);
        settleContainer.setLayoutParams(settleContainerParams);

        ZalrirexTextView priceKeyText = new ZalrirexTextView(getContext());
        priceKeyText.setId(View.generateViewId());
        priceKeyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        priceKeyText.setTextColor(AppUtils.getColor(R.color.brown));
        priceKeyText.setText(AppUtils.getString(R.string.settle_price));
        priceKeyText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        settleContainer.addView(priceKeyText);

        ZalrirexTextView unitText = new ZalrirexTextView(getContext());
        unitText.setId(View.generateViewId());
        unitText.setText(AppUtils.getString(R.string.dollar_sign_nt) + " ");
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        unitText.setTextColor(AppUtils.getColor(R.color.brown));
        LayoutParams unitTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        unitTextParams.setMargins(AppUtils.dpToPx(15.0F), 0, 0, 0);
        // ALIGN_BASELINE keeps the smaller currency label on the same text baseline as the larger
        // title.
        unitTextParams.addRule(RelativeLayout.RIGHT_OF, priceKeyText.getId());
        unitTextParams.addRule(RelativeLayout.ALIGN_BASELINE, priceKeyText.getId());
        unitText.setLayoutParams(unitTextParams);
        settleContainer.addView(unitText);

        priceText = new ZalrirexTextView(getContext());
        priceText.setId(View.generateViewId());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_super_x_large));
        priceText.setTextColor(AppUtils.getColor(R.color.brown));
        LayoutParams priceTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Amount chained right of the currency sign, so the row reads title, sign, amount on one
        // baseline.
        priceTextParams.addRule(RelativeLayout.RIGHT_OF, unitText.getId());
        priceTextParams.addRule(RelativeLayout.ALIGN_BASELINE, unitText.getId());
        priceText.setLayoutParams(priceTextParams);
        settleContainer.addView(priceText);

        addView(settleContainer);
    }

    private void initBottomBar()
    {
        bottomBar = new RelativeLayout(getContext());
        bottomBar.setId(View.generateViewId());
        bottomBar.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom edge; its height wraps the send button plus that button's 5 dp top
        // and bottom margins.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(layoutParams);
        addView(bottomBar);
    }

    private void initRemindText()
    {
        remindText = new ZalrirexTextView(getContext());
        remindText.setId(View.generateViewId());
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        remindText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        remindText.setText(AppUtils.getString(R.string.settle_remind));
        LayoutParams remindTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remindTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Placed under the price row and indented by the side margin on both sides, so long
        // reminder text wraps inside them.
        remindTextParams.addRule(RelativeLayout.BELOW, settleContainer.getId());
        remindTextParams.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                AppUtils.dpToPx(13.0F),
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0);
        remindText.setLayoutParams(remindTextParams);
        addView(remindText);
    }

    private void initSendButton()
    {
        sendButton = new ZalrirexTextView(getContext());
        sendButton.setId(View.generateViewId());
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        sendButton.setTextColor(AppUtils.getColor(R.color.white));
        sendButton.setText(AppUtils.getString(R.string.send));
        sendButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
        sendButton.setGravity(Gravity.CENTER);
        // Content width from DisplayConfig, set at app start by getScreenSize, minus the double
        // side margin and rounded up. Example: 1080 px minus 64 px gives 1016 px.
        int sendButtonWidth = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width - (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        int sendButtonHeight = AppUtils.getDimenPx(R.dimen.button_height);
        LayoutParams sendButtonParams = new LayoutParams(sendButtonWidth, sendButtonHeight);
        sendButtonParams.setMargins(0, AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F));
        sendButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sendButton.setLayoutParams(sendButtonParams);
        bottomBar.addView(sendButton);
    }

    private void initBankList()
    {
        bankList = new BankAccountView(getContext());
        bankList.setId(View.generateViewId());
        // Full width with wrapped height; it has no position rules, so it sits at the top of this
        // layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bankList.setLayoutParams(params);
        addView(bankList);
    }
    /**
     * Returns without a dialog when accounts is null or has no selected account. Any exception
     * while building the dialog is swallowed, so no dialog appears.
     */
    public void showApplyDialog(MemberBankAccounts accounts)
    {
        if (accounts != null)
        {
            try
            {
                SettleAccount account = accounts.getSelectedAccount();

                if (account == null)
                {
                    return;
                }

                MessageDialog applyDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                applyDialog.setCancelText(AppUtils.getString(R.string.no));
                applyDialog.setConfirmText(AppUtils.getString(R.string.yes));
                applyDialog.setNotCancelable();
                applyDialog.setContentAligned(AppUtils.getString(R.string.love_remind), AppUtils.getString(R.string.settle_send_remind), Alignment.LEFT);

                applyDialog.show();

                // Listeners are attached after show(), and each button dismisses the dialog
                // itself.
                applyDialog.setCancelListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        applyDialog.dismiss();
                    }
                });

                applyDialog.setConfirmListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Gated by ClickThrottle like the send button; a refused tap does nothing
                        // and the dialog stays open.
                        if (ClickThrottle.allowSlowClick())
                        {
                            // Shown before the confirm dialog is dismissed. Each outcome below
                            // (success, API error or thrown exception) dismisses it.
                            final LoadingDialog dialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
                            dialog.showIfActivityAlive(getContext());
                            applyDialog.dismiss();

                            try
                            {
                                (new ApiClient()).applySettle(account.id, new ApiCallback()
                                {
                                    @Override
                                    public void onSuccess(Object object)
                                    {
                                        dialog.dismiss();
                                        ToastHelper.showFor(AppUtils.getString(R.string.apply_settle_success), 2);
                                        // Acts only when getContext() is an Activity. If this was
                                        // the only screen left it also starts HomeActivity, and
                                        // then settle history opens on top.
                                        ZalrirexApplication.finishActivity(getContext());

                                        Navigator navi = new Navigator();
                                        navi.openPage(getContext(), PageType.SETTLE_HISTORY);
                                    }

                                    @Override
                                    public void onError(String errorMessage)
                                    {
                                        dialog.dismiss();
                                        ToastHelper.showError(errorMessage);
                                    }
                                });
                            }
                            catch (Exception ex)
                            {
                                dialog.dismiss();
                                ToastHelper.showError(ex.toString());
                            }
                        }
                    }
                });
            }
            catch (Exception ex)
            {
            }
        }
    }

    /***
     * 把member account物件設定到layout裡，並對元件註冊監聽事件。
     */
    public void setData(MemberBankAccounts accounts)
    {
        if (accounts != null)
        {
            try
            {
                ArrayList<KeyValuePair> laBankOption = accounts.bankOptions;
                // Amount and listeners are applied only when bank options exist. With none, the
                // price stays blank and neither view reacts to clicks; exceptions here are
                // swallowed the same way.
                if (laBankOption != null && !laBankOption.isEmpty())
                {
                    priceText.setText(AppUtils.formatNumberWithComma(accounts.amount));
                    bankList.setData(accounts.getSelectedAccount());
                    bankList.setOnClickListener(new BankAccountClickListener(accounts));
                    sendButton.setOnClickListener(new ApplySettleClickListener(accounts));
                }
            }
            catch (Exception ex)
            {

            }
        }
    }

    /***
     * 點銀行清單後開啟銀行帳戶畫面。
     */
    private class BankAccountClickListener implements OnClickListener
    {
        private MemberBankAccounts accounts;

        @Override
        public void onClick(View v)
        {
            if (ClickThrottle.allowSlowClick())
            {
                // Passes the whole accounts object, which holds both the bank option list and the
                // current selection.
                new Navigator().openBankManagement(getContext(), accounts);
            }
        }

        private BankAccountClickListener(MemberBankAccounts accounts)
        {
            this.accounts = accounts;
        }
    }

    /***
     * 送出按鈕後，確認使用者是否真的要send，並打申請提領API
     */
    private class ApplySettleClickListener implements OnClickListener
    {
        private MemberBankAccounts accounts;

        @Override
        public void onClick(View v)
        {
            if (ClickThrottle.allowSlowClick())
            {
                // The accounts object captured in setData is read again at tap time, so
                // showApplyDialog uses whatever account is selected then.
                showApplyDialog(accounts);
            }
        }

        private ApplySettleClickListener(MemberBankAccounts accounts)
        {
            this.accounts = accounts;
        }
    }
}
