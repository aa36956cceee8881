/*
 * Builds one shopping-cart row entirely in code. On the left is a square product image. To its
 * right is an info column holding a name and price row, a spec and original-price row, an event
 * line and a quantity row (stepper, stock hint, return reason, remove button), plus a hidden
 * size-editing bar; a bottom divider closes the row. The constructor sizes the image, then
 * initViews creates each child in dependency order, all sharing one scratch layoutParams field.
 * bind fills the views from a cart item, and tapping the stepper opens a count dialog whose choice
 * goes back to the stepper and to the registered listener.
 */
package app.order.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.ReceiptInfoActivity;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.dialog.AddCountDialog;
import config.DisplayConfig;
import state.ScreenInfo;
import app.util2.AppUtils;

/**
 * Only productImage, infoLayout and dividerLayout are added to this root layout directly; every
 * other child sits inside infoLayout's nested containers.
 */
public class CartItemView extends RelativeLayout

{

    /**
     * Spacing in dp, converted with dpToPx wherever it is used: above the image, the name row and
     * the edit-size layout, below the image and below the quantity row.
     */
    private int marginSmall = 15;

    /**
     * Percent of screenInfo.width given to the product name; a 1080px-wide screen gives 1080 / 100
     * * 45 = 486px.
     */
    private int nameWidthPercent = 45;

    /**
     * Percent of screenInfo.width used for the spec text and, minus fixed dp amounts, for the
     * edit-size bar and the selected text; a 1080px-wide screen gives 594px.
     */
    private int specWidthPercent = 55;

    /**
     * Gap in dp between the stacked rows inside infoLayout.
     */
    private int verticalSpacing = 3;

    /**
     * Created last in initViews. bind sets its max count and the stepper's touch handler shows it,
     * so both rely on the constructor having finished.
     */
    private AddCountDialog countDialog;

    /**
     * Same value as imageWidth, so the picture is square; bind also passes both to setDataWithSize
     * so the loaded image matches the view size.
     */
    private int imageHeight;

    private int imageWidth;

    /**
     * Called only after a count is chosen in the dialog; it may be null, which the touch handler
     * checks.
     */
    private OnCountChangedListener callback;

    private ZalrirexTextView eventText;

    /**
     * Scratch holder reused by every init method and by resetNameRow and hideQuantityLayout. Each
     * one assigns a fresh instance before adding rules, so no two views share a params object;
     * adding rules to the old instance for a second view would also change the first view.
     */
    private LayoutParams layoutParams;

    private ZalrirexTextView stockRemindText;

    private ZalrirexTextView returnReasonText;

    /**
     * Read once at the start of initViews; every percent-based width depends on it, so it must be
     * set before any other init call.
     */
    private ScreenInfo screenInfo;

    private ZalrirexTextView originPriceText;

    private ZalrirexImageView arrowImage;

    private RelativeLayout dividerLayout;

    private RelativeLayout infoLayout;

    private RelativeLayout priceColumn;

    private RelativeLayout editSizeBar;

    private RelativeLayout editSizeLayout;

    private ZalrirexImageView removeImage;

    private RelativeLayout nameRow;

    private RelativeLayout originRow;

    private RelativeLayout removeLayout;

    private ZalrirexTextView specText;

    private RelativeLayout quantityLayout;

    private ZalrirexTextView quantityText;

    private ZalrirexLoadImageView productImage;

    /**
     * Its max count is set in bind, and its value is set either in bind or from the dialog.
     */
    private QuantityStepper quantityStepper;

    private ZalrirexTextView priceText;

    private ZalrirexTextView productName;

    private ZalrirexTextView selectedText;

    public CartItemView(Context context)

    {

        super(context);

        // 20.83 percent of the content width, passed through ceilToInt; a width of 1080 gives
        // 224.964 before conversion. Both sizes are set before initViews because initImage reads
        // them.
        this.imageWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 20.83);

