/*
 * Builds, in code, one row of a return form for a single ordered product: a main row with a check
 * box, product image and a text column, then a return-cause picker, a hidden description editor
 * and a gray separator band. The constructor calls initViews, which creates every child in a fixed
 * order because later children anchor by id to, or are added into, earlier ones. Every create
 * method reuses the shared layoutParams field. After construction, callers fill the row with
 * bindOrderReturn and switch it between states with setCauseSelected, setNoCauseReturn and
 * setEditRelativeLayoutShow. Quantity changes picked in the count dialog reach the caller through
 * the listener stored by setDialogResult, once enableQuantityDialog has been called.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.order.view.QuantityStepper;

import java.util.ArrayList;

import app.dialog.AddCountDialog;
import app.dialog.ListDialog;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrderDetailViewModel;
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair;
import tw.com.zalrirex.shopping.api.model.OrderReturn;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import state.ScreenInfo;

/**
 * 退貨商品顯示元件
 */
public class ReturnProductCountDetailView extends RelativeLayout {

    /**
     * Set first thing in initViews; every size that scales with the screen reads its width field,
     * so any create method run before it would fail on null.
     */
    private ScreenInfo screenMetrics;

    // 子元件
    private ZalrirexLoadImageView productImage;
    private ZalrirexImageView checkBoxImage;
    private RelativeLayout textColumn;
    private RelativeLayout nameRow;
    private ZalrirexTextView productNameText;
    private RelativeLayout priceRow;
    private ZalrirexTextView priceText;
    private RelativeLayout colorRow;
    private ZalrirexTextView colorSizeText;
    private ZalrirexTextView eventText;
    private RelativeLayout quantityRow;
    private QuantityStepper quantityView;
    private AddCountDialog quantityDialog;  // 數量選擇彈窗
    /**
     * Both the default CauseClickListener and the listener installed by bindOrderReturn put a new
     * ListDialog here on each click, so this field only refers to the most recently opened picker.
     */
    private ListDialog causeDialog;          // 退貨原因選擇彈窗
    private ZalrirexArrowListView arrowListView;
    private ZalrirexEditText descriptionEdit;
    private RelativeLayout separatorLine;
    private RelativeLayout bottomDivider;
    private ZalrirexImageView clearButton;
    private RelativeLayout mainRow;
    private RelativeLayout checkBoxContainer;
    private RelativeLayout arrowRow;
    private RelativeLayout editRow;
    private RelativeLayout editContainer;
    private RelativeLayout editDivider;
    /**
     * Scratch field shared by every create method. Each one assigns a fresh instance before adding
     * rules, so no two children share params; after initViews it just holds the last params built.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Null until bindOrderReturn succeeds; setCauseSelected(true) restores the stepper from its
     * count only when this is set.
     */
    private CreateReturnOrderDetailViewModel returnItem;

    /**
     * Percent of screen width given to the name, color-size and event texts, so all three share
     * one column width; on a 1080 px wide screen that is 1080 / 100 * 45 = 486 px.
     */
    private int textWidthPercent = 45;
    /**
     * Top margin in dp above the color row and above the event text.
     */
    private int spacingDp = 3;
    /**
     * Item list for the picker opened by CauseClickListener; it starts empty.
     */
    private ArrayList<String> causeOptions = new ArrayList<>();

    /**
     * Builds all children at once, so every public method can be called right after construction,
     * including when the view is inflated from XML.
     */
    public ReturnProductCountDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void createMainRow() {
        Context context = getContext();
        mainRow = new RelativeLayout(context);
        mainRow.setId(View.generateViewId());

        // 高度 = 螢幕寬度 * 34%
        double screenWidth = screenMetrics.width;
        // Example: on a 1080 px wide screen, 1080 / 100 * 34 = 367.2, which AppUtils.ceilToInt
        // turns into the int pixel height.
        double mainRowHeight = screenWidth / 100.0 * 34.0;
        int mainRowHeightInt = AppUtils.ceilToInt(mainRowHeight);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, mainRowHeightInt);

