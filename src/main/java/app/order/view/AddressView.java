/*
 * Builds a consignee card for the order screen, entirely in code. A white address block shows the
 * name, a masked phone, the address, an optional detail line, a reminder badge and a label. Below
 * it sit a divider, an outer-islands note and a phone entry row with a clear button. The
 * constructor runs initViews once, and creation order matters because later views anchor to ids or
 * parents made earlier. Callers fill the card through one of two setData overloads and toggle
 * parts with the public show, hide and set methods. The ConsigneeItem path checks the postal code
 * asynchronously and routes the answer through messageHandler, where dataRequestId discards
 * answers made stale by a newer setData call.
 */
package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import state.ScreenInfo;
import app.util2.AppUtils;
import callback.ApiCallback;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * The root carries the gray background and holds four direct children: addressContainer at the
 * top, divider and outerIslandsText both placed BELOW addressContainer, and addPhoneLayout placed
 * BELOW outerIslandsText.
 */
public class AddressView extends RelativeLayout{
    /** 圖元件 */
    private RelativeLayout addressContainer;// 容器
    /**
     * It is visible only while phoneLastDigitsInput holds text, and tapping it empties that input.
     */
    private ZalrirexImageView clearButton;// 清除button
    /** 主畫面的元件 */
    private ZalrirexTextView phoneView;// 電話
    private ZalrirexTextView nameView;// 名字
    /**
     * setAddressRemindImageView and setHintStoreRemindShow both write this view, so the last call
     * decides its text and visibility; when it is shown, its measured width is taken off
     * nameView's maximum width.
     */
    private ZalrirexTextView remindView;// 提示字樣
    private ZalrirexTextView addressView;// 地址
    private ZalrirexTextView addAddressText;// 新增地址提示字樣
    private ZalrirexTextView commonlyUsedLabel;// 常用提示
    private RelativeLayout divider;// 分隔線
    private ZalrirexTextView addressDetailView;// 地址詳細
    /**
     * A strip of width dpToPx(4) and full parent height on addressContainer's left edge, created
     * hidden.
     */
    private RelativeLayout accentBar;// 左邊直條
    private ZalrirexTextView outerIslandsText;// 外島提示
    /**
     * A white row of height dpToPx(50) that holds phoneRow; hideAddPhoneLayout and
     * setAddPhoneRelativeLayoutVisible toggle it.
     */
    private RelativeLayout addPhoneLayout;// 新增電話提示用layout
    private RelativeLayout phoneInputRow;// 輸入電話的容器
    private RelativeLayout phoneRow;// 電話列
    private RelativeLayout infoLayout;// 基本資訊的layout
    private RelativeLayout editContainer;// 編輯按鈕的容器
    private ZalrirexTextView reviseText;// 修改的文字
    /**
     * The input is capped at 3 characters on creation and at 10 after setCompletePhoneShow;
     * getPhoneLastNumber returns whatever it holds.
     */
    private ZalrirexEditText phoneLastDigitsInput;// 輸入尾號的地方
    /** 基本資訊用 */
    private ScreenInfo displayInfo;
    /**
     * Both sizes go through AppUtils.dpToPx; editContainer is this width plus one
     * margin_on_both_sides, so the right-aligned button has free space to its left.
     */
    private int editButtonWidth = 68; // 編輯按鈕的寬
    private int editButtonHeight = 29; // 編輯按鈕的高
    /**
     * Its generated id lets phoneInputRow take a RIGHT_OF rule against it.
     */
    private ZalrirexTextView phoneLabel;// "電話:"這個字樣
    private ZalrirexTextView editButton;// 編輯按鈕

    /**
     * There is only a Context constructor and no (Context, AttributeSet) one, so LayoutInflater
     * cannot inflate this view from XML and it has to be created in code.
     */
    public AddressView(Context context) {
        super(context);
        // Every child is built here, before any public method can run, so the setters can rely on
        // each view field being set.
        initViews();
    }