        this.imageHeight = AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 20.83);

        this.initViews();

    }

    private void initQuantityStepper()

    {

        this.quantityStepper = new QuantityStepper(this.getContext(), false);

        this.quantityStepper.setId(View.generateViewId());

        this.quantityStepper.applyNoRightStyle();

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.quantityStepper.setLayoutParams(this.layoutParams);

        // Returning true consumes every touch on the stepper; only the release (ACTION_UP) does
        // anything.
        this.quantityStepper.setOnTouchListener(new OnTouchListener() {

            @Override

            public boolean onTouch(View v, MotionEvent event)

            {

                if (event.getAction() == MotionEvent.ACTION_UP)

                {

                    // The dialog opens only when a max count exists and is above 1. bind sets the
                    // max to 1 for a disabled item in edit mode, so such an item never opens the
                    // dialog.
                    if (CartItemView.this.quantityStepper.hasMaxCount() && CartItemView.this.quantityStepper.getMaxCount() > 1)

                    {

                        // The stepper's current count is passed in as the dialog's starting value.
                        CartItemView.this.countDialog.showDialog(CartItemView.this.getContext(), CartItemView.this.quantityStepper.getCount(), false);

                        // A listener is attached on each qualifying tap, after the dialog is
                        // shown.
                        CartItemView.this.countDialog.setListener(new AddCountDialog.CountListener() {

                            @Override

                            public void onCountSelected(int count)

                            {

                                // The stepper is updated before the callback runs, so the callback
                                // sees the stepper already holding the new count.
                                CartItemView.this.quantityStepper.setCountValue(count);

                                if (CartItemView.this.callback != null)

                                {

                                    CartItemView.this.callback.onCountChanged(count);

                                }

                            }

                        });

                    }

                }

                return true;

            }

        });

        // Added before stockRemindText is created, because that view anchors RIGHT_OF the
        // stepper's id.
        this.quantityLayout.addView(this.quantityStepper);

    }

    private void initRemoveImage()

    {

        this.removeImage = new ZalrirexImageView(this.getContext());

        this.removeImage.setId(View.generateViewId());

        this.removeImage.setScaleType(ScaleType.FIT_XY);

        this.removeImage.setBackgroundResource(R.drawable.ic_close_gray);

        // A 15dp icon inside the larger removeLayout; the right margin insets it from the right
        // edge by the side margin.
        this.layoutParams = new LayoutParams(AppUtils.dpToPx(15), AppUtils.dpToPx(15));

        this.layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.removeImage.setLayoutParams(this.layoutParams);

        this.removeLayout.addView(this.removeImage);

    }

    private void initRemoveLayout()

    {

        Context context = this.getContext();

        this.removeLayout = new RelativeLayout(context);

        this.removeLayout.setId(View.generateViewId());

        // The tap area is 20 percent of the screen width by 30dp, much larger than the 15dp icon;
        // a 1080px-wide screen gives 216px.
        int removeImageWidth = AppUtils.ceilToInt((this.screenInfo.width / 100.0) * 20);

        int removeImageHeight = AppUtils.dpToPx(30);

        this.layoutParams = new LayoutParams(removeImageWidth, removeImageHeight);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.removeLayout.setLayoutParams(this.layoutParams);

        this.quantityLayout.addView(this.removeLayout);

    }

    private void initReturnReasonText()

    {

        this.returnReasonText = new ZalrirexTextView(this.getContext());

        this.returnReasonText.setId(View.generateViewId());

        this.returnReasonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));

        this.returnReasonText.setTextColor(AppUtils.getColor(R.color.black));

        this.returnReasonText.setMaxLines(1);

        this.returnReasonText.setEllipsize(TruncateAt.END);

        // Hidden until showReturnMode runs. It has no horizontal rule, so it takes the same left
        // spot as the stepper, and showReturnMode swaps one for the other.
        this.returnReasonText.setVisibility(GONE);

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.returnReasonText.setLayoutParams(this.layoutParams);

        this.quantityLayout.addView(this.returnReasonText);

    }

    private void initSpecText()

    {

        this.specText = new ZalrirexTextView(this.getContext());

        this.specText.setId(View.generateViewId());

        this.specText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));

        this.specText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        // 55 percent of the screen width, for example 594px on a 1080px-wide screen. After bind
        // sets the text, measureTexts replaces this width with the measured one.
        double specWidth = (this.screenInfo.width / 100.0) * this.specWidthPercent;

        specWidth = AppUtils.ceilToInt(specWidth);

        this.layoutParams = new LayoutParams((int) specWidth, LayoutParams.WRAP_CONTENT);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.specText.setLayoutParams(this.layoutParams);

        this.originRow.addView(this.specText);

    }

    private void initStockRemindText()

    {

        this.stockRemindText = new ZalrirexTextView(this.getContext());

        this.stockRemindText.setId(View.generateViewId());

        this.stockRemindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));

        this.stockRemindText.setTextColor(AppUtils.getColor(R.color.white));

        this.stockRemindText.setBackgroundResource(R.drawable.ic_hint_left);

        // END gravity plus 9dp of right padding keep the text on the right side of the hint
        // background.
        this.stockRemindText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        this.stockRemindText.setPadding(0, 0, AppUtils.dpToPx(9), 0);

        // Hidden until bind finds that a stock hint applies in edit mode.
        this.stockRemindText.setVisibility(GONE);

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);

        // Needs quantityStepper to exist already; the hint sits 10dp to the stepper's right.
        this.layoutParams.addRule(RelativeLayout.RIGHT_OF, this.quantityStepper.getId());

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.stockRemindText.setLayoutParams(this.layoutParams);

        this.quantityLayout.addView(this.stockRemindText);

    }

    private void initProductName()

    {

        this.productName = new ZalrirexTextView(this.getContext());

        this.productName.setId(View.generateViewId());

        this.productName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));

        this.productName.setTextColor(AppUtils.getColor(R.color.dark_black));

        this.productName.setMaxLines(1);

        this.productName.setEllipsize(TruncateAt.END);

        // 45 percent of the screen width with one ellipsized line, so long names are cut at the
        // end; a 1080px-wide screen gives 486px.
        double nameWidth = (this.screenInfo.width / 100.0) * this.nameWidthPercent;

        nameWidth = AppUtils.ceilToInt(nameWidth);

        this.layoutParams = new LayoutParams((int) nameWidth, LayoutParams.WRAP_CONTENT);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.productName.setLayoutParams(this.layoutParams);

        this.nameRow.addView(this.productName);

    }

    private void initNameRow()

    {

        this.nameRow = new RelativeLayout(this.getContext());

        this.nameRow.setId(View.generateViewId());

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // This top margin is lost when resetNameRow or hideQuantityLayout replaces the row's
        // params with bare WRAP_CONTENT ones.
        this.layoutParams.setMargins(0, AppUtils.dpToPx(this.marginSmall), 0, 0);

        this.nameRow.setLayoutParams(this.layoutParams);

        this.infoLayout.addView(this.nameRow);

    }

    /**
     * Order matters. screenInfo must be set before any width is computed. Each container must
     * exist before children are added to it. Each RIGHT_OF or BELOW target must exist before the
     * view that reads its id: image before infoLayout, eventText before quantityLayout,
     * quantityStepper before stockRemindText, selectedText before arrowImage.
     */
    private void initViews()

    {

        this.screenInfo = AppUtils.getScreenSize();

        this.initBackground();

        this.initImage();//商品圖片

        this.initInfoLayout();

        this.initNameRow();

        this.initProductName();//商品名稱

        this.initPriceColumn();

        this.initQuantityText();//商品數量

        this.initPriceText();//折扣後價錢

        this.initOriginRow();

        this.initSpecText();//商品顏色

        this.initOriginPriceText();//折扣前原價

        this.initEditSizeLayout();

        this.initEditSizeBar();

        this.initSelectedText();//商品顏色-尺寸

        this.initArrowImage();

        this.initEventText();

        this.initQuantityLayout();//商品數量layout

        this.initQuantityStepper();//商品數量加減

        this.initStockRemindText();//庫存提示

        this.initReturnReasonText();//退貨原因文字

        this.initRemoveLayout();

        this.initRemoveImage();

        // Added to the root after the image and infoLayout, pinned to the bottom and centered
        // horizontally.
        this.initDivider();//分隔線

        this.initCountDialog();

    }

    /**
     * Called from bind after the texts are set. Each text's layout width and height are fixed to
     * its measured size, which overrides the percent width from initSpecText and the WRAP_CONTENT
     * size of originPriceText.
     */
    private void measureTexts()

    {

        this.specText.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        ViewGroup.LayoutParams layoutParams = this.specText.getLayoutParams();

        layoutParams.height = this.specText.getMeasuredHeight();

        layoutParams.width = this.specText.getMeasuredWidth();

        this.specText.setLayoutParams(layoutParams);

        this.originPriceText.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams = this.originPriceText.getLayoutParams();

        layoutParams.height = this.originPriceText.getMeasuredHeight();

        layoutParams.width = this.originPriceText.getMeasuredWidth();

        this.originPriceText.setLayoutParams(layoutParams);

    }

    /**
     * Only the width changes: the measured width plus 18dp. For example, a measured 120px at a
     * density where 18dp is 54px gives 174px; the height stays WRAP_CONTENT.
     */
    private void measureStockRemindText()

    {

        this.stockRemindText.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        ViewGroup.LayoutParams layoutParams = this.stockRemindText.getLayoutParams();

        layoutParams.width = this.stockRemindText.getMeasuredWidth() + AppUtils.dpToPx(18);

        this.stockRemindText.setLayoutParams(layoutParams);

    }

    private void initEventText()

    {

        this.eventText = new ZalrirexTextView(this.getContext());

        this.eventText.setId(View.generateViewId());

        this.eventText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));

        this.eventText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        this.eventText.setMaxLines(1);

        this.eventText.setEllipsize(TruncateAt.END);

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.layoutParams.setMargins(0, AppUtils.dpToPx(this.verticalSpacing), 0, 0);

        // Must run before initQuantityLayout, which anchors BELOW this view's id; originRow must
        // already exist for this rule.
        this.layoutParams.addRule(RelativeLayout.BELOW, this.originRow.getId());

        this.eventText.setLayoutParams(this.layoutParams);

        this.infoLayout.addView(this.eventText);

    }

    private void initCountDialog()

    {

        this.countDialog = new AddCountDialog(this.getContext(), R.style.FullHeightDialog);

    }

    private void initQuantityLayout()

    {

        this.quantityLayout = new RelativeLayout(this.getContext());

        this.quantityLayout.setId(View.generateViewId());

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // 8dp above, and marginSmall dp below as the row's bottom spacing.
        this.layoutParams.setMargins(0, AppUtils.dpToPx(8), 0, AppUtils.dpToPx(this.marginSmall));

        this.layoutParams.addRule(RelativeLayout.BELOW, this.eventText.getId());

        this.quantityLayout.setLayoutParams(this.layoutParams);

        this.infoLayout.addView(this.quantityLayout);

    }

    private void initOriginRow()

    {

        this.originRow = new RelativeLayout(this.getContext());

        this.originRow.setId(View.generateViewId());

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.layoutParams.setMargins(0, AppUtils.dpToPx(this.verticalSpacing), 0, 0);

        // Requires nameRow to exist so this row can stack below it inside infoLayout.
        this.layoutParams.addRule(RelativeLayout.BELOW, this.nameRow.getId());

        this.originRow.setLayoutParams(this.layoutParams);

        this.infoLayout.addView(this.originRow);

    }

    private void initQuantityText()

    {

        this.quantityText = new ZalrirexTextView(this.getContext());

        this.quantityText.setId(View.generateViewId());

        this.quantityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));

        this.quantityText.setTextColor(AppUtils.getColor(R.color.dark_black));

        this.quantityText.setMaxLines(1);

        this.quantityText.setEllipsize(TruncateAt.END);

        this.quantityText.setGravity(Gravity.RIGHT);

        // Hidden until showQuantityText runs; bind fills it with "x" followed by the count,
        // right-aligned in a 24dp box.
        this.quantityText.setVisibility(GONE);

        this.layoutParams = new LayoutParams(AppUtils.dpToPx(24), LayoutParams.WRAP_CONTENT);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.quantityText.setLayoutParams(this.layoutParams);

        this.priceColumn.addView(this.quantityText);

    }

    private void initInfoLayout()

    {

        this.infoLayout = new RelativeLayout(this.getContext());

        this.infoLayout.setId(View.generateViewId());

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);

        // Requires initImage to have run first so productImage has an id; leaves a 10dp gap after
        // the image.
        this.layoutParams.addRule(RelativeLayout.RIGHT_OF, this.productImage.getId());

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.infoLayout.setLayoutParams(this.layoutParams);

        this.addView(this.infoLayout);

    }

    private void initPriceColumn()

    {

        Context context = this.getContext();

        this.priceColumn = new RelativeLayout(context);

        this.priceColumn.setId(View.generateViewId());

        // 30 percent of the screen width, right-aligned inside nameRow and holding quantityText
        // and priceText; a 1080px-wide screen gives 324px.
        int priceColumnWidth = AppUtils.ceilToInt((this.screenInfo.width / 100.0) * 30);

        this.layoutParams = new LayoutParams(priceColumnWidth, LayoutParams.WRAP_CONTENT);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.priceColumn.setLayoutParams(this.layoutParams);

        this.nameRow.addView(this.priceColumn);

    }

    private void initArrowImage()

    {

        this.arrowImage = new ZalrirexImageView(this.getContext());

        this.arrowImage.setId(View.generateViewId());

        this.arrowImage.setScaleType(ScaleType.FIT_XY);

        this.arrowImage.setBackgroundResource(R.drawable.ic_arrow_bottom_gray);

        // The 16dp size and the 5dp left margin are the amounts initSelectedText subtracts, so the
        // arrow fits beside the text on the bar.
        this.layoutParams = new LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));

        this.layoutParams.setMargins(AppUtils.dpToPx(5), 0, 0, 0);

        this.layoutParams.addRule(RelativeLayout.RIGHT_OF, this.selectedText.getId());

        this.arrowImage.setLayoutParams(this.layoutParams);

        this.editSizeBar.addView(this.arrowImage);

    }

    private void initEditSizeLayout()

    {

        Context context = this.getContext();

        this.editSizeLayout = new RelativeLayout(context);

        this.editSizeLayout.setId(View.generateViewId());

        // Hidden until setEditSizeRelativeLayoutShow(true) is called.
        this.editSizeLayout.setVisibility(View.GONE);

        // Height is 36dp plus verticalSpacing dp.
        double layoutHeight = AppUtils.dpToPx(36) + AppUtils.dpToPx(this.verticalSpacing);

        layoutHeight = AppUtils.ceilToInt(layoutHeight);

        this.layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) layoutHeight);

        this.layoutParams.setMargins(0, AppUtils.dpToPx(this.marginSmall), 0, 0);

        this.editSizeLayout.setLayoutParams(this.layoutParams);

        // In Android, setting a click listener, even null, makes the view clickable. Taps inside
        // this layout that no child handles are therefore consumed here and do not reach the row.
        this.editSizeLayout.setOnClickListener(null);

        this.infoLayout.addView(this.editSizeLayout);

    }

    private void initSelectedText()

    {

        this.selectedText = new ZalrirexTextView(this.getContext());

        this.selectedText.setId(View.generateViewId());

        this.selectedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));

        this.selectedText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        // The bar is specWidth minus 14dp; the text's max width also subtracts the arrow's 16dp
        // and its 5dp margin, so text and arrow fit on the bar. At a density of 3 on a 1080px-wide
        // screen: 594 - 42 - 48 - 15 = 489px.
        double specWidth = (this.screenInfo.width / 100.0) * this.specWidthPercent - AppUtils.dpToPx(14) - AppUtils.dpToPx(16) - AppUtils.dpToPx(5);

        specWidth = AppUtils.ceilToInt(specWidth);

        this.selectedText.setMaxWidth((int) specWidth);

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        this.selectedText.setLayoutParams(this.layoutParams);

        this.editSizeBar.addView(this.selectedText);

    }

    private void initImage()

    {

        this.productImage = new ZalrirexLoadImageView(this.getContext());

        this.productImage.setId(View.generateViewId());

        this.productImage.disableAnimation();

        this.layoutParams = new LayoutParams(this.imageWidth, this.imageHeight);

        // The left edge is inset by the side margin, with marginSmall dp above and below.
        this.layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(this.marginSmall), 0, AppUtils.dpToPx(this.marginSmall));

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.productImage.setLayoutParams(this.layoutParams);

        this.addView(this.productImage);

    }

    private void initDivider()

    {

        Context context = this.getContext();

        this.dividerLayout = new RelativeLayout(context);

        this.dividerLayout.setId(View.generateViewId());

        this.dividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // Screen width minus both side margins; a 1080px-wide screen with a 45px side margin gives
        // 990px.
        double dividerWidth = this.screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);

        dividerWidth = AppUtils.ceilToInt(dividerWidth);

        this.layoutParams = new LayoutParams((int) dividerWidth, AppUtils.dpToPx(1));

        this.layoutParams.addRule(ALIGN_PARENT_BOTTOM);

        this.layoutParams.addRule(CENTER_HORIZONTAL);

        this.dividerLayout.setLayoutParams(this.layoutParams);

        this.addView(this.dividerLayout);

    }

    private void initOriginPriceText()

    {

        this.originPriceText = new ZalrirexTextView(this.getContext());

        this.originPriceText.setId(View.generateViewId());

        this.originPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));

        this.originPriceText.setTextColor(AppUtils.getColor(R.color.gray));

        this.originPriceText.setMaxLines(1);

        this.originPriceText.setEllipsize(TruncateAt.END);

        // The strike-through flag is ORed onto the existing paint flags, so the other flags stay
        // set.
        this.originPriceText.setPaintFlags(this.originPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Hidden unless bind finds an original total that differs from the line total.
        this.originPriceText.setVisibility(GONE);

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.originPriceText.setLayoutParams(this.layoutParams);

        this.originRow.addView(this.originPriceText);

    }

    private void initPriceText()

    {

        this.priceText = new ZalrirexTextView(this.getContext());

        this.priceText.setId(View.generateViewId());

        this.priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));

        this.priceText.setTextColor(AppUtils.getColor(R.color.dark_black));

        this.priceText.setMaxLines(1);

        this.priceText.setEllipsize(TruncateAt.END);

        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);

        this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.priceText.setLayoutParams(this.layoutParams);

        this.priceColumn.addView(this.priceText);

    }

    private void initBackground()

    {

        this.setBackgroundColor(AppUtils.getColor(R.color.white));

    }

    private void initEditSizeBar()

    {

        Context context = this.getContext();

        this.editSizeBar = new RelativeLayout(context);

        this.editSizeBar.setId(View.generateViewId());

        this.editSizeBar.setBackgroundColor(AppUtils.getColor(R.color.white));

        double barWidth = (this.screenInfo.width / 100.0) * this.specWidthPercent - AppUtils.dpToPx(14);

        // 55 percent of the screen width minus 14dp.
        barWidth = AppUtils.ceilToInt(barWidth);

        this.layoutParams = new LayoutParams((int) barWidth, LayoutParams.MATCH_PARENT);

        this.editSizeBar.setLayoutParams(this.layoutParams);

        this.editSizeLayout.addView(this.editSizeBar);

    }

    public void showReturnMode()

    {

        // Shows the return reason in place of the stepper and hides only the remove icon, not its
        // holder removeLayout.
        this.returnReasonText.setVisibility(View.VISIBLE);

        this.quantityStepper.setVisibility(View.GONE);

        this.removeImage.setVisibility(View.GONE);

    }

    public void resetNameRow()

    {

        // New bare params replace the originals, which drops the top margin of marginSmall dp that
        // initNameRow gave the row.
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.nameRow.setLayoutParams(this.layoutParams);

    }

    public QuantityStepper getQuantityStepper()

    {

        return this.quantityStepper;

    }

    public void hideQuantityLayout()

    {

        // Applies the same reset as resetNameRow, then hides the whole quantity row.
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.nameRow.setLayoutParams(this.layoutParams);

        this.quantityLayout.setVisibility(View.GONE);

    }

    public void showQuantityText()

    {

        this.quantityText.setVisibility(View.VISIBLE);

    }

    /**
     * Fills every view from one cart item; edit mode decides the stepper limit for disabled items
     * and whether stock hints appear. The body sits in a try whose catch discards any exception,
     * so a failure stops binding at that step and leaves the remaining views as they were.
     */
    public void bind(ShoppingCartListDetailItem item, boolean isEditShoppingCartMode)

    {

        try
        {

            AppUtils.loadImage(item.getImage());

            this.productImage.setDataWithSize(item.image, this.imageWidth, this.imageHeight);

            this.productName.setText(item.name);

            // Line total, for example calculatePrice 250 times count 3 gives 750, shown with the
            // dollar-sign prefix.
            int totalPrice = item.calculatePrice * item.count;

            this.priceText.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign),
                    totalPrice));

            // 商品規格

            String spec = "";

            // A spec is built only when size has visible content: the full-width space character
            // is removed and the result trimmed before the empty check. A null or blank size
            // leaves spec empty, so specText is blank and selectedText shows just its prefix.
            if (item.size != null && !item.size.replace("　", "").trim().equals(""))
            {

                // An exact class comparison: item.sn is prefixed only when the context is a
                // ReceiptInfoActivity itself, not a subclass or a wrapping context. Otherwise
                // color "Red" and size "M" give "Red - M".
                if (getContext().getClass() == ReceiptInfoActivity.class)

                    spec = item.sn + " " + item.color + " - " + item.size;
                else
                    spec = item.color + " - " + item.size;
            }

            this.specText.setText(spec);

            this.selectedText.setText(AppUtils.getString(R.string.select_already) + spec);

            this.eventText.setText(item.eventName);

            // A disabled item in edit mode gets a max of 1 on both the stepper and the dialog,
            // which also stops the touch handler from opening the dialog; in every other case the
            // limit is inventoryCount.
            if (!item.isEnable && isEditShoppingCartMode)

            {

                this.quantityStepper.setMaxCount(1);

                this.countDialog.setMaxCount(1);

            } else

            {

                this.quantityStepper.setMaxCount(item.inventoryCount);

                this.countDialog.setMaxCount(item.inventoryCount);

            }

            // The value is set after the max count.
            this.quantityStepper.setValue(item.count);

            this.quantityText.setText("x" + item.count);

            /*
             * 原價
             */
            int originPrice = item.originPrice * item.count;

            // The original total is hidden when it is zero or equals the line total. For example,
            // originPrice 300 times 3 gives 900, which differs from 750, so 900 is shown struck
            // through.
            if (originPrice == 0 || totalPrice == originPrice)

            {

                this.setOriginPriceTextViewShow(false);

            } else

            {

                this.setOriginPriceTextViewShow(true);

                this.originPriceText.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign),
                        originPrice));

            }

            // A null or empty reason clears the text; otherwise the text is the label, a
            // full-width colon, then the reason.
            if (item.reason == null || item.reason.isEmpty())

            {

                this.returnReasonText.setText("");

            } else

            {

                this.returnReasonText.setText(AppUtils.getString(R.string.return_cause)

                        + "：" + item.reason);

            }

            // 以下是庫存提醒

            boolean showStockRemindMessage = false;

            // A hint is needed when count exceeds inventory (inventory 2 and count 3 give -1) or
            // when the item is disabled; it is shown only in edit mode.
            if (item.inventoryCount - item.count < 0 || !item.isEnable)

            {

                showStockRemindMessage = true;

            }

            if (showStockRemindMessage && isEditShoppingCartMode)

            {

                // The default message formats product_stock with inventoryCount. Disabled takes
                // priority, then inventoryCount <= 0 gives the shortage text. Inventory 2 with
                // count 3 on an enabled item keeps the formatted message with 2.
                String stockRemindMessage = String.format(AppUtils.getString(R.string.product_stock),
                        item.inventoryCount);

                if (!item.isEnable)

                {

                    stockRemindMessage = AppUtils.getString(R.string.item_will_be_discontinued);

                } else if (item.inventoryCount <= 0)

                {

                    stockRemindMessage = AppUtils.getString(R.string.stock_shortage);

                }

                this.stockRemindText.setText(stockRemindMessage);

                this.setStockRemindTextViewShow(true);

            } else

            {

                // 原本沒有庫存提醒的不再show出來

                this.setStockRemindTextViewShow(false);

            }

            // Measuring must come after every setText so the fixed sizes match the new text.
            this.measureTexts();

            this.measureStockRemindText();

        } catch (Exception exception)

        {

        }

    }


    public void setActivityTextColor(int colorResId)

    {

        // colorResId is a resource id resolved through getColor, not a color value.
        this.eventText.setTextColor(AppUtils.getColor(colorResId));

    }


    public void setDialogResult(OnCountChangedListener callback)

    {

        // One listener per row; a later call replaces the earlier one.
        this.callback = callback;

    }

    public void setEditSizeCenterOnClickListener(OnClickListener listener)

    {

        // The same listener goes on the bar, its text and its arrow, so a tap on any part of the
        // bar reaches it.
        this.editSizeBar.setOnClickListener(listener);

        this.selectedText.setOnClickListener(listener);

        this.arrowImage.setOnClickListener(listener);

    }

    public void setEditSizeRelativeLayoutShow(boolean show)

    {

        if (show)

        {

            this.editSizeLayout.setVisibility(View.VISIBLE);

        } else

        {

            this.editSizeLayout.setVisibility(View.GONE);

        }

    }

    public void setMessageOnClickListener(OnClickListener listener)

    {

        this.eventText.setOnClickListener(listener);

    }

    public void setOriginPriceTextViewShow(boolean show)

    {

        if (show)

        {

            this.originPriceText.setVisibility(View.VISIBLE);

        } else

        {

            this.originPriceText.setVisibility(View.GONE);

        }

    }

    public void setProductLinkOnClickListener(OnClickListener listener)

    {

        // One listener covers the image and all name, price and spec views; eventText, the
        // quantity controls and the remove button are not included.
        this.productImage.setOnClickListener(listener);

        this.nameRow.setOnClickListener(listener);

        this.productName.setOnClickListener(listener);

        this.priceColumn.setOnClickListener(listener);

        this.quantityText.setOnClickListener(listener);

        this.priceText.setOnClickListener(listener);

        this.originRow.setOnClickListener(listener);

        this.specText.setOnClickListener(listener);

        this.originPriceText.setOnClickListener(listener);

    }

    public void setQuantityAddOnClickListener(OnClickListener listener)

    {

        this.quantityStepper.setAddOnClickListener(listener);

    }

    public void setQuantityMinusOnClickListener(OnClickListener listener)

    {

        this.quantityStepper.setMinusOnClickListener(listener);

    }

    public void setRemoveImageViewOnClickListener(OnClickListener listener)

    {

        // Both the large holder and the small icon get the listener, so the whole tap area
        // responds.
        this.removeLayout.setOnClickListener(listener);

        this.removeImage.setOnClickListener(listener);

    }

    public void setStockRemindTextViewShow(boolean show)

    {

        if (show)

        {

            this.stockRemindText.setVisibility(VISIBLE);

        } else

        {

            this.stockRemindText.setVisibility(GONE);

        }

    }

    /**
     * Within this class only the dialog path calls it, with the chosen count.
     */
    public interface OnCountChangedListener

    {

        public void onCountChanged(int count);

    }

}
