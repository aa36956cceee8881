/*
 * Builds, entirely in code, a screen where the user picks one of four ReceiptEnum options and
 * fills in its details: a scroll area holds a two-by-two grid of option buttons, one detail
 * section per option and a reminder checkbox, above a bottom bar with a confirm button. A tap on
 * an option goes through setReceiptShow, which hides every section and then shows the matching
 * one, so later checks can find the choice by visibility. setData fills the fields and the
 * donation list from a ReceiptModel and opens its section. The barcode shortcut reads the model it
 * stores, so setData must run before confirm. Confirm runs onConfirmClick, which validates the
 * visible section and passes any error text to setReceiptModel. That method either toasts the
 * error or writes the choice into the shared cart's invoiceInfo and finishes the activity; a new
 * mobile barcode is written only after a remote check returns true.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.order.view.FormFieldView;
import app.order.view.SelectableItemView;
import app.dialog.LoadingDialog;
import app.event.EditTextsEvent;
import app.ui.view.NoOverscrollScrollView;
import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.RowLayoutFactory;
import app.util2.ToastHelper;
import app.navigation.ClickThrottle;
import config.DisplayConfig;
import config.FormFieldConfig;
import callback.ApiCallback;

import java.util.ArrayList;

import order.SingleParamApiTask;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ReceiptModel;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.CarrierType;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.enum_package.ReceiptEnum;
import tw.com.zalrirex.shopping.enum_package.ReceiptType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * A RelativeLayout whose children are all created in code: the scroll area and the bottom bar are
 * its direct children, and every other view sits inside optionContainer within the scroll area.
 */
public class ChooseInvoiceLayout extends RelativeLayout {

    private NoOverscrollScrollView contentView;
    private RelativeLayout optionContainer;
    private RelativeLayout bottomBar;
    private ZalrirexTextView confirmButton;
    private ZalrirexRecyclerView donateRecyclerView;
    /**
     * Built in setData; the row click listener calls notifyDataSetChanged on it to move the
     * selection mark.
     */
    private DonateAdapter donateAdapter;
    /**
     * Height given to optionContainer: the content height from DisplayConfig minus the toolbar
     * height and 70dp, rounded up.
     */
    private final int contentHeight;
    /**
     * Name of the chosen donation unit; the empty string stands for no choice, which
     * onConfirmClick rejects when the donate section is open.
     */
    private String selectedDonateUnit;
    private SelectableItemView confirmRemindView;
    /**
     * Model passed to setData; setReceiptModel compares a typed barcode against its carrierNumber
     * to decide whether the remote check can be skipped.
     */
    private ReceiptModel receiptModel;
    private ZalrirexTextView eInvoiceHint;
    private RelativeLayout mobileBarcodeLayout;
    private RelativeLayout companyTaxLayout;
    private ZalrirexTextView companyTaxRemindText;
    private RelativeLayout donateLayout;
    private FormFieldView mobileBarcodeInput;
    private FormFieldView confirmBarcodeInput;
    private FormFieldView uniformNumberInput;
    private ZalrirexTextView donateButton;
    private ZalrirexTextView eInvoiceButton;
    private ZalrirexTextView carrierButton;
    private ZalrirexTextView companyButton;

    /**
     * Click handler shared by the four option buttons; each instance keeps the ReceiptEnum of its
     * button and opens that section.
     */
    private class OptionClickListener implements OnClickListener
    {
        ReceiptEnum type;

        public OptionClickListener(ReceiptEnum type)
        {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            setReceiptShow(this.type);
        }
    }

