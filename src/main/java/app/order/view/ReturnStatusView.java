/*
 * Draws one step of a return-progress timeline: a left column barWidth dp wide with a vertical 1dp
 * line and a round dot, and a content block. The content block has a status line, a return-number
 * line, a hidden right-hand block of two short texts, and a bottom divider. initViews builds the
 * pieces in a fixed order, because later views are positioned against the ids of earlier ones.
 * After construction, setTexts fills the text, and one of the show...State methods recolours the
 * dot and texts and picks which line segment is visible: leftFill from the top, or bottomFill from
 * the dot down. Segment heights depend on measured sizes, so three of those methods size the
 * segments in a one-shot global layout listener.
 */
package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * ReturnStatusView shows one step of a return order's progress
 * 此為退貨中心的進度 View
 */
public class ReturnStatusView extends RelativeLayout {

    //常數
    private int barWidth = 30;          //左側進度條的總寬度 (進度條也在裡面)
    private int smallSize = 10;         //進度條的圓點的邊長
    private int lineWidth = 1;          //進度條的寬度
    private int activeColor = R.color.latte_brown;  //活動中的顏色
    private int inactiveColor = R.color.gray;       //非活動中的顏色
    private int textColor = R.color.deep_gray;      //非活動中的文字顏色

    //layouts
    private RelativeLayout leftContainer;
    private RelativeLayout leftFill;
    /**
     * Scratch params shared by the builders and the layout listeners. Each one assigns a new
     * object before using it, so the field only holds the most recently built params.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ZalrirexImageView dotIcon;
    private RelativeLayout infoRow;
    private ZalrirexTextView topText;
    private ZalrirexTextView returnNoText;
    private RelativeLayout bottomFill;
    private RelativeLayout contentContainer;
    private RelativeLayout extraContainer;
    private ZalrirexTextView extraText1;
    private ZalrirexTextView extraText2;
    private RelativeLayout divider;

    /**
     * 對這個 View 物件設定背景樣式
     */
    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * 建立顯示退貨單號的文字
     */
    private void createReturnNoText() {
        returnNoText = new ZalrirexTextView(this.getContext());
        returnNoText.setId(View.generateViewId());
        returnNoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        returnNoText.setLineSpacing(0.0f, 1.2f);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The barWidth left margin keeps the text clear of the progress column, which overlaps the
        // first barWidth dp of the content container.
        layoutParams.setMargins(AppUtils.dpToPx(barWidth), AppUtils.dpToPx(5), 0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        // Placed below infoRow by id, so createInfoRowLayout must run before this in initViews.
        layoutParams.addRule(RelativeLayout.BELOW, infoRow.getId());
        returnNoText.setLayoutParams(layoutParams);
        contentContainer.addView(returnNoText);
    }

    /**
     * 提供外部取得最後的退貨單號
     */
    public ZalrirexTextView getReturnNo() {
        // Returns the live view, not its text, so callers can read or restyle the return number
        // directly.
        return this.returnNoText;
    }

    /**
     * 顯示退貨中的色系
     */
    public void showActiveState() {
        // Active step: grey dot and grey text, with only the top segment (leftFill) shown and the
        // bottom segment invisible.
        leftFill.setBackgroundColor(AppUtils.getColor(inactiveColor));
        dotIcon.setBackground(createInactiveBackground());
        bottomFill.setBackgroundColor(AppUtils.getColor(inactiveColor));
        leftFill.setVisibility(View.VISIBLE);
        bottomFill.setVisibility(View.INVISIBLE);
        topText.setTextColor(AppUtils.getColor(textColor));
        returnNoText.setTextColor(AppUtils.getColor(textColor));
        extraText1.setTextColor(AppUtils.getColor(textColor));
        extraText2.setTextColor(AppUtils.getColor(textColor));

        // Heights are unknown until layout, so sizing waits in a global layout listener. getHeight
        // is 0 before the first pass, hence the check. The listener removes itself after the first
        // pass with a real height, so later layouts do not resize again. Each call to a state
        // method adds its own listener.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ReturnStatusView.this.getHeight() != 0) {
                    // leftFill becomes a 1dp line as tall as the whole step, centred in the bar
                    // column.
                    layoutParams = new LayoutParams(AppUtils.dpToPx(lineWidth), ReturnStatusView.this.getHeight());
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    leftFill.setLayoutParams(layoutParams);
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 設定所有文字
     */
    public void setTexts(String firstTopText, String returnNo) {
        // Both strings are parsed as HTML, so they may carry markup.
        this.topText.setText(Html.fromHtml(firstTopText));
        this.returnNoText.setText(Html.fromHtml(returnNo));
    }

    /**
     * 隱藏最後細線的狀態
     */
    public void showHiddenDividerState() {

        // Same colours as the active state, but the divider is removed and the top segment stops
        // at the top of the dot instead of running the full height.
        leftFill.setBackgroundColor(AppUtils.getColor(inactiveColor));
        dotIcon.setBackground(createInactiveBackground());
        bottomFill.setBackgroundColor(AppUtils.getColor(inactiveColor));
        leftFill.setVisibility(View.VISIBLE);
        bottomFill.setVisibility(View.INVISIBLE);
        divider.setVisibility(View.GONE);
        topText.setTextColor(AppUtils.getColor(textColor));
        returnNoText.setTextColor(AppUtils.getColor(textColor));
        extraText1.setTextColor(AppUtils.getColor(textColor));
        extraText2.setTextColor(AppUtils.getColor(textColor));

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ReturnStatusView.this.getHeight() != 0) {
                    // dotTop is the distance from the top of this view to the top of the dot: half the
                    // infoRow height, plus infoRow's top margin, minus half the dot size. The two
                    // halves use integer division first. For example, at 3x density an infoRow 61px
                    // tall with a 48px margin and the 30px dot gives 30 + 48 - 15 = 63.
                    int dotTop = AppUtils.ceilToInt((double) (infoRow.getHeight() / 2) + (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) - (double) (AppUtils.dpToPx(smallSize) / 2));
                    // Unlike showActiveState, the height is dotTop with no top margin, so the line
                    // runs from the view's top edge down to the dot and nothing shows below the
                    // dot.
                    layoutParams = new LayoutParams(AppUtils.dpToPx(lineWidth), dotTop);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    leftFill.setLayoutParams(layoutParams);
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 已完成的退貨狀態
     */
    public void showFinishedState() {

        // Finished step: brown dot and brown text, with the top segment hidden and the bottom
        // segment shown from the dot downward.
        leftFill.setBackgroundColor(AppUtils.getColor(inactiveColor));
        dotIcon.setBackground(createActiveBackground());
        bottomFill.setBackgroundColor(AppUtils.getColor(inactiveColor));
        leftFill.setVisibility(View.INVISIBLE);
        bottomFill.setVisibility(View.VISIBLE);
        topText.setTextColor(AppUtils.getColor(activeColor));
        returnNoText.setTextColor(AppUtils.getColor(activeColor));
        extraText1.setTextColor(AppUtils.getColor(activeColor));
        extraText2.setTextColor(AppUtils.getColor(activeColor));

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ReturnStatusView.this.getHeight() != 0) {
                    // Same dotTop formula as in showHiddenDividerState; the two must change
                    // together if the placement of the dot or of infoRow changes.
                    int dotTop = AppUtils.ceilToInt((double) (infoRow.getHeight() / 2) + (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) - (double) (AppUtils.dpToPx(smallSize) / 2));
                    // The segment height is the view height less dotTop, and its top margin is
                    // dotTop, so it fills from the dot's top to the bottom edge. With a 200px view
                    // and a dotTop of 63, it is 137px tall and starts at 63.
                    layoutParams = new LayoutParams(AppUtils.dpToPx(lineWidth), ReturnStatusView.this.getHeight() - dotTop);
                    layoutParams.setMargins(0, dotTop, 0, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bottomFill.setLayoutParams(layoutParams);
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 閒置的退貨狀態
     */
    public void showIdleState() {

        // Idle step: brown dot and brown text with both segments invisible, so no sizing listener
        // is registered.
        leftFill.setBackgroundColor(AppUtils.getColor(inactiveColor));
        dotIcon.setBackground(createActiveBackground());
        bottomFill.setBackgroundColor(AppUtils.getColor(inactiveColor));
        leftFill.setVisibility(View.INVISIBLE);
        bottomFill.setVisibility(View.INVISIBLE);
        topText.setTextColor(AppUtils.getColor(activeColor));
        returnNoText.setTextColor(AppUtils.getColor(activeColor));
        extraText1.setTextColor(AppUtils.getColor(activeColor));
        extraText2.setTextColor(AppUtils.getColor(activeColor));
    }

    /**
     * To set the click listener to contentContainer
     *
     * @param listener
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Overrides View.setOnClickListener so that the listener is attached to contentContainer
        // rather than to this view.
        contentContainer.setOnClickListener(listener);
    }

    /**
     * To set the longClickListener to the contentContainer
     */
    public void setWayBillLongClickListener(OnLongClickListener listener) {
        contentContainer.setOnLongClickListener(listener);
    }

    /**
     * 建立欲用來顯示當作進度點的圖顯示物件
     */
    private void createDotIcon() {
        dotIcon = new ZalrirexImageView(this.getContext());
        dotIcon.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(AppUtils.dpToPx(smallSize), AppUtils.dpToPx(smallSize));
        // A left margin of (barWidth - smallSize) / 2 = (30 - 10) / 2 = 10dp centres the 10dp dot
        // in the 30dp column.
        params.setMargins(AppUtils.dpToPx((barWidth - smallSize) / 2), 0, 0, 0);
        // Vertically centred in infoRow. The dotTop formula in the state methods relies on this,
        // taking half the infoRow height minus half the dot.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        dotIcon.setLayoutParams(params);

        infoRow.addView(dotIcon);
    }

    /**
     * 建立欲顯示第一行文字的容器
     */
    private void createInfoRowLayout() {

        infoRow = new RelativeLayout(this.getContext());
        infoRow.setId(View.generateViewId());

        double fullWidth = DisplayConfig.contentWidths.width;
        double sideMargins = (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        // Same width as contentContainer, computed again from the display content width rather
        // than read from that container.
        int contentContainerWidth = AppUtils.ceilToInt(fullWidth - sideMargins);

        layoutParams = new LayoutParams(contentContainerWidth, LayoutParams.WRAP_CONTENT);
        // This top margin is the margin term used in dotTop.
        layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0);
        // Anchored to the left of extraContainer by id, so createExtraContainer must run first.
        layoutParams.addRule(RelativeLayout.LEFT_OF, extraContainer.getId());
        infoRow.setLayoutParams(layoutParams);

        contentContainer.addView(infoRow);
    }

    /**
     * 在上空間中顯示狀態文字
     */
    private void createTopText() {

        topText = new ZalrirexTextView(this.getContext());
        topText.setId(View.generateViewId());
        topText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A left margin of barWidth leaves the start of infoRow to the dot, which sits within that
        // first barWidth dp.
        layoutParams.setMargins(AppUtils.dpToPx(barWidth), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topText.setLayoutParams(layoutParams);
        infoRow.addView(topText);
    }

    /**
     * 建立底線區域
     */
    private void createBottomFill() {
        // Given no layout params here; showFinishedState supplies its size and offset once the
        // view has been measured.
        bottomFill = new RelativeLayout(this.getContext());
        bottomFill.setId(View.generateViewId());
        leftContainer.addView(bottomFill);
    }

    /**
     * 建立裡面的內容容器
     */
    private void createContentContainer() {

        // No id is assigned, so nothing is positioned relative to this container. It is as wide as
        // the content width minus both side margins and is centred. When this view spans the
        // content width, it therefore starts at the same x as leftContainer, and the bar column
        // overlaps its left edge.
        contentContainer = new RelativeLayout(this.getContext());

        double fullWidth = DisplayConfig.contentWidths.width;
        double sideMargins = (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        int contentContainerWidth = AppUtils.ceilToInt(fullWidth - sideMargins);

        layoutParams = new LayoutParams(contentContainerWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentContainer.setLayoutParams(layoutParams);

        this.addView(contentContainer);
    }

    /**
     * 建立最後面的細線
     */
    private void createDivider() {
        divider = new RelativeLayout(this.getContext());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        double fullWidth = DisplayConfig.contentWidths.width;
        // The divider width also subtracts barWidth, so it runs from the right of the bar column.
        // At 3x density, a 1080px content width with 48px margins gives 1080 - 96 - 90 = 894px.
        double sideMargins = (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(barWidth);
        int dividerWidth = AppUtils.ceilToInt(fullWidth - sideMargins);

        layoutParams = new LayoutParams(dividerWidth, AppUtils.dpToPx(1));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());
        // Puts the 1dp line at the bottom edge of the step.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        divider.setLayoutParams(layoutParams);

        this.addView(divider);
    }

    /**
     * 為停留中的狀態的背景顏色
     */
    private GradientDrawable createInactiveBackground() {
        GradientDrawable background = new GradientDrawable();
        // Same shape as createActiveBackground; only the fill colour differs.
        background.setCornerRadius(AppUtils.dpToPx(8));
        background.setColor(AppUtils.getColor(inactiveColor));
        return background;
    }

    /**
     * 活動中的色系
     */
    private GradientDrawable createActiveBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.dpToPx(8));
        background.setColor(AppUtils.getColor(activeColor));
        return background;
    }

    /**
     * 建立左側進度條的容器
     */
    private void createLeftContainer() {
        leftContainer = new RelativeLayout(this.getContext());
        leftContainer.setId(View.generateViewId());
        // MATCH_PARENT height lets the column span the whole step, so the segments inside it can
        // be sized against getHeight. The left margin matches the side margin.
        layoutParams = new LayoutParams(AppUtils.dpToPx(barWidth), LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        leftContainer.setLayoutParams(layoutParams);
        this.addView(leftContainer);
    }

    /**
     * 建立左邊空間的容器
     */
    private void createLeftFill() {
        leftFill = new RelativeLayout(this.getContext());
        leftFill.setId(View.generateViewId());
        leftContainer.addView(leftFill);
    }

    /**
     * 建立右側空間 第二列文字
     */
    private void createExtraText2() {
        extraText2 = new ZalrirexTextView(this.getContext());
        extraText2.setId(View.generateViewId());
        extraText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        double w = DisplayConfig.contentWidths.width;
        // Each extra text is capped at 30% of the content width and at one ellipsized line; for
        // example, 1080px gives a cap of 324px.
        int max = AppUtils.ceilToInt((w / 100.0) * 30.0);
        extraText2.setMaxWidth(max);
        extraText2.setMaxLines(1);
        extraText2.setEllipsize(TextUtils.TruncateAt.END);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(2), 0, 0);
        // Below extraText1 by id, so createExtraText1 runs first.
        layoutParams.addRule(RelativeLayout.BELOW, extraText1.getId());
        extraText2.setLayoutParams(layoutParams);

        extraContainer.addView(extraText2);
    }

    /**
     * 建立最右側空間的容器
     */
    private void createExtraContainer() {
        extraContainer = new RelativeLayout(this.getContext());
        extraContainer.setId(View.generateViewId());
        // Starts GONE, so the right-hand texts take no space until the container is made visible.
        extraContainer.setVisibility(View.GONE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        extraContainer.setLayoutParams(layoutParams);
        contentContainer.addView(extraContainer);
    }

    /**
     * 建立右側空間 第一列文字
     */
    private void createExtraText1() {
        extraText1 = new ZalrirexTextView(this.getContext());
        extraText1.setId(View.generateViewId());
        extraText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        double w = DisplayConfig.contentWidths.width;
        int max = AppUtils.ceilToInt((w / 100.0) * 30.0);
        extraText1.setMaxWidth(max);
        extraText1.setMaxLines(1);
        extraText1.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        extraText1.setLayoutParams(layoutParams);
        extraContainer.addView(extraText1);
    }

    /**
     * 建立所有元件的入口
     */
    private void initViews() {

        // The order matters. leftContainer is added before contentContainer and before the
        // divider, which refers to its id. Both fills go into leftContainer. extraContainer and
        // its texts come before infoRow, which is anchored to the left of extraContainer. infoRow
        // comes before topText, dotIcon and returnNoText, which sit inside it or below it.
        applyBackground();
        createLeftContainer();
        createLeftFill();
        createBottomFill();
        createContentContainer();
        createExtraContainer();
        createExtraText1();
        createExtraText2();
        createInfoRowLayout();
        createTopText();
        createDotIcon();
        createReturnNoText();
        createDivider();
    }

    /**
     * Only a code constructor is declared, so this view is built programmatically rather than
     * inflated from XML.
     */
    public ReturnStatusView(Context context) {
        super(context);
        initViews();
    }

}
