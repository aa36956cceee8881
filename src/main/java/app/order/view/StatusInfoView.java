/*
 * Shows a centred status block on a white background. The block has a title row made of a 26dp
 * icon and large title text, a centred content text below it, and an optional remind text below
 * that. initViews builds everything into one root that is centred in this view. Each row is placed
 * BELOW the previous row's id, so rows are built top to bottom and the icon before the title.
 * Callers then fill the block through setTitleAndContent and setRemind; the other setters each
 * adjust one child's colour, size, visibility or long-click listener.
 */
package app.order.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * StatusInfoView shows a title row with an icon, a content text and an optional remind text
 */

public class StatusInfoView extends RelativeLayout {

    private ZalrirexTextView contentText;
    private ZalrirexTextView titleText;
    private ZalrirexTextView remindText;
    private ZalrirexImageView topIcon;
    private RelativeLayout contentRow;
    private RelativeLayout titleRow;
    private RelativeLayout root;
    /**
     * Shared scratch params, replaced by each builder before use.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * To declare all the layout just like html
     */
    private void initViews() {

        AppUtils.getScreenSize();

        applyWhiteBackground();
        //Create a unique root
        createRoot();
        //First row, image and textView
        createTitleRow();
        //Icon on the left of the title
        createTopIcon();
        //Title textView
        createTitleText();
        //Second row, centered
        createContentRow();
        //Content textView
        createContentText();
        //Remind textView
        createRemindText();
    }

    /**
     * 為內容文字提供容器
     */
    private void createContentRow() {
        contentRow = new RelativeLayout(this.getContext());
        contentRow.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed below titleRow by id and centred in root, so createTitleRow must run first.
        layoutParams.addRule(RelativeLayout.BELOW, titleRow.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentRow.setLayoutParams(layoutParams);
        root.addView(contentRow);
    }

    /**
     * 在內容容器中建立內容文字
     */
    private void createContentText() {
        contentText = new ZalrirexTextView(this.getContext());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        contentText.setTextColor(AppUtils.getColor(R.color.black));
        // Centre gravity keeps multi-line content centred within the text view's own width.
        contentText.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 10dp gap between the title row and the content.
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        contentText.setLayoutParams(layoutParams);
        contentRow.addView(contentText);
    }

    /**
     * 建立標題左側的圖示
     */
    private void createTopIcon() {
        topIcon = new ZalrirexImageView(this.getContext());
        topIcon.setId(View.generateViewId());
        topIcon.setBackgroundResource(R.drawable.ic_selecticon_latte_brown_large);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(26), AppUtils.dpToPx(26));
        params.setMargins(0, 0, AppUtils.dpToPx(10), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        topIcon.setLayoutParams(params);
        titleRow.addView(topIcon);
    }

    /**
     * Set the background of this view
     */
    private void applyWhiteBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * Create a unique root
     */
    private void createRoot() {
        // Root wraps its content and is centred both ways in this view, so the whole block sits in
        // the middle. The rows inside centre horizontally against root's width, which the widest
        // row sets.
        root = new RelativeLayout(this.getContext());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        root.setLayoutParams(layoutParams);
        this.addView(root);
    }

    /**
     * 建立提醒文字區域，預設隱藏
     */
    private void createRemindText() {

        remindText = new ZalrirexTextView(this.getContext());
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        remindText.setTextColor(AppUtils.getColor(R.color.black));
        remindText.setGravity(Gravity.CENTER);
        // Starts GONE and becomes visible only through setRemind.
        remindText.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, 0);
        // Placed below contentRow by id. contentRow stays in the layout even when its text is
        // GONE, so the remind text keeps this anchor.
        layoutParams.addRule(RelativeLayout.BELOW, contentRow.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remindText.setLayoutParams(layoutParams);
        root.addView(remindText);
    }

    /**
     * 建立標題文字
     */
    private void createTitleText() {
        titleText = new ZalrirexTextView(this.getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
        titleText.setTextColor(AppUtils.getColor(R.color.black));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // To the right of the icon, whose 10dp right margin provides the gap; this is why
        // createTopIcon runs before createTitleText.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, topIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(layoutParams);
        titleRow.addView(titleText);
    }

    /**
     * To make the image and the textView start from left to right
     */
    private void createTitleRow() {
        titleRow = new RelativeLayout(this.getContext());
        titleRow.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon and title form one horizontally centred row inside root.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleRow.setLayoutParams(params);
        root.addView(titleRow);
    }

    /**
     * 設定標題與內容文字，內容為空時隱藏內容文字
     *
     * @param firstText  標題文字
     * @param secondText 內容文字 (html)
     */
    public void setTitleAndContent(final SpannableString firstText, final String secondText) {

        try {
            // The title is always set. The content is hidden when secondText is null as well as
            // when it is empty; otherwise it is parsed as HTML and shown again, undoing any
            // earlier hide.
            titleText.setText(firstText);
            if (secondText == null || secondText.equals(""))
                contentText.setVisibility(GONE);
            else {
                contentText.setText(Html.fromHtml(secondText));
                contentText.setVisibility(VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 提供外部取得內容文字
     */
    public ZalrirexTextView getContentTextView() {
        return contentText;
    }

    /**
     * 設定內容文字的顏色
     * @param colorId
     */
    public void setContentColor(int colorId) {
        contentText.setTextColor(AppUtils.getColor(colorId));
    }

    /**
     * 設定長按內容區塊的監聽器
     * @param longClickListener
     */
    public void setContentLongClickListener(OnLongClickListener longClickListener) {
        // The listener is on contentRow rather than on the text, so the long-press area covers the
        // content text plus its 10dp top margin.
        contentRow.setOnLongClickListener(longClickListener);
    }

    /**
     * 設定字型大小
     * @param pxSize
     */
    public void setContentSize(int pxSize) {
        // pxSize is passed to AppUtils.getDimenPx as a dimension resource id, the same way the
        // builders pass R.dimen values.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(pxSize));
    }

    /**
     * 設定提醒文字
     * @param remindString
     */
    public void setRemind(String remindString) {
        // The remind text is parsed as HTML; this is the only method that makes it visible.
        remindText.setText(Html.fromHtml(remindString));
        remindText.setVisibility(VISIBLE);
    }

    /**
     * 設定提醒文字的顏色
     * @param colorId
     */
    public void setRemindColor(int colorId) {
        remindText.setTextColor(AppUtils.getColor(colorId));
    }

    /**
     * 設定提醒文字的大小
     * @param pxSize
     */
    public void setRemindSize(int pxSize) {
        // Uses the same resource-id convention as setContentSize.
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(pxSize));
    }

    /**
     * 設定最上方的圖片可見性
     * @param visibility
     */
    public void setTopImageVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
        topIcon.setVisibility(visibility);
    }

    /**
     * 設定文字的顏色
     * @param colorId
     */
    public void setTopColor(int colorId) {
        titleText.setTextColor(AppUtils.getColor(colorId));
    }

    /**
     * 設定 上方文字的大小
     * @param pxSize
     */
    public void setTopSize(int pxSize) {
        // Uses the same resource-id convention as setContentSize.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(pxSize));
    }

    /**
     * StatusInfoView Constructor
     * Initialize the global layout variable
     */
    public StatusInfoView(Context context) {
        // All children are built at construction, so every setter can be called right after the
        // constructor returns.
        super(context);
        initViews();
    }
}