    /**
     * Must run after createInfoLayout and createNameView, because the view is added to infoLayout
     * and its RIGHT_OF rule reads nameView's generated id.
     */
    private void createPhoneView(){
        phoneView = new ZalrirexTextView(getContext());
        // With COMPLEX_UNIT_DIP, setTextSize treats the number returned by getDimenPx as a dp
        // count.
        phoneView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        phoneView.setTextColor(AppUtils.getColor(R.color.black));
        phoneView.setMaxLines(1);
        phoneView.setEllipsize(TextUtils.TruncateAt.END);//尾部"..."
        LayoutParams phoneParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left gap of dpToPx(20) matches the dpToPx(20) taken off nameView's maximum width
        // when no reminder is shown.
        phoneParam.setMargins(AppUtils.dpToPx(20), 0, 0, 0);
        phoneParam.addRule(RelativeLayout.RIGHT_OF,nameView.getId());
        phoneView.setLayoutParams(phoneParam);
        infoLayout.addView(phoneView);
    }

    // 產生提示的外框
    private GradientDrawable createBorderDrawable(){
        // Corners of radius dpToPx(3), a white fill and a red stroke of width dpToPx(1) give
        // remindView its outlined badge; each call returns a new drawable.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dpToPx(3)); // 设置圆角弧度
        drawable.setColor(AppUtils.getColor(R.color.white)); // 设置背景颜色
        drawable.setStroke(AppUtils.dpToPx(1), AppUtils.getColor(R.color.red)); // 设置边框宽度和颜色
        return drawable;
    }

    // 新增"常用"字樣
    private void createCommonlyUsedLabel(){
        commonlyUsedLabel = new ZalrirexTextView(getContext());
        commonlyUsedLabel.setId(View.generateViewId());
        commonlyUsedLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        commonlyUsedLabel.setTextColor(AppUtils.getColor(R.color.light_brown));
        // The label reads commonly_store when paymentType is SEVEN or CVS; any other value,
        // including null, fails both equality checks and gives commonly_recipient.
        int stringId;
        if(DisplayConfig.paymentType != PaymentType.SEVEN && DisplayConfig.paymentType != PaymentType.CVS)
            stringId = R.string.commonly_recipient;
        else
            stringId = R.string.commonly_store;
        commonlyUsedLabel.setText(AppUtils.getString(stringId));
        LayoutParams usedParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These bottom-right rules hold only until setAddressDetailShow replaces the params with
        // an ALIGN_BOTTOM rule on the address or detail view.
        usedParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        usedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        commonlyUsedLabel.setLayoutParams(usedParams);
        infoLayout.addView(commonlyUsedLabel);
    }

    // 新增 "電話:" 這個字樣
    private void createPhoneLabel(){
        phoneLabel = new ZalrirexTextView(getContext());
        // phoneInputRow reads this id for its RIGHT_OF rule, so the label must exist before
        // createPhoneInputRow runs.
        phoneLabel.setId(View.generateViewId());
        phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        phoneLabel.setTextColor(AppUtils.getColor(R.color.black));
        phoneLabel.setMaxLines(1);
        phoneLabel.setEllipsize(TextUtils.TruncateAt.END);//尾部"..."
        phoneLabel.setText(AppUtils.getString(R.string.phone));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneLabel.setLayoutParams(layoutParams);
        phoneRow.addView(phoneLabel);
    }

    // 新增提示字樣
    private void createRemindView(){
        remindView = new ZalrirexTextView(getContext());
        remindView.setId(View.generateViewId());
        remindView.setTextColor(AppUtils.getColor(R.color.red));
        remindView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        // setPadding after setBackground keeps these insets, because setting a drawable background
        // can otherwise replace the padding with the drawable's own.
        remindView.setBackground(createBorderDrawable());
        remindView.setPadding(AppUtils.dpToPx(4), AppUtils.dpToPx(2), AppUtils.dpToPx(4), AppUtils.dpToPx(2));
        // The badge stays hidden until one of the reminder setters turns it on.
        remindView.setVisibility(View.GONE); // 預設不顯示字樣
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        remindView.setLayoutParams(params);
        infoLayout.addView(remindView);
    }