    public ChooseInvoiceLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Example: with a content height of 1920px, a toolbar of 168px and dpToPx(70) returning
        // 210, this is 1542. The same sum is repeated for the donate area height in initView.
        contentHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.height - AppUtils.getDimenPx(R.dimen.tool_bar_height) - AppUtils.dpToPx(70));
        // Starts with no donation unit chosen, so confirming the donate section before a row is
        // tapped gives the validate_donate alert.
        this.selectedDonateUnit = "";
        this.initView(context);
    }

    private void initView(Context context)
    {
        // The order matters: the bottom bar must exist before initContentView anchors the scroll
        // area above its id, the confirm button is added into the bottom bar, and optionContainer
        // is added into the scroll area built just before it.
        this.initBottomBar();
        this.initConfirmButton();
        this.initContentView();
        this.initOptionContainer();

        // The option row; the hint, the barcode, tax and donate sections are all anchored below
        // its id.
        RelativeLayout invoiceLayout = new RowLayoutFactory().createRow(context);
        optionContainer.addView(invoiceLayout);

        ZalrirexTextView categoryTitle = this.createCategoryTitle();
        invoiceLayout.addView(categoryTitle);

        // Holds only the four option buttons, which setSelectBlock relies on when it casts every
        // child.
        RelativeLayout invoiceSectionLayout = this.createSectionLayout(categoryTitle.getId());
        invoiceLayout.addView(invoiceSectionLayout);

        this.eInvoiceButton = this.createEInvoiceButton();
        invoiceSectionLayout.addView(this.eInvoiceButton);

        // Grid layout: eInvoiceButton at top left, carrierButton to its right, companyButton below
        // eInvoiceButton, donateButton right of companyButton and below carrierButton.
        this.carrierButton = this.createCarrierButton(this.eInvoiceButton.getId());
        invoiceSectionLayout.addView(this.carrierButton);

        this.companyButton = this.createCompanyInvoiceButton(this.eInvoiceButton.getId());
        invoiceSectionLayout.addView(this.companyButton);

        this.donateButton = this.createDonateButton(this.companyButton.getId(), this.carrierButton.getId());
        invoiceSectionLayout.addView(this.donateButton);

        // Created without GONE, so this hint is what shows below the options before any option is
        // picked.
        this.eInvoiceHint = this.createHintText(invoiceLayout.getId(),
                                                R.string.invoice_no_require);
        optionContainer.addView(this.eInvoiceHint);
/////////////////////////////手機載具////////////////////////////////////////////////////////////////
        this.mobileBarcodeLayout = new RowLayoutFactory().createRowBelow(context, invoiceLayout.getId(), AppUtils.dpToPx(10));
        this.mobileBarcodeLayout.setVisibility(View.GONE);
        optionContainer.addView(mobileBarcodeLayout);

        FormFieldConfig config = new FormFieldConfig();
        config.hintRes = R.string.input_mobile_barcode;
        config.inputType = InputType.MOBILE_BARCODE;
        config.labelSizeRes =  R.dimen.font_xs_large;
        config.showDivider = true;

        this.mobileBarcodeInput = new FormFieldView(context,config);
        mobileBarcodeLayout.addView(this.mobileBarcodeInput);

        config = new FormFieldConfig();
        // belowId positions the confirm field relative to the first barcode field.
        config.belowId = this.mobileBarcodeInput.getId();
        config.hintRes = R.string.confirm_mobile_barcode;
        config.inputType = InputType.MOBILE_BARCODE;
        config.labelSizeRes = R.dimen.font_xs_large;
        config.showDivider = true;

        // Both barcode fields share the same input type; onConfirmClick requires their text to
        // match.
        this.confirmBarcodeInput = new FormFieldView(context,config);

        mobileBarcodeLayout.addView(this.confirmBarcodeInput);

///////////////統一編號/////////////////////////////////////////////////////////////////////////////
        this.companyTaxLayout = new RowLayoutFactory().createRowBelow(context, invoiceLayout.getId(), AppUtils.dpToPx(10));
        this.companyTaxLayout .setVisibility(View.GONE);
        optionContainer.addView(companyTaxLayout);

        config = new FormFieldConfig();
        config.hintRes = R.string.input_uniform_number;
        config.inputType = InputType.BUSINESS_REGISTRATION_NUMBER;
        config.labelSizeRes = R.dimen.font_xs_large;

        this.uniformNumberInput = new FormFieldView(context,config);
        uniformNumberInput.setId(View.generateViewId());
        companyTaxLayout.addView(this.uniformNumberInput);

        // The reminder text is a sibling in optionContainer anchored below the tax section;
        // setReceiptShow shows and hides it together with that section.
        this.companyTaxRemindText = this.createHintText(this.companyTaxLayout.getId(), R.string.receipt_company_tax_remind);
        companyTaxRemindText.setVisibility(View.GONE);
        optionContainer.addView(companyTaxRemindText);

        // Must come before the measuring below, since the donate height subtracts this view's
        // measured height.
        this.initConfirmRemind();

        // Measured now, before any layout pass, so their heights can size the donate area.
        invoiceLayout.measure(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        confirmRemindView.measure(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        // The donate area fills the space between the option row and the reminder pinned to the
        // bottom of optionContainer. Example: from the 1542 base, a 400px option row, a 150px
        // reminder and dpToPx(20) of 60 leave 932px.
        int donateLayoutHeight =  AppUtils.ceilToInt(DisplayConfig.contentWidths.height - AppUtils.getDimenPx(R.dimen.tool_bar_height) - AppUtils.dpToPx(70) - invoiceLayout.getMeasuredHeight() - confirmRemindView.getMeasuredHeight() - AppUtils.dpToPx(20));

        this.donateLayout = new RelativeLayout(context);
        donateLayout.setId(View.generateViewId());
        donateLayout.setVisibility(View.GONE);

        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, donateLayoutHeight);
        containerLayoutParams.addRule(RelativeLayout.BELOW, invoiceLayout.getId());
        containerLayoutParams.setMargins(0,AppUtils.dpToPx(10),0,0);
        donateLayout.setLayoutParams(containerLayoutParams);
        optionContainer.addView(donateLayout);

        ZalrirexArrowListView organizeTitle = new ZalrirexArrowListView(context);
        organizeTitle.setId(View.generateViewId());
        organizeTitle.layoutTextWithLeftMargin();
        organizeTitle.hideArrowIcon();
        organizeTitle.setTextSize(R.dimen.font_xs_large);
        organizeTitle.setTextColor(R.color.deep_black);
        organizeTitle.setIconAndText(0, AppUtils.getString(R.string.donate_organize));
        organizeTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50)));
        donateLayout.addView(organizeTitle);

        // A 1dp divider under the donate title; the list is anchored below it.
        RelativeLayout lineRelativeLayout = new RelativeLayout(context);
        lineRelativeLayout.setId(View.generateViewId());
        lineRelativeLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LayoutParams lineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,AppUtils.dpToPx(1));
        lineLayoutParams.addRule(RelativeLayout.BELOW, organizeTitle.getId());
        lineRelativeLayout.setLayoutParams(lineLayoutParams);
        donateLayout.addView(lineRelativeLayout);

        // The layout manager and adapter are attached later in setData, and only when the model
        // has a non-empty donateUnitList.
        this.donateRecyclerView = new ZalrirexRecyclerView(this.getContext());
        LayoutParams donateRecyclerViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        donateRecyclerViewLayoutParams.addRule(RelativeLayout.BELOW,lineRelativeLayout.getId());
        this.donateRecyclerView.setLayoutParams(donateRecyclerViewLayoutParams);
        donateLayout.addView(this.donateRecyclerView);

    }

    /**
     * Builds params for one option button in the two-column grid. Width is half of the screen
     * width less both side margins and the 12dp gap, rounded up: for 1080px, margins of 96px and a
     * 36px gap, (1080-96-36)/2 = 474. Left-column buttons take the side margin and right-column
     * ones the 12dp gap. A null ruleType adds no rule, which leaves the button at the top left.
     */
    private RelativeLayout.LayoutParams createOptionParams(Integer ruleType, Integer anchorId, boolean hasGap) {
        int buttonWidth;
        double buttonWidthDouble = ((double)(AppUtils.getScreenWidth(this.getContext()) - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double) - AppUtils.dpToPx(12)) / 2);
        buttonWidth = AppUtils.ceilToInt(buttonWidthDouble);

        int buttonHeight = AppUtils.dpToPx(40);
        int leftMargin = hasGap ? AppUtils.dpToPx(12) : AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        int bottomMargin = AppUtils.dpToPx(15);

        RelativeLayout.LayoutParams params = new LayoutParams(buttonWidth, buttonHeight);
        params.setMargins(leftMargin, 0, 0, bottomMargin);
        if (ruleType != null) {
            params.addRule(ruleType, anchorId);
        }
        return params;
    }

    /**
     * Posts an EditTextsEvent carrying the three input fields. setReceiptShow calls it only for
     * the 個人電子發票 and 捐贈發票 options.
     */
    private void initEditTextGroup()
    {
        ArrayList<ZalrirexEditText> editTexts = new ArrayList<>();
        editTexts.add(this.confirmBarcodeInput.getEditText());
        editTexts.add(this.mobileBarcodeInput.getEditText());
        editTexts.add(this.uniformNumberInput.getEditText());

        new EditTextsEvent(editTexts).postEvent();
    }

    /**
     * Centred horizontally below the category title, with wrap-content height.
     */
    private RelativeLayout createSectionLayout(int categoryTitleId) {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setId(View.generateViewId());
        RelativeLayout.LayoutParams par = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        par.addRule(RelativeLayout.BELOW, categoryTitleId);
        par.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(par);
        return layout;
    }

    /**
     * Bottom-left button, below eInvoiceButton, with the side margin on its left.
     */
    private ZalrirexTextView createCompanyInvoiceButton(int eInvoiceButtonId) {
        RelativeLayout.LayoutParams par = this.createOptionParams(RelativeLayout.BELOW, eInvoiceButtonId, false);

        ReceiptEnum invoiceType = ReceiptEnum.公司統一發票;
        ZalrirexTextView button = this.createOptionButton(AppUtils.getString(invoiceType.getValue()), par);
        button.setOnClickListener(new OptionClickListener(invoiceType));
        return button;
    }

    /**
     * A 55dp white bar pinned to the bottom of this layout; the scroll area is anchored above it.
     */
    private void initBottomBar()
    {
        this.bottomBar = new RelativeLayout(this.getContext());
        this.bottomBar.setId(View.generateViewId());
        this.bottomBar.setBackgroundColor(AppUtils.getColor(R.color.white));

        LayoutParams bottomBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(55));
        bottomBarLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(bottomBarLayoutParams);

        this.addView(bottomBar);
    }

    /**
     * The button fills the bar less 15dp on each side and 7dp top and bottom, so it is 41dp tall
     * inside the 55dp bar.
     */
    private void initConfirmButton()
    {
        this.confirmButton = new ZalrirexTextView(this.getContext());
        this.confirmButton.setId(View.generateViewId());
        this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppUtils.getDimenPx(R.dimen.font_xs_large));
        this.confirmButton.setTextColor(AppUtils.getColor(R.color.white));
        this.confirmButton.setText(AppUtils.getString(R.string.confirm_str));
        this.confirmButton.setGravity(Gravity.CENTER);

        confirmButton.setBackground(createButtonBackground());

        LayoutParams confirmButtonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        confirmButtonLayoutParams.setMargins(AppUtils.dpToPx(15),AppUtils.dpToPx(7),AppUtils.dpToPx(15),AppUtils.dpToPx(7));
        confirmButton.setLayoutParams(confirmButtonLayoutParams);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Confirm runs only when ClickThrottle.allowSlowClick allows it; any exception
                    // from the confirm path is caught here and dropped.
                    if(ClickThrottle.allowSlowClick()) {
                        onConfirmClick();
                    }
                } catch (Exception ignored) {
                }
            }
        });

        this.bottomBar.addView(this.confirmButton);
    }

    /**
     * Gray multi-line text below the given view, with the side margin on the left, a 15dp top gap
     * and 1.2 line spacing.
     */
    private ZalrirexTextView createHintText(int ruleBelowViewId, int textId) {
        Context context = this.getContext();
        float textSize = AppUtils.getDimenPx(R.dimen.font_medium);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(15), 0, 0);
        params.addRule(RelativeLayout.BELOW, ruleBelowViewId);

        ZalrirexTextView textView = new ZalrirexTextView(context);
        textView.setId(View.generateViewId());
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        textView.setText(AppUtils.getString(textId));
        textView.setLineSpacing(0,1.2f);
        return textView;
    }

    /**
     * Bottom-right button: right of companyButton with the 12dp gap and below carrierButton.
     */
    private ZalrirexTextView createDonateButton(int companyButtonId, int carrierButtonId) {
        RelativeLayout.LayoutParams params = this.createOptionParams(RelativeLayout.RIGHT_OF, companyButtonId, true);
        params.addRule(RelativeLayout.BELOW, carrierButtonId);

        ReceiptEnum invoiceType = ReceiptEnum.捐贈發票;
        ZalrirexTextView button = this.createOptionButton(AppUtils.getString(invoiceType.getValue()), params);
        button.setOnClickListener(new OptionClickListener(invoiceType));
        return button;
    }

    /**
     * Top-left button with no anchor rule. It starts with the brown stroke, while its text stays
     * gray until setSelectBlock runs.
     */
    private ZalrirexTextView createEInvoiceButton()
    {
        RelativeLayout.LayoutParams params = this.createOptionParams(null, null, false);

        ReceiptEnum invoiceType = ReceiptEnum.個人電子發票;
        ZalrirexTextView button = this.createOptionButton(AppUtils.getString(invoiceType.getValue()), params);
        button.setOnClickListener(new OptionClickListener(invoiceType));
        button.setBackgroundResource(R.drawable.design_stroke_zalrirex_brown);
        return button;
    }

    /**
     * Fixed at contentHeight rather than wrap content, so the reminder aligned to its bottom stays
     * at a fixed place and the donate height sum holds.
     */
    private void initOptionContainer()
    {
        optionContainer = new RelativeLayout(this.getContext());
        optionContainer.setId(View.generateViewId());

        LayoutParams optionContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, this.contentHeight);
        optionContainer.setLayoutParams(optionContainerLayoutParams);
        contentView.addView(optionContainer);
    }

    /**
     * Top of the option row with no position rule: the side margin on the left and 15dp above and
     * below.
     */
    private ZalrirexTextView createCategoryTitle() {
        float textSize = AppUtils.getDimenPx(R.dimen.font_xs_large);
        String text = AppUtils.getString(R.string.invoice_category);
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setId(View.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setTextColor(AppUtils.getColor(R.color.deep_black));
        textView.setText(text);

        RelativeLayout.LayoutParams par = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        par.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(15), 0, AppUtils.dpToPx(15));
        textView.setLayoutParams(par);

        return textView;
    }

    /**
     * Option buttons start gray-bordered; small screens get the smaller font.
     */
    private ZalrirexTextView createOptionButton(String text, RelativeLayout.LayoutParams params) {
        Context context = this.getContext();
        float textSize;
        if (AppUtils.isSmallScreen()) {
            textSize = AppUtils.getDimenPx(R.dimen.font_x_small);
        }
        else {
            textSize = AppUtils.getDimenPx(R.dimen.font_medium);
        }

        ZalrirexTextView button = new ZalrirexTextView(context);
        button.setId(View.generateViewId());
        button.setLayoutParams(params);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        button.setTextColor(AppUtils.getColor(R.color.deep_gray));
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.design_border_gray);
        return button;
    }

    /**
     * Runs only after onConfirmClick has built the alert message. An empty message means the
     * visible section passed its checks. In that case the choice is written into
     * DisplayConfig.cart.invoiceInfo, which is changed in place rather than replaced.
     * The invoice type is taken from whichever section is VISIBLE, checked in a fixed order:
     * e-invoice hint, company tax, mobile barcode, donate. If none is visible, nothing is written
     * and the screen stays open.
     */
    private void setReceiptModel(String alertMessage) {
        Context context = this.getContext();
        if (alertMessage.isEmpty()) {
            ShoppingCartListItem shoppingItem = DisplayConfig.cart;
            if (shoppingItem != null) {
                ReceiptModel invoiceInfo = shoppingItem.invoiceInfo;
                if (invoiceInfo != null) {
                    // Once validation has passed, the reminder choice is saved back to
                    // DisplayConfig.returnConfirm, which initConfirmRemind reads when the screen
                    // is built again.
                    DisplayConfig.returnConfirm = confirmRemindView.getSelect();
                    // Read from the confirm field; after onConfirmClick's checks it equals the
                    // first barcode field.
                    String carrierNumber = confirmBarcodeInput.getText() ;
                    String uniformNumber = uniformNumberInput.getText();

                    if(this.eInvoiceHint.getVisibility() == View.VISIBLE)
                    {
                        // 個人電子發票
                        invoiceInfo.receiptEnum = ReceiptEnum.個人電子發票;
                        invoiceInfo.receiptType = ReceiptType.發票託管;
                        invoiceInfo.carrierType = CarrierType.會員載具;
                        ZalrirexApplication.finishActivity(context);
                    }
                    else if(this.companyTaxLayout.getVisibility() == View.VISIBLE)
                    {
                        // 公司統一發票
                        invoiceInfo.receiptEnum = ReceiptEnum.公司統一發票;
                        invoiceInfo.receiptType = ReceiptType.隨貨寄送;
                        invoiceInfo.companyTaxId = uniformNumber;
                        invoiceInfo.carrierType = CarrierType.無使用;
                        ZalrirexApplication.finishActivity(context);
                    }
                    else if(this.mobileBarcodeLayout.getVisibility() == View.VISIBLE)
                    {
                        // 個人載具
                        if(carrierNumber != null && !carrierNumber.isEmpty())
                        {
                            // A non-empty barcode equal to the one the model came with finishes at
                            // once. Any other barcode goes to verifyMobileBarcode, which finishes
                            // only after a true result.
                            String receiptCarrierNumber = receiptModel.carrierNumber;
                            if((receiptCarrierNumber != null && !receiptCarrierNumber.isEmpty()) && carrierNumber.equals(receiptModel.carrierNumber))
                            {
                                invoiceInfo.receiptEnum = ReceiptEnum.個人載具;
                                invoiceInfo.receiptType = ReceiptType.發票託管;
                                invoiceInfo.carrierType = CarrierType.手機條碼;
                                invoiceInfo.carrierNumber = carrierNumber;
                                ZalrirexApplication.finishActivity(context);
                                return;
                            }
                        }
                        this.verifyMobileBarcode(carrierNumber,invoiceInfo);
                    }
                    else if(this.donateLayout.getVisibility() == View.VISIBLE)
                    {
                        // 捐贈
                        invoiceInfo.receiptEnum = ReceiptEnum.捐贈發票;
                        invoiceInfo.receiptType = ReceiptType.發票捐贈;
                        invoiceInfo.carrierType = CarrierType.愛心碼;
                        invoiceInfo.donateUnitRecord = this.selectedDonateUnit;
                        ZalrirexApplication.finishActivity(context);
                    }

                    // Reached after every branch; the barcode branch may still be waiting on its
                    // remote check at this point.
                    return;
                }
            }
            // Reached only when the cart or its invoiceInfo is null: a system error toast is
            // shown, then the screen closes.
            ToastHelper.show(AppUtils.getString(R.string.system_error));
            ZalrirexApplication.finishActivity(context);
        }
        else {
            // Validation failed: the message is shown and the screen stays open with nothing
            // written.
            ToastHelper.show(alertMessage);
        }
    }

    /**
     * Every section is hidden first, so the one shown is the only one visible, and the VISIBLE
     * checks in onConfirmClick and setReceiptModel pick it. For 公司統一發票 the reminder text is shown
     * along with the tax section.
     */
    private void setReceiptShow(ReceiptEnum type) {
        try {
            this.mobileBarcodeLayout.setVisibility(View.GONE);
            this.eInvoiceHint.setVisibility(View.GONE);
            this.companyTaxLayout.setVisibility(View.GONE);
            this.companyTaxRemindText.setVisibility(View.GONE);
            this.donateLayout.setVisibility(View.GONE);
            switch (type) {
                case 個人電子發票:
                    this.setSelectBlock(eInvoiceButton);
                    this.eInvoiceHint.setVisibility(View.VISIBLE);
                    this.initEditTextGroup();
                    break;
                case 捐贈發票:
                    this.setSelectBlock(donateButton);
                    this.donateLayout.setVisibility(View.VISIBLE);
                    this.initEditTextGroup();
                    break;
                case 公司統一發票:
                    this.setSelectBlock(companyButton);
                    this.companyTaxLayout.setVisibility(View.VISIBLE);
                    this.companyTaxRemindText.setVisibility(View.VISIBLE);

                    break;
                case 個人載具:
                    this.setSelectBlock(carrierButton);
                    this.mobileBarcodeLayout.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Every child of the button's parent is cast to ZalrirexTextView. The section layout must
     * therefore hold only the four option buttons. All buttons are reset to gray before the chosen
     * one turns brown.
     */
    private void setSelectBlock(ZalrirexTextView selectedButton) {
        RelativeLayout parent = (RelativeLayout) selectedButton.getParent();
        for (int index = 0; index < parent.getChildCount(); ++index) {
            ZalrirexTextView button = (ZalrirexTextView) parent.getChildAt(index);
            button.setTextColor(AppUtils.getColor(R.color.deep_gray));
            button.setBackgroundResource(R.drawable.design_border_gray);
        }

        selectedButton.setTextColor(AppUtils.getColor(R.color.brown));
        selectedButton.setBackgroundResource(R.drawable.design_stroke_zalrirex_brown);
    }

    /**
     * Top-right button: right of eInvoiceButton with the 12dp gap.
     */
    private ZalrirexTextView createCarrierButton(int eInvoiceButtonId) {
        RelativeLayout.LayoutParams params = this.createOptionParams(RelativeLayout.RIGHT_OF, eInvoiceButtonId, true);

        ReceiptEnum invoiceType = ReceiptEnum.個人載具;
        ZalrirexTextView button = this.createOptionButton(AppUtils.getString(invoiceType.getValue()), params);
        button.setOnClickListener(new OptionClickListener(invoiceType));
        return button;
    }

    /**
     * Filled background for the confirm button, with its corner radius taken from the toolbar
     * height dimension.
     */
    private GradientDrawable createButtonBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.getDimenPx(R.dimen.tool_bar_height));
        background.setColor(AppUtils.getColor(R.color.zalrirex_brown));
        return background;
    }

    /**
     * A selectable row pinned to the bottom of optionContainer. It starts from
     * DisplayConfig.returnConfirm and each tap flips it, while the value is saved only in
     * setReceiptModel.
     */
    private void initConfirmRemind()
    {
        this.confirmRemindView = new SelectableItemView(this.getContext());
        this.confirmRemindView.setId(View.generateViewId());
        this.confirmRemindView.setTextSize(R.dimen.font_medium);
        this.confirmRemindView.setData(AppUtils.getString(R.string.confirm_order_remind));
        this.confirmRemindView.setSelect(DisplayConfig.returnConfirm);

        RelativeLayout.LayoutParams confirmRemindViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        confirmRemindViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        confirmRemindView.setLayoutParams(confirmRemindViewLayoutParams);

        this.confirmRemindView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemindView.toggleSelect();
            }
        });

        this.optionContainer.addView(this.confirmRemindView);
    }

    /**
     * Fills the root above the bottom bar, so bottomBar must already be set.
     */
    private void initContentView()
    {
        this.contentView = new NoOverscrollScrollView(getContext());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ABOVE, this.bottomBar.getId());
        this.contentView.setLayoutParams(layoutParams);

        this.addView(contentView);
    }

    /**
     * Shows a loading dialog and sends the barcode through SingleParamApiTask, and the dialog is
     * dismissed on either result. A failure shows the error text. A true result writes 個人載具 with
     * the barcode into invoiceInfo and finishes. A false result leaves the screen open with
     * nothing written.
     */
    private void verifyMobileBarcode(String carrierNumber, ReceiptModel invoiceInfo)
    {
        Context context = this.getContext();
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
        loadingDialog.showIfActivityAlive(context);

        new SingleParamApiTask().execute(carrierNumber, new ApiCallback<Boolean>() {
            @Override
            public void onFailure(String error)
            {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showError(error);
            }

            @Override
            public void onSuccess(Boolean data) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (data) {
                    // 個人載具
                    invoiceInfo.receiptEnum = ReceiptEnum.個人載具;
                    invoiceInfo.receiptType = ReceiptType.發票託管;
                    invoiceInfo.carrierType = CarrierType.手機條碼;
                    invoiceInfo.carrierNumber = carrierNumber;
                    ZalrirexApplication.finishActivity(context);
                }
            }
        });
    }

    /**
     * Checks only the visible section, then hands the first failing message, or an empty string,
     * to setReceiptModel. Barcode checks run in this order: first field empty, confirm field
     * empty, fields differ, format fails. The tax number is checked for empty first, then for
     * format. The donate section needs a chosen unit. The eInvoiceHint section has no checks.
     */
    public void onConfirmClick()
    {
        try {
            String alertMessage = "";
            String carrierNumber;
            String confirmNumber;
            String uniformNumber;
            if (this.mobileBarcodeLayout.getVisibility() == View.VISIBLE) {
                carrierNumber = this.mobileBarcodeInput.getText();
                confirmNumber = this.confirmBarcodeInput.getText();

                if (carrierNumber == null || carrierNumber.isEmpty()) {
                    alertMessage = AppUtils.getString(R.string.mobile_barcode_empty);
                }
                else if (confirmNumber == null || confirmNumber.isEmpty()) {
                    alertMessage = AppUtils.getString(R.string.confirm_mobile_barcode_empty);
                }
                else if (!carrierNumber.equals(confirmNumber)) {
                    alertMessage = AppUtils.getString(R.string.confirm_mobile_barcode_fail);
                }
                else if (!PhoneValidator.isValidMobileBarcode(confirmNumber)) {
                    alertMessage = AppUtils.getString(R.string.confirm_mobile_barcode_format_fail);
                }
            }
            else if (this.companyTaxLayout.getVisibility() == View.VISIBLE) {
                uniformNumber = this.uniformNumberInput.getText();
                if (uniformNumber == null || uniformNumber.isEmpty()) {
                    alertMessage = AppUtils.getString(R.string.uniform_number_empty);
                }
                else if (!PhoneValidator.isValidUniformNumber(uniformNumber)) {
                    alertMessage = AppUtils.getString(R.string.uniform_number_fail);
                }

            }
            else if (this.donateLayout.getVisibility() == View.VISIBLE) {
                if (this.selectedDonateUnit.isEmpty())
                {
                    alertMessage = AppUtils.getString(R.string.validate_donate);
                }
            }
            this.setReceiptModel(alertMessage);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the model, opens its section, then prefills: both barcode fields take carrierNumber,
     * the tax field takes companyTaxId and the donation choice takes donateUnitRecord. A null
     * value leaves its field as it is, and any exception ends the method early.
     */
    public void setData(ReceiptModel receiptModel) {
        try {
            this.receiptModel = receiptModel;
            this.setReceiptShow(this.receiptModel.receiptEnum);

            String confirmBarcode = this.receiptModel.carrierNumber;
            if(confirmBarcode != null)
            {
                this.confirmBarcodeInput.setText(confirmBarcode);
            }

            String mobileBarcode = this.receiptModel.carrierNumber;
            if(mobileBarcode != null)
            {
                this.mobileBarcodeInput.setText(mobileBarcode);
            }

            String companyTaxNumber = this.receiptModel.companyTaxId;
            if(companyTaxNumber != null)
            {
                this.uniformNumberInput.setText(companyTaxNumber);
            }

            // Set before the adapter is built, so the first bind already marks the saved unit.
            String donateUnitRecord = this.receiptModel.donateUnitRecord;
            if(donateUnitRecord != null)
            {
                this.selectedDonateUnit = donateUnitRecord;
            }

            ArrayList<String> donateUnitList = this.receiptModel.donateUnitList;
            // With a null or empty list no adapter is attached, so the donate area shows only its
            // title and divider.
            if((donateUnitList != null) && donateUnitList.size() > 0)
            {
                this.donateRecyclerView.setLayoutManager(new ZalrirexLinearLayoutManager(this.getContext()));
                this.donateAdapter = new DonateAdapter(this.receiptModel.donateUnitList);
                this.donateRecyclerView.setAdapter(this.donateAdapter);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists donation units. The selection lives in the outer selectedDonateUnit, so every row
     * compares itself against that one value.
     */
    private class DonateAdapter extends RecyclerView.Adapter<DonateAdapter.DonateViewHolder> {

        private ArrayList<String> items;

        public DonateAdapter(ArrayList<String> items)
        {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull DonateViewHolder holder, int position) {
            try {
                // Guard for positions past the end of the list.
                if(position >= this.items.size())
                {
                    return;
                } else {
                    String donateUnitString = this.items.get(position);
                    // Names match ignoring case, so "abc" and "ABC" both mark the row.
                    int selectImageResId =  (selectedDonateUnit != null && selectedDonateUnit.equalsIgnoreCase(donateUnitString)) ? R.drawable.ic_selecticon_zalrirex_brown : R.drawable.ic_unselecticon;
                    holder.selectImage.setBackgroundResource(selectImageResId);
                    holder.donateText.setText(donateUnitString);
                    // The listener keeps the bound position and reads the item again on click.
                    holder.rootLayout.setOnClickListener(new DonateItemClickListener(position));
                }
            } catch (Exception ignored) {
            }
        }

        @NonNull
        @Override
        public DonateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout params from the XML root are not applied; the
            // holder sets params in code.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_choose_invoice_list_design, null);
            return new DonateViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        private class DonateItemClickListener implements View.OnClickListener
        {
            private int position;

            public DonateItemClickListener(int position)
            {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Tapping the chosen row again changes nothing, so a choice can be switched but
                // not cleared. Any other row becomes the choice, and the whole list rebinds to
                // move the mark.
                if(this.position < items.size())
                {
                    String donateUnit = items.get(this.position);
                    if(!donateUnit.equalsIgnoreCase(selectedDonateUnit))
                    {
                        selectedDonateUnit = items.get(this.position);
                        donateAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Finds the row's three views and lays them out in code: an 18dp mark centred on the left,
         * the text to its right with 18dp above and below, and a 1dp line at the bottom.
         */
        public class DonateViewHolder extends RecyclerView.ViewHolder
        {

            private RelativeLayout rootLayout;
            private ZalrirexImageView selectImage;
            private ZalrirexTextView donateText;
            private RelativeLayout lineView;

            public DonateViewHolder(View itemView) {
                super(itemView);

                this.rootLayout = itemView.findViewById(R.id.choose_invoice_relative_layout);
                this.rootLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
                this.rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                this.selectImage = itemView.findViewById(R.id.choose_invoice_select_image_view);
                this.selectImage.setBackgroundResource(R.drawable.ic_unselecticon);
                LayoutParams selectImageLayoutParams = new LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18));
                selectImageLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.dpToPx(10), 0);
                selectImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                this.selectImage.setLayoutParams(selectImageLayoutParams);

                this.donateText = itemView.findViewById(R.id.choose_invoice_donate_text_view);
                this.donateText.setTextColor(AppUtils.getColor(R.color.deep_black));
                this.donateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                this.donateText.setLineSpacing(0,1.2f);
                LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(0, AppUtils.dpToPx(18), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(18));
                textLayoutParams.addRule(RelativeLayout.RIGHT_OF, selectImage.getId());
                textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                this.donateText.setLayoutParams(textLayoutParams);

                this.lineView = itemView.findViewById(R.id.choose_invoice_line_relative_layout);
                this.lineView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
                RelativeLayout.LayoutParams lineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,AppUtils.dpToPx(1));
                lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.lineView.setLayoutParams(lineLayoutParams);
            }
        }
    }
}
