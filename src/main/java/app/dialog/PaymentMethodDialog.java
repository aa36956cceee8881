/*
 * Shows a bottom sheet listing payment and delivery options for a product. The constructor builds
 * the view tree once in a fixed order: title frame, title text, content frame, PaymentMethodView,
 * then confirm button. The order matters because later layout rules read the ids of earlier views.
 * showDialog checks the Activity and sizes the window to the content width with bottom gravity and
 * a slide animation. It then fills the PaymentMethodView from the model's logistics list and shows
 * the dialog. Taps on the confirm button, or on the root outside the sheet, dismiss it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsInfo;
import tw.com.zalrirex.shopping.api.model.ProductPaymentModel;
import tw.com.zalrirex.shopping.contain_view.custom_view.PaymentMethodView;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.CartUtils;
import config.DisplayConfig;

public class PaymentMethodDialog extends Dialog {

    /**
     * PaymentMethodView
     */
    private PaymentMethodView paymentMethodView;

    /**
     * View
     */
    private View rootView;

    /**
     * Relative Layout
     */
    private RelativeLayout rootLayout;
    /**
     * Frame below the title that holds the PaymentMethodView. Its width is the content width less
     * margin_on_both_sides on each side.
     */
    private RelativeLayout contentLayout;
    private RelativeLayout titleLayout;

    /**
     * Zalrirex Text View
     */
    private ZalrirexTextView confirmText;
    private ZalrirexTextView titleText;

    /**
     * 建構函式
     **/
    public PaymentMethodDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize();
    }

    /**
     * 初始化參數
     **/
    private void initialize() {
        initRootView();
    }

    /**
     * 初始化確認按鈕
     **/
    private void initConfirmButton() {
        // Init Text
        confirmText = rootView.findViewById(R.id.payment_method_confirm_text_view);
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large));
        confirmText.setTextColor(AppUtils.getColor(R.color.white));
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setText(AppUtils.getString(R.string.success));
        confirmText.setBackground(createButtonBackground());

        // Init Layout
        double buttonWidthDouble = (double) AppUtils.getScreenSize().width - (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        // The button width starts from the full screen width, not the
        // DisplayConfig.contentWidths.width used for the content frame. It then subtracts
        // margin_on_both_sides twice; for a 1080 px screen and a 45 px margin that is 1080 - 90 =
        // 990.
        int buttonWidth = AppUtils.ceilToInt(buttonWidthDouble);
        int buttonHeight = AppUtils.getDimenPx(R.dimen.button_height);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        btnParams.setMargins(0, AppUtils.dpToPx(7.5f), 0, AppUtils.dpToPx(7.5f));
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This rule reads contentLayout's id, so initContentLayout must run before this method.
        btnParams.addRule(RelativeLayout.BELOW, contentLayout.getId());
        confirmText.setLayoutParams(btnParams);
        // The confirm button does nothing except dismiss the dialog.
        confirmText.setOnClickListener(new DismissClickListener());
    }

    /**
     * 綁定物流
     **/
    private void bindLogistics(ProductPaymentModel paymentModel) {
        // A null model, or a null or empty logisticsInfo, leaves the PaymentMethodView unfilled.
        // showDialog still shows the dialog in that case.
        if (paymentModel == null) {
            return;
        }
        if (paymentModel.logisticsInfo == null || paymentModel.logisticsInfo.size() <= 0) {
            return;
        }
        // The extra entry is built from the existing list and appended to the model's own
        // logisticsInfo, so the caller's list gains it too. A null result adds nothing.
        if (paymentModel.canUseLINEPay) {
            LogisticsInfo linePayInfo = CartUtils.createLinePayInfo(paymentModel.logisticsInfo);
            if (linePayInfo != null) {
                paymentModel.logisticsInfo.add(linePayInfo);
            }
        }
        for (int i = 0; i < paymentModel.logisticsInfo.size(); i++) {
            // When canUseFamily is set, each CVS entry is flagged isFamilyOnly before it reaches
            // the view. Entries go to setData one at a time in list order, with any appended entry
            // last.
            if (paymentModel.canUseFamily && paymentModel.logisticsInfo.get(i).type == PaymentType.CVS) {
                paymentModel.logisticsInfo.get(i).isFamilyOnly = true;
            }
            paymentMethodView.setData(paymentModel.logisticsInfo.get(i));
        }
        // Both calls run once, after every entry has been passed to setData.
        paymentMethodView.hideLastDivider();
        paymentMethodView.clearClickListeners();
    }

    /**
     * 初始化內容框
     **/
    private void initContentLayout() {
        contentLayout = rootView.findViewById(R.id.payment_method_content_relative_layout);
        // DisplayConfig.contentWidths.width is also the window width set in showDialog, so the
        // centered frame ends up inset by margin_on_both_sides on both sides of the window.
        int width = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width - (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // This rule reads titleLayout's id, so initTitleLayout must run first.
        contentParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
        contentLayout.setLayoutParams(contentParams);
    }

    /**
     * 初始化挑選付款方式的物件
     **/
    private void initPaymentView() {
        paymentMethodView = rootView.findViewById(R.id.payment_method_view);
        RelativeLayout.LayoutParams paymentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Leaves 20dp inside the content frame below the last option.
        paymentParams.setMargins(0, 0, 0, AppUtils.dpToPx(20.0f));
        paymentMethodView.setLayoutParams(paymentParams);
    }

    /**
     * 創建按鈕的圓角背景
     **/
    private GradientDrawable createButtonBackground() {
        GradientDrawable background = new GradientDrawable();
        // A radius equal to the full button height is more than half of it, which gives the button
        // fully rounded ends.
        background.setCornerRadius(AppUtils.getDimenPx(R.dimen.button_height));
        background.setColor(AppUtils.getColor(R.color.zalrirex_brown));
        return background;
    }

    /**
     * 初始化最外層
     **/
    private void initRootView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_method, null, true);
        // The root fills the window, so taps outside the sheet land here and dismiss the dialog.
        rootView.setOnClickListener(new DismissClickListener());
        rootLayout = rootView.findViewById(R.id.payment_method_relative_layout);
        // Setting even a null listener makes the view clickable. Taps on the white sheet are
        // therefore consumed here and never reach the root's dismiss listener.
        rootLayout.setOnClickListener(null);
        rootLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the sheet to the bottom of the full-height window.
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.setLayoutParams(rootParams);

        // Init
        initTitleLayout();
        initTitleText();
        // Calling initContentLayout before initTitleLayout, or initConfirmButton before
        // initContentLayout, hits a null field in the getId call of its BELOW rule.
        initContentLayout();
        initPaymentView();
        initConfirmButton();

        // set Root View
        setContentView(rootView);
    }

    /**
     * 初始化標題外框
     **/
    private void initTitleLayout() {
        titleLayout = rootView.findViewById(R.id.payment_method_title_relative_layout);
        // Fixed 60dp title bar spanning the sheet width; the title text is centered inside it.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(60.0f));
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayout.setLayoutParams(titleParams);
    }

    /**
     * 初始化標題文字
     **/
    private void initTitleText() {
        // Init Text
        titleText = rootView.findViewById(R.id.payment_method_title_text_view);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large));
        titleText.setTextColor(AppUtils.getColor(R.color.deep_black));
        titleText.setText(AppUtils.getString(R.string.payment_and_delivery));
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(titleParams);
    }

    /**
     * 顯示付款方式對話窗
     **/
    public void showDialog(Context context, ProductPaymentModel paymentModel) {
        // For a null context, a non-Activity context or a finishing Activity, this returns without
        // binding logistics or showing anything.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        } else {
            return;
        }

        // Set Window style
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        layoutParams.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Window animation style that is applied whenever this dialog's window is shown or hidden.
        layoutParams.windowAnimations = R.style.SlideDialogAnimation;
        window.setAttributes(layoutParams);

        // Set Logistics
        bindLogistics(paymentModel);

        // Show
        show();
    }

    /**
     * 關閉對話窗
     **/
    private class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shared by the root view and the confirm button. As an inner class, it can call the
            // enclosing dialog's dismiss.
            dismiss();
        }
    }
}