    // 新增修改的字樣
    private void createReviseText(){
        reviseText = new ZalrirexTextView(getContext());
        reviseText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx( R.dimen.font_small));
        reviseText.setTextColor(AppUtils.getColor(R.color.latte_brown));
        reviseText.setText(AppUtils.getString(R.string.revise));
        // Created hidden, in the same top-right corner of infoLayout as remindView.
        reviseText.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        reviseText.setLayoutParams(layoutParams);
        infoLayout.addView(reviseText);
    }

    // 產生電話顯示在 layout 上
    private void createPhoneRow(){
        Context context = getContext();
        phoneRow = new RelativeLayout(context);
        // The width is the screen width minus both side margins: for a width of 1080 and a margin
        // of 40, ceilToInt gets 1080 - 80 = 1000.
        double wid = displayInfo.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        LayoutParams layoutParams = new LayoutParams(AppUtils.ceilToInt(wid - margin),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the row inside the addPhoneLayout of height dpToPx(50).
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        phoneRow.setLayoutParams(layoutParams);
        addPhoneLayout.addView(phoneRow);
    }

    // 基本資訊的 layout
    private void createInfoLayout(){
        Context context = getContext();
        infoLayout = new RelativeLayout(context);
        infoLayout.setId(View.generateViewId());
        double wid = displayInfo.width;
        // Uses the same screen-minus-two-margins width as phoneRow, so the info block and the
        // phone row line up horizontally.
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        LayoutParams layoutParams = new LayoutParams(AppUtils.ceilToInt(wid - margin),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top and bottom margins are 10 each; setAddressDetailShow later rewrites these params and
        // drops the bottom margin while the detail line is shown.
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoLayout.setLayoutParams(layoutParams);
        addressContainer.addView(infoLayout);
    }

    // 產生左邊直條
    private void createAccentBar(){
        accentBar = new RelativeLayout(getContext());
        accentBar.setBackgroundColor(AppUtils.getColor(R.color.zalrirex_brown));
        // Nothing visible in this class ever sets the bar to VISIBLE.
        accentBar.setVisibility(View.GONE); // 直條預設為隱藏
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(4), ViewGroup.LayoutParams.MATCH_PARENT);
        accentBar.setLayoutParams(barParams);
        addressContainer.addView(accentBar);
    }

    /**
     * The order here matters. infoLayout needs addressContainer; phoneView and addressView need
     * nameView's id; addressDetailView needs addressView's id; editButton needs editContainer;
     * divider and outerIslandsText need addressContainer's id; addPhoneLayout needs
     * outerIslandsText's id; phoneLabel and phoneInputRow need phoneRow; phoneInputRow needs
     * phoneLabel's id; the input and the clear button need phoneInputRow.
     */
    private void initViews() {
        // The screen size is read only here, so every later width calculation in the class uses
        // this snapshot.
        displayInfo = AppUtils.getScreenSize();
        setGrayBackground(); // 外框底色設為灰色
        createAddressContainer();// 創建基本資料
        createInfoLayout();
        createNameView();
        createPhoneView();
        createRemindView(); // 新增提示字樣
        createAddressView();
        createAddAddressText();
        createEditContainer(); // 創建點選編輯按鈕的地方
        createEditButton();
        createReviseText(); // 創建修改的字樣
        createAddressDetailView();
        createCommonlyUsedLabel();
        createDivider();
        createAccentBar();
        createOuterIslandsText();
        // Must follow createOuterIslandsText, whose id its BELOW rule reads.
        createAddPhoneLayout();
        createPhoneRow();
        createPhoneLabel();
        createPhoneInputRow();
        createPhoneInput();
        // Created last, after the input whose TextWatcher toggles it; the watcher's try block
        // absorbs any change that fires before this field is set.
        createClearButton();
    }

    // 新增新增地址提示字樣
    private void createAddAddressText(){
        addAddressText = new ZalrirexTextView(getContext());
        addAddressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppUtils.getDimenPx(R.dimen.font_medium));
        addAddressText.setTextColor(AppUtils.getColor(R.color.red));
        addAddressText.setMaxLines(1);
        addAddressText.setEllipsize(TextUtils.TruncateAt.END);//尾部"..."
        addAddressText.setText(AppUtils.getString(R.string.add_address));
        LayoutParams addParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // No id is needed because no rule anchors to it; showAddAddressPrompt shows it in place of
        // the name, phone and address.
        addParam.addRule(RelativeLayout.CENTER_VERTICAL);
        addAddressText.setLayoutParams(addParam);
        infoLayout.addView(addAddressText);
    }

    // 產生新增電話提示用layout
    private void createAddPhoneLayout(){
        addPhoneLayout = new RelativeLayout(getContext());
        addPhoneLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams addPhoneParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        addPhoneParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Places the row under the outer-islands note, whose id exists because
        // createOuterIslandsText ran earlier.
        addPhoneParams.addRule(RelativeLayout.BELOW, outerIslandsText.getId());
        addPhoneLayout.setLayoutParams(addPhoneParams);
        addView(addPhoneLayout);
    }

    // 創建地址詳細
    private void createAddressDetailView(){
        addressDetailView = new ZalrirexTextView(getContext());
        // commonlyUsedLabel anchors to this id with ALIGN_BOTTOM whenever the detail line is
        // shown.
        addressDetailView.setId(View.generateViewId());
        addressDetailView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        addressDetailView.setTextColor(AppUtils.getColor(R.color.black));
        addressDetailView.setVisibility(View.GONE);
        double wid = displayInfo.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        // The maximum width starts at screen width minus two margins; the StoreConsigneeItem
        // setData narrows it to 75% of the screen.
        addressDetailView.setMaxWidth(AppUtils.ceilToInt(wid - margin));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin of 10 keeps space under the detail line when
        // setAddressDetailShow(true) removes infoLayout's own bottom margin.
        layoutParams.setMargins(0 , AppUtils.dpToPx(8), 0 , AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.BELOW, addressView.getId());
        addressDetailView.setLayoutParams(layoutParams);
        infoLayout.addView(addressDetailView);
    }

    // 地址最底層
    private void createAddressContainer(){
        addressContainer = new RelativeLayout(getContext());
        // divider and outerIslandsText read this id for their BELOW rules, so the container must
        // be created before them.
        addressContainer.setId(View.generateViewId());
        addressContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams containerParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addressContainer.setLayoutParams(containerParam);
        addView(addressContainer);
    }

    // 地址
    private void createAddressView(){
        addressView = new ZalrirexTextView(getContext());
        // addressDetailView uses this id for BELOW, and commonlyUsedLabel uses it for ALIGN_BOTTOM
        // when the detail line is hidden.
        addressView.setId(View.generateViewId());
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppUtils.getDimenPx(R.dimen.font_small));
        addressView.setTextColor(AppUtils.getColor(R.color.black));
        double wid = displayInfo.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        // The ConsigneeItem setData overwrites this with 75% of the screen width minus two
        // margins.
        addressView.setMaxWidth(AppUtils.ceilToInt(wid - margin));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0 , AppUtils.dpToPx(8), 0 , 0);
        layoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
        addressView.setLayoutParams(layoutParams);
        infoLayout.addView(addressView);
    }

    // 清除輸入的電話號碼 x button
    private void createClearButton(){
        clearButton = new ZalrirexImageView(getContext());
        clearButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon is set as a background, so it stretches to the clear_image_size square set in
        // the params below.
        clearButton.setBackgroundResource(R.drawable.ic_search_clear);
        clearButton.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(AppUtils.getDimenPx(R.dimen.clear_image_size), AppUtils.getDimenPx(R.dimen.clear_image_size));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton.setLayoutParams(layoutParams);
        // setCompletePhoneShow later sets a listener with the same behavior.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text triggers onTextChanged, which hides this button again.
                phoneLastDigitsInput.setText("");
            }
        });
        phoneInputRow.addView(clearButton);
    }

    // 外框底色設為灰色
    private void setGrayBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    // 創建點選編輯按鈕的地方
    private void createEditContainer(){
        editContainer = new RelativeLayout(getContext());
        editContainer.setVisibility(View.GONE);
        // The width is dpToPx(68) plus one side margin, and the height matches infoLayout, so the
        // button sits centered on the right edge.
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(editButtonWidth) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editContainer.setLayoutParams(layoutParams);
        infoLayout.addView(editContainer);
    }

    // 輸入電話的layout
    private void createPhoneInputRow(){
        phoneInputRow = new RelativeLayout(getContext());
        LayoutParams inputRowParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputRowParams.setMargins(AppUtils.dpToPx(15), 0, 0, 0);
        // The row starts 15 to the right of the phone label and is centered vertically in
        // phoneRow.
        inputRowParams.addRule(RelativeLayout.RIGHT_OF, phoneLabel.getId());
        inputRowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneInputRow.setLayoutParams(inputRowParams);
        phoneRow.addView(phoneInputRow);
    }

    // 點選編輯按鈕的地方
    private void createEditButton(){
        editButton = new ZalrirexTextView(getContext());
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppUtils.getDimenPx(R.dimen.font_small));
        editButton.setTextColor(AppUtils.getColor(R.color.black));
        editButton.setText(AppUtils.getString(R.string.edit));
        // The button lives inside editContainer, which is created GONE, so the button is hidden
        // along with it.
        editButton.setBackgroundResource(R.drawable.design_border_deep_gray);
        editButton.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(editButtonWidth),
                AppUtils.dpToPx(editButtonHeight));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editButton.setLayoutParams(layoutParams);
        editContainer.addView(editButton);
    }

    // 分隔線
    private void createDivider(){
        divider = new RelativeLayout(getContext());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        divider.setVisibility(View.GONE);
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        // A line of height dpToPx(1) directly under addressContainer, created hidden.
        lineParams.addRule(RelativeLayout.BELOW, addressContainer.getId());
        divider.setLayoutParams(lineParams);
        addView(divider);
    }

    // 名字
    private void createNameView(){
        nameView = new ZalrirexTextView(getContext());
        // phoneView's RIGHT_OF rule and addressView's BELOW rule both read this id.
        nameView.setId(View.generateViewId());
        nameView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        nameView.setTextColor(AppUtils.getColor(R.color.black));
        // One line with a trailing ellipsis; setData later limits the width so the phone and the
        // reminder still fit on the row.
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);//尾部"..."
        LayoutParams nameParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameView.setLayoutParams(nameParam);
        infoLayout.addView(nameView);
    }

    // 外島提示
    private void createOuterIslandsText(){
        outerIslandsText = new ZalrirexTextView(getContext());
        outerIslandsText.setId(View.generateViewId());
        outerIslandsText.setText(AppUtils.getString(R.string.outer_islands));
        outerIslandsText.setTextColor(AppUtils.getColor(R.color.red));
        outerIslandsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        outerIslandsText.setPadding(AppUtils.dpToPx(15), AppUtils.dpToPx(10), AppUtils.dpToPx(15), 0);
        // Adds 0 extra spacing and sets a line-height multiplier of 1.2 for the multi-line note.
        outerIslandsText.setLineSpacing(0, 1.2f);
        // 預設隱藏離島字樣
        outerIslandsText.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The note shares the divider's anchor, directly under addressContainer.
        layoutParams.addRule(RelativeLayout.BELOW, addressContainer.getId());
        outerIslandsText.setLayoutParams(layoutParams);
        addView(outerIslandsText);
    }

    // 輸入電話的地方
    private void createPhoneInput(){
        phoneLastDigitsInput = new ZalrirexEditText(getContext());
        phoneLastDigitsInput.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        phoneLastDigitsInput.setTextSize( TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        phoneLastDigitsInput.setTextColor(AppUtils.getColor(R.color.dark_black));
        phoneLastDigitsInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        phoneLastDigitsInput.setHint(AppUtils.getString(R.string.please_enter_last_three_digits));
        // setCompletePhoneShow replaces this whole filter array with a length-10 filter.
        phoneLastDigitsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});// 尾號只能輸入三碼
        // Number input class, so the keyboard opens in numeric mode.
        phoneLastDigitsInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        LayoutParams inputParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneLastDigitsInput.setLayoutParams(inputParams);
        phoneLastDigitsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Any text makes the clear button visible, and empty text hides it.
                    if(phoneLastDigitsInput.length() != 0)
                        clearButton.setVisibility(View.VISIBLE);
                    else
                        clearButton.setVisibility(View.GONE);
                }catch (Exception e){}
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        phoneInputRow.addView(phoneLastDigitsInput);
    }

    /**
     * Returns the raw text: up to 3 characters at first, up to 10 after setCompletePhoneShow, or
     * an empty string when nothing is typed.
     */
    public String getPhoneLastNumber(){
        return phoneLastDigitsInput.getText().toString();
    }

    /**
     * This is the opposite of showAddAddressPrompt: the name, phone and address become visible and
     * the add-address prompt is hidden.
     */
    public void showAddressInfo(){
        nameView.setVisibility(VISIBLE);
        phoneView.setVisibility(VISIBLE);
        addressView.setVisibility(VISIBLE);
        addAddressText.setVisibility(GONE);
        // New params with no rules, the same as those given in createAddressContainer, so the
        // block again spans the full width and wraps its content.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addressContainer.setLayoutParams(layoutParams);
    }

    public void hideAddPhoneLayout(){
        addPhoneLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the consignee fields and shows only the red add-address prompt, centered vertically in
     * infoLayout.
     */
    public void showAddAddressPrompt(){
        nameView.setVisibility(GONE);
        phoneView.setVisibility(GONE);
        addressView.setVisibility(GONE);
        addAddressText.setVisibility(VISIBLE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addressContainer.setLayoutParams(layoutParams);
    }

    /**
     * The name changes to font_xs_large and the phone to font_medium, different from the
     * font_large used at creation; the address, detail and label stay at font_small.
     */
    public void refreshTextSizes(){
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx( R.dimen.font_xs_large));
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx( R.dimen.font_small));
        addressDetailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx( R.dimen.font_small));
        commonlyUsedLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
    }

    public void setAddPhoneRelativeLayoutVisible(boolean visible){
        if(visible)
            addPhoneLayout.setVisibility(VISIBLE);
        else
            addPhoneLayout.setVisibility(GONE);
    }

    /**
     * Switches the card between the address-only layout and the address-plus-detail layout,
     * adjusting infoLayout's margins and re-anchoring commonlyUsedLabel to match.
     */
    public void setAddressDetailShow(boolean show){
        if(show){
            addressDetailView.setVisibility(View.VISIBLE);
            double wid = displayInfo.width;
            double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
            LayoutParams layoutParams = new LayoutParams(AppUtils.ceilToInt(wid - margin), ViewGroup.LayoutParams.WRAP_CONTENT);
            // There is no bottom margin here because addressDetailView supplies its own bottom
            // margin of 10.
            layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            infoLayout.setLayoutParams(layoutParams);
        }else{
            addressDetailView.setVisibility(View.GONE);
            double wid = displayInfo.width;
            double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
            LayoutParams layoutParams = new LayoutParams(AppUtils.ceilToInt(wid - margin), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Restores the top and bottom margins of 10 from createInfoLayout.
            layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            infoLayout.setLayoutParams(layoutParams);
        }
        // These new params drop the ALIGN_PARENT_BOTTOM rule from creation, so the label aligns
        // its bottom with the last text line: the detail view when shown, otherwise the address
        // view.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, show ? addressDetailView.getId() : addressView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        commonlyUsedLabel.setLayoutParams(layoutParams);
    }

    /**
     * The listener goes on the three text views as well as the container, because setting a click
     * listener makes a view clickable and it then takes taps that would otherwise reach the
     * container.
     */
    public void setAddressRelativeLayoutOnClickListener(OnClickListener onClickListener){
        addressContainer.setOnClickListener(onClickListener);
        nameView.setOnClickListener(onClickListener);
        phoneView.setOnClickListener(onClickListener);
        addressView.setOnClickListener(onClickListener);
    }

    public void setAddressRemindImageView(boolean show){
        // When shown, the text is cod_taiwan_only; when hidden, the text is cleared as well as set
        // to GONE.
        remindView.setText(show ? AppUtils.getString(R.string.cod_taiwan_only) : "");
        remindView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the input from 3-character entry to full-phone entry and may pre-fill it.
     */
    public void setCompletePhoneShow(String phone){
        phoneLastDigitsInput.setHint(AppUtils.getString(R.string.phone_number_format));
        // A length-10 filter replaces the 3-character one; text already in the field is kept.
        this.phoneLastDigitsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // Pre-fills only an empty field, so text already typed takes priority; a null or empty
        // phone leaves the field alone.
        if(phone != null && !phone.isEmpty() && this.phoneLastDigitsInput.getText().toString().isEmpty())
            this.phoneLastDigitsInput.setText(phone);
        // Syncs the clear button with the field, since the pre-fill may or may not have happened.
        clearButton.setVisibility(this.phoneLastDigitsInput.getText().toString().isEmpty() ? GONE : VISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneLastDigitsInput.setText("");
            }
        });
    }

    /**
     * A generation counter starting at 0. Each setData call increments it, and messageHandler
     * applies a postcode result only while its arg1 still matches. For example, two quick
     * ConsigneeItem calls take ids 1 and 2; a late answer for 1 fails 1 == 2 and is dropped.
     */
    private int dataRequestId;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this view, and handleMessage runs on that thread whatever thread the callback used.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is handled, and only for the newest request id.
            if(msg.what == 0 && msg.arg1 == dataRequestId){
                boolean serviced = msg.getData().getBoolean("addressService");
                // Reads back the item that onSuccess put into the Bundle under the same key.
                ConsigneeItem item = msg.getData().getParcelable("consigneeItem");
                // 地址不在服務範圍內且為貨到付款時顯示提示
                boolean showRemind = (!serviced && DisplayConfig.paymentType == PaymentType.COD);
                setAddressRemindImageView(showRemind);
                // Posting defers the width read until phoneView has laid out its new masked text,
                // so getWidth reflects it.
                phoneView.post(new Runnable() {
                    @Override
                    public void run() {
                        int phoneWidth = phoneView.getWidth();
                        if(showRemind) {
                            // A second post waits until remindView has laid out its new text, so
                            // its width can be subtracted.
                            remindView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: with a content width of 1000, double margin 60,
                                    // dpToPx(30) of 90, phone 200 and reminder 150, the name may
                                    // use 1000 - 60 - 90 - 200 - 150 = 500.
                                    nameView.setMaxWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)
                                            - AppUtils.dpToPx(30) - phoneWidth - remindView.getWidth()));
                                    // The name is set only after its maximum width, which is why
                                    // setData cleared it first.
                                    nameView.setText(item.name);
                                }
                            });
                        }else {
                            nameView.setMaxWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)
                                    - AppUtils.dpToPx(20) - phoneWidth));
                            nameView.setText(item.name);
                        }
                    }
                });
            }
        }
    };

    /**
     * Does nothing for a null item. Otherwise it fills the phone and address right away, then sets
     * the reminder and the name once the postcode check answers through messageHandler.
     */
    public void setData(ConsigneeItem item){
        if(item != null) {
            try {
                // Clears the name so the previous name is not shown under the old width limit
                // while the check is pending.
                nameView.setText("");
                // The final copy is captured by the callback and compared with dataRequestId in
                // handleMessage.
                final int requestId = ++dataRequestId;
                // A 10-character phone shows only its last three characters after seven stars, so
                // "0912345678" becomes "*******678". A phone of any other length, null or empty
                // clears the phone text.
                if(item.phone != null && item.phone.length()!=0) {
                    if (item.phone.length() == 10)
                        phoneView.setText("*******" + item.phone.substring(7, 10));
                    else
                        phoneView.setText("");
                }
                else
                    phoneView.setText("");

                // Joins city, region and address with single spaces; a null field is concatenated
                // as the text null.
                addressView.setText(item.city + " " + item.region + " " + item.address);
                // Example: a screen width of 1080 gives 1080 / 100.0 * 75 = 810, minus two side
                // margins.
                addressView.setMaxWidth(AppUtils.ceilToInt(displayInfo.width / 100.0 * 75
                        - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
                // 檢查該郵遞區號是否在服務範圍內
                AppUtils.checkPostcodeServiced(item.postalCode, new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean serviced) {
                        Message message = new Message();
                        // what 0 and arg1 are the two fields that handleMessage checks.
                        message.what = 0;
                        message.arg1 = requestId;
                        Bundle data = new Bundle();
                        data.putBoolean("addressService", serviced);
                        // The item travels through the Bundle as a Parcelable and is read back
                        // in handleMessage, so ConsigneeItem must stay Parcelable.
                        data.putParcelable("consigneeItem", item);
                        message.setData(data);
                        messageHandler.sendMessage(message);
                    }
                    @Override
                    public void onFailure(String message) {
                        // A failed check is handled as serviced, so no COD reminder appears and
                        // the name is still filled in.
                        onSuccess(true);
                    }
                });
            }catch (Exception e){
            }
        }
    }

    /**
     * Shares remindView with setAddressRemindImageView and shows store_pick_up_unavailable.
     */
    public void setHintStoreRemindShow(boolean show){
        remindView.setText(show ? AppUtils.getString(R.string.store_pick_up_unavailable) : "");
        remindView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * fontSize is a dimension resource id, resolved through getDimenPx and applied as dp.
     */
    public void setNameTextViewFontSize(int fontSize){
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(fontSize));
    }

    public void setOuterIslandVisible(boolean visible){
        outerIslandsText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPhoneTextViewFontSize(int fontSize){
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(fontSize));
    }

    /**
     * color is a color resource id; commonlyUsedLabel, remindView and the phone entry keep their
     * own colors.
     */
    public void setUserInfoColor(int color){
        nameView.setTextColor(AppUtils.getColor(color));
        phoneView.setTextColor(AppUtils.getColor(color));
        addressView.setTextColor(AppUtils.getColor(color));
        addressDetailView.setTextColor(AppUtils.getColor(color));
    }

    public void focusPhoneInput(){
        phoneLastDigitsInput.requestFocus();
        // Focus is requested before the keyboard is shown, so the keyboard targets this input.
        AppUtils.showKeyboard(phoneLastDigitsInput);
    }

    /**
     * Fills the card for a store pickup. There is no postcode check: the reminder depends only on
     * isEnable, and the name is set after a posted layout pass.
     */
    public void setData(StoreConsigneeItem item) {
        if(item != null) {
            try {
                nameView.setText("");
                // Incrementing here makes handleMessage drop any ConsigneeItem postcode answer
                // still pending.
                dataRequestId++;
                // Same masking as the ConsigneeItem overload: only a 10-character phone shows
                // seven stars plus its last three characters.
                if(item.phone != null && item.phone.length()!=0) {
                    if (item.phone.length() == 10)
                        phoneView.setText("*******" + item.phone.substring(7, 10));
                    else
                        phoneView.setText("");
                }
                else
                    phoneView.setText("");
                // The address line shows the store name formatted for the payment type; the
                // store's street address goes to the detail line.
                addressView.setText(AppUtils.formatAddressByType(DisplayConfig.paymentType, item.storeName));
                setHintStoreRemindShow(!item.isEnable);
                // Shows the detail line and re-anchors commonlyUsedLabel to it.
                setAddressDetailShow(true);
                // Same 75%-of-screen limit that the ConsigneeItem overload applies to addressView.
                addressDetailView.setMaxWidth(AppUtils.ceilToInt(displayInfo.width / 100.0 * 75
                        - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
                addressDetailView.setText(item.address);
                phoneView.post(new Runnable() {
                    @Override
                    public void run() {
                        int phoneWidth = phoneView.getWidth();
                        // A disabled store shows the reminder, so the name loses the extra
                        // dpToPx(30) and the reminder's width, the same formula as in
                        // handleMessage.
                        if(!item.isEnable) {
                            remindView.post(new Runnable() {
                                @Override
                                public void run() {
                                    nameView.setMaxWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)
                                            - AppUtils.dpToPx(30) - phoneWidth - remindView.getWidth()));
                                    nameView.setText(item.name);
                                }
                            });
                        }else {
                            nameView.setMaxWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)
                                    - AppUtils.dpToPx(20) - phoneWidth));
                            nameView.setText(item.name);
                        }
                    }
                });
            }catch (Exception e){
            }
        }
    }
}
