/*
 * Builds a news card in code: a white rounded card, centred and as wide as the display content
 * width minus the side margin on each side. The card holds a 23dp-high row with a hidden icon, a
 * single-line status text on the right and an ellipsized title between them. Below the card sits a
 * hidden, centred hint text that setEndTextViewShow toggles. The constructor computes contentWidth
 * before initViews. initViews must build the card before the row, and the icon and status text
 * before the title, because each later view attaches to or is positioned against an earlier one's
 * id.
 */
package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * NewsItemView is a card view for a news item
 */

public class NewsItemView extends RelativeLayout {

    //Variables on layout
    public RelativeLayout infoRow;
    /**
     * The child views are public fields, so code outside this class can fill the thumbnail, status
     * text and title directly; only the end text has a setter here.
     */
    public RelativeLayout card;
    public ZalrirexImageView thumbnail;
    public ZalrirexTextView statusText;
    public ZalrirexTextView titleText;
    public ZalrirexTextView endText;

    /**
     * Width in pixels available inside the card: the content width, minus the side margin on both
     * sides, minus the card's 12dp padding on both sides. For example, a 1080px content width with
     * a 48px side margin at 3x density gives 1080 - 96 - 72 = 912.
     */
    public int contentWidth;

    /**
     * To declare all the layout just like html
     */
    private void initViews() {

        //汰換訊息View
        createCard();
        //日期 圖示 新優惠文字的背後區塊
        createInfoRow();
        //日期左側的圖示
        createThumbnail();
        //日期文字
        createStatusText();
        //資訊標題
        createTitleText();

        //點閱數到底的提示文字
        createEndText();

    }

    /**
     * 加上點閱數到底的提示文字
     */
    private void createEndText() {

        //讀完所有公告文字
        endText = new ZalrirexTextView(this.getContext());
        endText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        endText.setTextColor(AppUtils.getColor(R.color.gray));
        endText.setMaxLines(1);
        endText.setEllipsize(TextUtils.TruncateAt.END);
        endText.setGravity(Gravity.CENTER);
        // The string resource is parsed as HTML, so any markup inside it is shown as styling
        // rather than as raw tags.
        endText.setText(Html.fromHtml(AppUtils.getString(R.string.all_news_read_already)));
        endText.setVisibility(GONE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        // Anchored below the card by id, which is why createEndText runs after createCard in
        // initViews.
        params.addRule(RelativeLayout.BELOW, card.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        endText.setLayoutParams(params);

        this.addView(endText);
    }

    /**
     * 汰換訊息View
     */
    private void createCard() {

        card = new RelativeLayout(this.getContext());
        //Set up an unique id for this card
        card.setId(View.generateViewId());
        // The background is built in code rather than taken from a resource; 5 is in dp and is
        // converted inside createRoundedBackground.
        card.setBackground(createRoundedBackground(5, R.color.white));
        card.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(13), AppUtils.dpToPx(12), AppUtils.dpToPx(11));

        //Calculate the width according to the current device
        double fullWidth = DisplayConfig.contentWidths.width;
        double sideMargins = (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;

        // The card width is the content width minus both side margins, for example 1080 - 2 × 48 =
        // 984px; only the card's 12dp padding separates this from contentWidth.
        int width = AppUtils.ceilToInt(fullWidth - sideMargins);

        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        card.setLayoutParams(params);

        this.addView(card);
    }

    /**
     * 建立圓角背景
     */
    private GradientDrawable createRoundedBackground(int radius, int colorId) {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dpToPx(radius));
        drawable.setColor(AppUtils.getColor(colorId));

        return drawable;
    }

    /**
     * 日期文字
     */
    private void createStatusText() {

        statusText = new ZalrirexTextView(this.getContext());
        statusText.setId(View.generateViewId());
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        statusText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        statusText.setMaxLines(1);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        statusText.setLayoutParams(params);

        infoRow.addView(statusText);
    }

    /**
     * 日期左側的圖示
     */
    private void createThumbnail() {

        thumbnail = new ZalrirexImageView(this.getContext());
        thumbnail.setId(View.generateViewId());
        thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts GONE, so the row shows only the title and status text until the thumbnail is made
        // visible.
        thumbnail.setVisibility(GONE);

        // A 23dp square, matching the fixed 23dp height of infoRow, with a 5dp gap before the
        // title.
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(23), AppUtils.dpToPx(23));
        params.setMargins(0, 0, AppUtils.dpToPx(5), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        thumbnail.setLayoutParams(params);

        infoRow.addView(thumbnail);
    }

    /**
     * 日期 圖示 新優惠文字的背後區塊
     */
    private void createInfoRow() {

        infoRow = new RelativeLayout(this.getContext());
        infoRow.setId(View.generateViewId());

        // The height is fixed at 23dp instead of wrapping. The 13dp bottom margin only pads the
        // row inside the card, because nothing here is placed below the row.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(23));
        params.setMargins(0, 0, 0, AppUtils.dpToPx(13));
        infoRow.setLayoutParams(params);

        card.addView(infoRow);
    }

    /**
     * 資訊標題
     */
    private void createTitleText() {

        titleText = new ZalrirexTextView(this.getContext());
        titleText.setId(View.generateViewId());
        titleText.setPadding(0, 0, 0, AppUtils.dpToPx(1));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        titleText.setTextColor(AppUtils.getColor(R.color.deep_black));
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The title is squeezed between the thumbnail and the status text, so both must already
        // exist with ids. MATCH_PARENT then fills whatever width is left between the two anchors,
        // and a long title is cut with an ellipsis.
        params.addRule(RelativeLayout.RIGHT_OF, thumbnail.getId());
        params.addRule(RelativeLayout.LEFT_OF, statusText.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(params);

        infoRow.addView(titleText);
    }

    /**
     * 設定點閱數到底
     *
     * @param show
     */
    public void setEndTextViewShow(boolean show) {
        try {
            // Shows or hides the end-of-list hint beneath the card; with GONE, its margins no
            // longer take space either.
            endText.setVisibility(show ? VISIBLE : GONE);
        } catch (Exception e) {

        }
    }

    /**
     * NewsItemView Constructor
     * To initialize the global variable contentWidth
     */
    public NewsItemView(Context context, AttributeSet attrs) {
        // The (Context, AttributeSet) signature is the one that layout inflation calls.
        // contentWidth is computed before initViews, so it is set by the time the children exist.
        super(context, attrs);
        //The width of the content block is the card width minus the card's horizontal padding.
        double fullWidth = DisplayConfig.contentWidths.width;
        double sideMargins = (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        double cardPadding = (double) AppUtils.dpToPx(12) * 2;
        contentWidth = AppUtils.ceilToInt(fullWidth - sideMargins - cardPadding);
        initViews();
    }

}