        mainRow.setLayoutParams(layoutParams);
        // Gets an id so arrowRow can be placed BELOW it.
        addView(mainRow);
    }

    private void createProductImage() {
        Context context = getContext();
        productImage = new ZalrirexLoadImageView(context);
        productImage.disableAnimation();
        productImage.setId(View.generateViewId());

        // 尺寸 = 螢幕寬度 * 20.83%
        double screenWidth = screenMetrics.width;
        // Width and height use the same 20.83 percent, so the image is square; 1080 px gives
        // 224.964 before conversion to int.
        double imageWidth = screenWidth / 100.0 * 20.83;
        int imageWidthInt = AppUtils.ceilToInt(imageWidth);

        double imageHeight = screenWidth / 100.0 * 20.83;
        int imageHeightInt = AppUtils.ceilToInt(imageHeight);

        layoutParams = new RelativeLayout.LayoutParams(imageWidthInt, imageHeightInt);
        layoutParams.setMargins(AppUtils.dpToPx(5.0F), 0, 0, 0);
        // Needs checkBoxContainer's id, so createCheckBoxContainer must run before this method or
        // getId would be called on null.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, checkBoxContainer.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        productImage.setLayoutParams(layoutParams);
        mainRow.addView(productImage);
    }

    /**
     * 底部分隔線（僅有選中時顯示）
     */
    private void createBottomDivider() {
        Context context = getContext();
        bottomDivider = new RelativeLayout(context);
        bottomDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // Stays hidden until setCauseSelected(true) or setNoCauseReturn shows it;
        // setCauseSelected(false) hides it again.
        bottomDivider.setVisibility(View.GONE);

        // 寬度 = 螢幕寬度 - 2 * margin
        double screenWidth = screenMetrics.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        // Example: a 1080 px screen with a 40 px side margin gives 1080 - 80 = 1000 px.
        int dividerWidth = AppUtils.ceilToInt(screenWidth - 2 * margin);
        int dividerHeight = AppUtils.dpToPx(1.0F);

        layoutParams = new RelativeLayout.LayoutParams(dividerWidth, dividerHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bottomDivider.setLayoutParams(layoutParams);
        mainRow.addView(bottomDivider);
    }

    /**
     * 建立價格區塊
     */
    private void createPriceRow() {
        Context context = getContext();
        priceRow = new RelativeLayout(context);

        // 寬度 = 螢幕寬度 * 20%
        double screenWidth = screenMetrics.width;
        // Example: 20 percent of 1080 px is 216 px.
        double priceWidth = screenWidth / 100.0 * 20.0;
        int priceWidthInt = AppUtils.ceilToInt(priceWidth);

        layoutParams = new RelativeLayout.LayoutParams(priceWidthInt,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        priceRow.setLayoutParams(layoutParams);
        // Goes into nameRow after the product name, so name and price share one line.
        nameRow.addView(priceRow);
    }

    private void createPriceText() {
        Context context = getContext();
        priceText = new ZalrirexTextView(context);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        priceText.setTextColor(AppUtils.getColor(R.color.black));
        priceText.setMaxLines(1);
        priceText.setEllipsize(TextUtils.TruncateAt.END);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The right margin keeps the price text the same distance from the edge as the side margin
        // used elsewhere in this row.
        layoutParams.setMargins(0, 0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        priceText.setLayoutParams(layoutParams);
        priceRow.addView(priceText);
    }

    /**
     * 建立數量調整控制器
     */
    private void createQuantityView() {
        Context context = getContext();
        quantityView = new QuantityStepper(context, false);
        quantityView.setId(View.generateViewId());
        quantityView.applyNoRightStyle();

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        quantityView.setLayoutParams(layoutParams);
        quantityRow.addView(quantityView);
    }

    private void setupBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createColorSizeText() {
        Context context = getContext();
        colorSizeText = new ZalrirexTextView(context);
        colorSizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_small));
        colorSizeText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        colorSizeText.setMaxLines(1);
        colorSizeText.setEllipsize(TextUtils.TruncateAt.END);

        double screenWidth = screenMetrics.width;
        // Uses the same percentage as the name and event texts so the three lines line up to the
        // same width.
        double colorWidth = screenWidth / 100.0 * textWidthPercent;
        int colorWidthInt = AppUtils.ceilToInt(colorWidth);

        layoutParams = new RelativeLayout.LayoutParams(colorWidthInt,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        colorSizeText.setLayoutParams(layoutParams);
        colorRow.addView(colorSizeText);
    }

    /**
     * 退貨原因選擇元件（可點擊展開選項）
     */
    private void createArrowListView() {
        Context context = getContext();
        arrowListView = new ZalrirexArrowListView(context);
        arrowListView.layoutTextWithLeftMargin();
        // Icon resource 0 and the prompt string show an unselected state; dark_black text replaces
        // this deep_gray once a cause is chosen.
        arrowListView.setIconAndTextRes(0, R.string.return_cause_select);
        arrowListView.setTextColor(R.color.deep_gray);
        arrowListView.setVisibility(View.GONE);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50.0F));

        arrowListView.setLayoutParams(layoutParams);
        // Default handler. bindOrderReturn replaces it with one that reads the order's own
        // options, and setNoCauseReturn removes it.
        arrowListView.setArrowListViewOnClickListener(new CauseClickListener());
        // rebuildCauseViews calls this again after emptying arrowRow, so this method must only add
        // into the existing arrowRow.
        arrowRow.addView(arrowListView);
    }

    private void createArrowRow() {
        Context context = getContext();
        arrowRow = new RelativeLayout(context);
        arrowRow.setId(View.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Needs mainRow's id; createMainRow runs first in initViews.
        layoutParams.addRule(RelativeLayout.BELOW, mainRow.getId());

        arrowRow.setLayoutParams(layoutParams);
        addView(arrowRow);
    }

    /**
     * 建立底部分隔灰線
     */
    private void createSeparatorLine() {
        Context context = getContext();
        separatorLine = new RelativeLayout(context);
        separatorLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(10.0F));
        // Depends on editRow's id, so createEditRow must run before this.
        layoutParams.addRule(RelativeLayout.BELOW, editRow.getId());

        separatorLine.setLayoutParams(layoutParams);
        addView(separatorLine);
    }

    private void createProductNameText() {
        Context context = getContext();
        productNameText = new ZalrirexTextView(context);
        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_small));
        productNameText.setTextColor(AppUtils.getColor(R.color.black));
        productNameText.setMaxLines(1);
        productNameText.setEllipsize(TextUtils.TruncateAt.END);

        double screenWidth = screenMetrics.width;
        double nameWidth = screenWidth / 100.0 * textWidthPercent;
        int nameWidthInt = AppUtils.ceilToInt(nameWidth);

        layoutParams = new RelativeLayout.LayoutParams(nameWidthInt,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        productNameText.setLayoutParams(layoutParams);
        // Goes in nameRow before priceRow, which is right-aligned in the same row.
        nameRow.addView(productNameText);
    }

    /**
     * 建立名稱列容器（包含商品名稱與價格區塊）
     */
    private void createNameRow() {
        nameRow = new RelativeLayout(getContext());
        nameRow.setId(View.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        nameRow.setLayoutParams(layoutParams);
        textColumn.addView(nameRow);
    }

    /**
     * 初始化所有子元件（被錨定的元件需先建立）
     */
    private void initViews() {
        // Loaded before any create method because they all read screenMetrics.width.
        screenMetrics = AppUtils.getScreenSize();
        setupBackground();

        // ===== 主列 =====
        createMainRow();           // 主列容器
        // Anchor chain that fixes this order: the image sits right of checkBoxContainer,
        // textColumn right of the image, colorRow below nameRow, eventText below colorRow,
        // quantityRow below eventText, arrowRow below mainRow, editRow below arrowRow, and the
        // separator below editRow.
        createCheckBoxContainer(); // 核取容器
        createCheckBoxImage();     // 核取框圖示
        createProductImage();      // 商品圖片

        // ===== 文字欄 =====
        createTextColumn();        // 文字欄容器
        createNameRow();           // 名稱列容器
        createProductNameText();   // 商品名稱
        createPriceRow();          // 價格列容器
        createPriceText();         // 價格文字
        createColorRow();          // 顏色列容器
        createColorSizeText();     // 顏色-尺寸文字
        createEventText();         // 活動名稱
        createQuantityRow();       // 數量列容器
        createQuantityView();      // 數量調整器
        createBottomDivider();     // 底部分隔線

        // ===== 退貨原因選擇 =====
        createArrowRow();          // 箭頭列容器
        createArrowListView();     // 原因選擇按鈕

        // ===== 編輯模式元件 =====
        createEditRow();           // 編輯列容器
        // editContainer has to exist before the divider, edit box and clear button, which are all
        // added into it.
        createEditContainer();     // 編輯容器（隱藏）
        createEditDivider();       // 編輯列分隔線
        createDescriptionEdit();   // 描述輸入框
        createClearButton();       // 清除按鈕

        // ===== 其他 =====
        createSeparatorLine();     // 分隔線
        // bindOrderReturn and enableQuantityDialog both use this dialog, so it has to exist before
        // either is called.
        createQuantityDialog();    // 數量選擇彈窗
    }

    private void createEventText() {
        Context context = getContext();
        eventText = new ZalrirexTextView(context);
        // Needs an id because quantityRow is placed BELOW it.
        eventText.setId(View.generateViewId());
        eventText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_x_small));

        eventText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        // 單行顯示，超出用 END 省略
        eventText.setMaxLines(1);
        eventText.setEllipsize(TextUtils.TruncateAt.END);

        double screenWidth = screenMetrics.width;
        double textWidth = screenWidth / 100.0 * textWidthPercent;

        int textWidthInt = AppUtils.ceilToInt(textWidth);

        layoutParams = new RelativeLayout.LayoutParams(
                textWidthInt,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Same spacing as the color row so the three text lines keep an even gap.
        layoutParams.setMargins(0, AppUtils.dpToPx(spacingDp), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, colorRow.getId());

        eventText.setLayoutParams(layoutParams);
        textColumn.addView(eventText);
    }

    private void createQuantityDialog() {
        quantityDialog = new AddCountDialog(getContext(), R.style.FullHeightDialog);
    }

    private void createQuantityRow() {
        Context context = getContext();
        quantityRow = new RelativeLayout(context);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // An 8 dp gap sets the stepper apart from the text lines above it.
        layoutParams.setMargins(0, AppUtils.dpToPx(8.0F), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, eventText.getId());

        quantityRow.setLayoutParams(layoutParams);
        textColumn.addView(quantityRow);
    }

    private void createDescriptionEdit() {
        descriptionEdit = new ZalrirexEditText(getContext());
        descriptionEdit.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        descriptionEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_medium));
        descriptionEdit.setTextColor(AppUtils.getColor(R.color.dark_black));
        descriptionEdit.setHintTextColor(AppUtils.getColor(R.color.gray));
        descriptionEdit.setHint(AppUtils.getString(R.string.return_quality_cause));
        descriptionEdit.setSingleLine(true);
        // Limits the description to 100 characters on a single line.
        descriptionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // 寬度需扣除清除按鈕所佔空間
        double screenWidth = screenMetrics.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        // Subtracts both side margins plus 21 dp for the clear button. Example: 1080 px wide, 40
        // px margins and 3 px per dp give 1080 - (80 + 63) = 937 px.
        double marginWidth = 2 * margin + AppUtils.dpToPx(21.0F);
        double totalWidth = screenWidth - marginWidth;
        int totalWidthInt = AppUtils.ceilToInt(totalWidth);

        layoutParams = new RelativeLayout.LayoutParams(
                totalWidthInt, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        descriptionEdit.setLayoutParams(layoutParams);

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText from bindOrderReturn and the clear button,
                // so the clear button shows only while there is text.
                if (descriptionEdit.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks every keyboard action as handled, so pressing the action
                // key has no further effect.
                return true;
            }
        });

        editContainer.addView(descriptionEdit);
    }

    private void createEditDivider() {
        Context context = getContext();
        editDivider = new RelativeLayout(context);
        editDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        double screenWidth = screenMetrics.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        double marginWidth = 2 * margin;
        double totalWidth = screenWidth - marginWidth;
        int totalWidthInt = AppUtils.ceilToInt(totalWidth);

        int lineHeight = AppUtils.dpToPx(1.0F);

        layoutParams = new RelativeLayout.LayoutParams(totalWidthInt, lineHeight);
        // With no vertical rule the line sits at the top of editContainer, above the description
        // field.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        editDivider.setLayoutParams(layoutParams);
        editContainer.addView(editDivider);
    }

    private void createEditRow() {
        Context context = getContext();
        editRow = new RelativeLayout(context);
        editRow.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Needs arrowRow's id, so createArrowRow must run first.
        layoutParams.addRule(RelativeLayout.BELOW, arrowRow.getId());
        editRow.setLayoutParams(layoutParams);
        this.addView(editRow);
    }

    private void createColorRow() {
        Context context = getContext();
        colorRow = new RelativeLayout(context);
        colorRow.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, AppUtils.dpToPx(spacingDp),
                0, 0);

        layoutParams.addRule(RelativeLayout.BELOW, nameRow.getId());
        colorRow.setLayoutParams(layoutParams);
        textColumn.addView(colorRow);
    }

    private void createCheckBoxImage() {
        Context context = getContext();
        checkBoxImage = new ZalrirexImageView(context);
        checkBoxImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts in the unchecked look; setCauseSelected and setNoCauseReturn swap this drawable.
        checkBoxImage.setBackgroundResource(R.drawable.ic_unselecticon);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16.0F),
                AppUtils.dpToPx(16.0F));

        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        checkBoxImage.setLayoutParams(layoutParams);
        checkBoxContainer.addView(checkBoxImage);
    }

    private void createCheckBoxContainer() {
        Context context = getContext();
        checkBoxContainer = new RelativeLayout(context);
        checkBoxContainer.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(31.0F),
                AppUtils.dpToPx(50.0F));

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        checkBoxContainer.setLayoutParams(layoutParams);
        mainRow.addView(checkBoxContainer);
    }

    private void createClearButton() {
        Context context = getContext();
        clearButton = new ZalrirexImageView(context);
        clearButton.setScaleType(ImageView.ScaleType.FIT_XY);
        clearButton.setBackgroundResource(R.drawable.ic_search_clear);
        clearButton.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.getDimenPx(R.dimen.clear_image_size),
                AppUtils.getDimenPx(R.dimen.clear_image_size));

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton.setLayoutParams(layoutParams);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the text watcher, which then hides this button.
                descriptionEdit.setText("");
            }
        });
        editContainer.addView(clearButton);
    }

    private void createTextColumn() {
        Context context = getContext();
        textColumn = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(AppUtils.dpToPx(10.0F), 0, 0, 0);
        // Needs productImage's id, so createProductImage must run before this.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        textColumn.setLayoutParams(layoutParams);
        mainRow.addView(textColumn);
    }

    public ZalrirexTextView getArrowListTextView() {
        // Lets callers read the chosen cause text shown in the picker.
        return arrowListView.getTextView();
    }

    public ZalrirexEditText getDescriptionTextView() {
        return descriptionEdit;
    }

    private void createEditContainer() {
        editContainer = new RelativeLayout(getContext());
        // Hidden until setEditRelativeLayoutShow(true); a rebuild through rebuildCauseViews hides
        // it again.
        editContainer.setVisibility(View.GONE);
        double screenWidth = screenMetrics.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        double marginWidth = 2 * margin;
        double totalWidth = screenWidth - marginWidth;
        int totalWidthInt = AppUtils.ceilToInt(totalWidth);

        int editTextHeight = AppUtils.dpToPx(50.0F);

        layoutParams = new RelativeLayout.LayoutParams(totalWidthInt, editTextHeight);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        editContainer.setLayoutParams(layoutParams);

        editRow.addView(editContainer);
    }

    // 點擊數量調整器時開啟數量選擇彈窗
    public void enableQuantityDialog() {

        quantityView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the dialog, so a drag or press alone does nothing.
                // Returning true for every event marks each touch this listener receives as
                // handled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The dialog opens only when the stepper has a maximum above one; with a
                        // maximum of 1 there is nothing to choose.
                        if (quantityView.hasMaxCount() && quantityView.getMaxCount() > 1) {
                            quantityDialog.showDialog(getContext(), quantityView.getCount(), true);
                            quantityDialog.setListener(new AddCountDialog.CountListener() {
                                @Override
                                public void onCountSelected(int count) {
                                    // Updates the stepper first, then passes the chosen count to
                                    // the caller's listener if one was set.
                                    quantityView.setCountValue(count);

                                    if (quantityListener != null) {
                                        quantityListener.onCountChanged(count);
                                    }
                                }
                            });
                        }

                        break;
                }

                return true;
            }
        });
    }

    // 將數量調整器設為停用樣式
    public void resetQuantity() {
        // Used by setCauseSelected(false) to grey out the stepper when the item is unchecked.
        quantityView.setDisabledStyle();
    }

    private class CauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            // Builds a new picker on each click, filled from causeOptions.
            causeDialog = new ListDialog(getContext(),
                    R.style.FullHeightDialog);
            causeDialog.setItems(causeOptions);
            causeDialog.showFromBottom(getContext());
            causeDialog.setOnItemSelectListener(new ListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(String content) {
                    // Switches from the deep_gray prompt color to dark_black to show that a cause
                    // was chosen.
                    arrowListView.setTextColor(R.color.dark_black);
                    arrowListView.setIconAndText(0, content);

                    causeDialog.dismiss();
                }
            });
        }
    }

    public void rebuildCauseViews(){
        // Drops the picker and edit views and builds new ones. The new picker has the default
        // CauseClickListener and the prompt text, the new description field is empty and
        // editContainer is hidden again. References taken earlier through getDescriptionTextView
        // or getArrowListTextView still point at the removed views.
        arrowRow.removeAllViews();
        createArrowListView();

        editRow.removeAllViews();
        // editContainer is recreated before the divider, edit box and clear button because those
        // three are added into it.
        createEditContainer();
        createEditDivider();
        createDescriptionEdit();
        createClearButton();
    }

    public void setCheckBoxImageViewOnClickListener(View.OnClickListener listener) {
        // The same listener goes on the container, icon and image, so tapping any of the three
        // toggles the row the same way.
        checkBoxContainer.setOnClickListener(listener);
        checkBoxImage.setOnClickListener(listener);
        productImage.setOnClickListener(listener);
    }

    // 退貨數量改變 監聽
    public interface QuantityChangeListener {
        void onCountChanged(int count);
    }

    private QuantityChangeListener quantityListener;
    public void setDialogResult(QuantityChangeListener listener) {
        // The stored listener is only called from the count dialog that enableQuantityDialog wires
        // up; stepper +/- taps go through setQuantityAddOnClickListener and
        // setQuantityMinusOnClickListener instead.
        quantityListener = listener;
    }

    public void setEditRelativeLayoutShow(boolean isShow){
        if (isShow) {
            editContainer.setVisibility(View.VISIBLE);
        }else{
            editContainer.setVisibility(View.GONE);
        }
    }

    public void setNoCauseReturn(String content){
        // Puts the row in a fixed state: filled check icon, content shown in latte_brown small
        // text with no arrow, and the divider and picker visible.
        checkBoxImage.setBackgroundResource(R.drawable.ic_unselecticon_fill);
        arrowListView.setTextColor(R.color.latte_brown);
        arrowListView.setTextSize(R.dimen.font_small);
        arrowListView.setIconAndText(0, content);
        arrowListView.hideArrowIcon();
        bottomDivider.setVisibility(View.VISIBLE);
        arrowListView.setVisibility(View.VISIBLE);

        // Clears the click handlers on the check icon and the picker, so neither reacts to taps
        // after this.
        checkBoxImage.setOnClickListener(null);
        arrowListView.setArrowListViewOnClickListener(null);
    }

    public void setQuantityAddOnClickListener(View.OnClickListener listener){
        quantityView.setAddOnClickListener(listener);
    }

    public void setQuantityMinusOnClickListener(View.OnClickListener listener){
        quantityView.setMinusOnClickListener(listener);
    }

    /**
     * isSelected picks the checked or unchecked look. When checked, isResetText writes
     * causeContent into the picker and isClickListener fires the picker's current click handler,
     * which opens the cause dialog at once.
     */
    public void setCauseSelected(boolean isSelected, String causeContent, boolean isResetText, boolean isClickListener) {
        if (isSelected) {
            checkBoxImage.setBackgroundResource(R.drawable.ic_selecticon_zalrirex_brown);
            bottomDivider.setVisibility(View.VISIBLE);
            arrowListView.setVisibility(View.VISIBLE);
            if (isResetText) {
                arrowListView.setTextColor(R.color.dark_black);
                arrowListView.setIconAndText(0, causeContent);
            }

            if (isClickListener) {
                arrowListView.callOnClick();
            }

            if (returnItem != null) {
                quantityView.resetTextColor();
                // Restores the bound count and the normal text color that resetQuantity's disabled
                // style replaced.
                quantityView.setValue(returnItem.count);
            }
        }else{
            checkBoxImage.setBackgroundResource(R.drawable.ic_unselecticon);
            bottomDivider.setVisibility(View.GONE);
            arrowListView.setVisibility(View.GONE);
            // The unchecked state greys out the stepper through setDisabledStyle and hides the
            // picker and divider.
            resetQuantity();
        }
    }

    public void bindOrderReturn(final OrderReturn orderReturn, int position, final ArrayList<GenericKeyValuePair<Integer, String>> options) {
        if (options == null) {
            // A null options list returns before anything is bound, so the row keeps its previous
            // content.
            return;
        }

        try {
            // Any exception in this block, such as a position outside details, stops binding at
            // that step, and the catch below leaves the fields set so far as they are.
            returnItem = orderReturn.details.get(position);

            if (returnItem.count == 0) {
                // A count of 0 is raised to 1 and written back into the model, so the stepper and
                // price start at one unit.
                returnItem.count = 1;
            }
            productImage.setData(returnItem.image);
            productNameText.setText(returnItem.productName);
            // Shows the line total, not the unit price: a price of 300 with count 2 is formatted
            // as 600 with the dollar sign.
            priceText.setText(AppUtils.formatSmallPrice(
                    AppUtils.getString(R.string.dollar_sign),
                    returnItem.price * returnItem.count));
            colorSizeText.setText(returnItem.color + " - " + returnItem.size);
            eventText.setText(returnItem.eventName);
            quantityView.setMaxCount(returnItem.maxCount);
            // The same maximum goes to the stepper and to the dialog so both limit the count to
            // the same value.
            quantityDialog.setMaxCount(returnItem.maxCount);
            quantityView.setValue(returnItem.count);

            // A null description keeps whatever text the field already has.
            if (returnItem.description != null) {
                descriptionEdit.setText(returnItem.description);
            }

            // Replaces the default CauseClickListener; this picker lists
            // orderReturn.getOptionValues() instead of causeOptions.
            arrowListView.setArrowListViewOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    causeDialog = new ListDialog(getContext(),
                            R.style.FullHeightDialog);
                    causeDialog.setItems(orderReturn.getOptionValues());
                    causeDialog.showFromBottom(getContext());
                    causeDialog.setListHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                    causeDialog.setOnItemSelectListener(new ListDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(String content) {
                            arrowListView.setTextColor(R.color.dark_black);
                            arrowListView.setIconAndText(0, content);
                            boolean isShowEdit = false;
                            // isShowEdit ends true only when options is non-empty and
                            // orderReturn.containsReasonTypeForOption(content) returns true for
                            // the chosen text; otherwise the description editor is hidden.
                            for (int i = 0; i < options.size(); i++) {
                                if (orderReturn.containsReasonTypeForOption(content)){
                                    isShowEdit = true;
                                }
                            }
                            setEditRelativeLayoutShow(isShowEdit);

                            // The picker closes only after the text and the editor visibility have
                            // been updated.
                            causeDialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception ex) {
        }
    }
}
