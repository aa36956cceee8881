/*
 * Builds, entirely in code, one white row that shows a product comment: an optional thumbnail on
 * the left, and beside it the order number, comment text, an info line and a creation date,
 * followed by an optional reply block headed by an icon and a label. initViews adds every view in
 * a fixed order, because later views are placed with RelativeLayout rules that read earlier views'
 * generated ids. The outer layout also holds a hidden placeholder for the no-comment case, a
 * bottom divider and a hidden button. Callers fill the row with setData and then adjust it with
 * showImage, hideDivider, hideDetails and the button's click listener.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductCommentItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class CommentListView extends RelativeLayout {
    private RelativeLayout rowLayout, infoLayout;
    private ZalrirexLoadImageView imageView;
    private ZalrirexTextView orderNumberText, contentText, infoText, createTimeText, watchMoreView;
    private RelativeLayout replyContainer, replyLayout, dividerLine, noCommentLayout;
    private ZalrirexTextView replyTimeText, replyText, responseText, noCommentText;
    private ZalrirexImageView blankIcon, picIcon;
    /**
     * Scratch holder shared by every add method; each method assigns a fresh LayoutParams before
     * use, so no two views share one instance, and after initViews it holds the button's params
     * because that view is added last.
     */
    private LayoutParams layoutParams;

    /**
     * Spacing in dp, converted with AppUtils.dpToPx at each use; marginStart pulls rowLayout left
     * and then pushes the image and infoLayout back right by the same amount.
     */
    private int marginStart = 10;
    private int marginTop = 10;
    private int watchMoreHeight = 29;
    /**
     * Thumbnail side in pixels is 17% of the content width, rounded up; for example 1080 gives
     * 183.6 and so 184. Field initializers run after the superclass constructor and before
     * initViews, so DisplayConfig.contentWidths must be set before this view is created. The same
     * pair is passed to setDataWithSize when loading.
     */
    private int imageWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 17.0);
    private int imageHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 17.0);
    /**
     * Reply icon side in dp; the label next to it takes the same height so the two line up.
     */
    private int picSize = 30;

    public CommentListView(Context context) {
        super(context);

        initViews();
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Order matters: each BELOW or RIGHT_OF rule calls getId on its anchor while the params are
     * built, so the anchor must already exist. The image comes before infoLayout, createTimeText
     * before infoText, picIcon before the response and reply texts, replyText before
     * replyTimeText, and rowLayout before the divider and button; reordering them dereferences a
     * null field. The indented calls fill replyLayout and noCommentLayout.
     */
    private void initViews() {
        initBackground();

        addRowLayout();

        addImageView();

        addInfoLayout();

        addOrderNumberText();

        addContentText();

        addCreateTimeText();

        addInfoText();

        addReplyContainer();

        addReplyLayout();

            addPicIcon();

            addResponseText();

            addReplyText();

            addReplyTimeText();

        addNoCommentLayout();

            addBlankIcon();

            addNoCommentText();

        addDivider();

        addWatchMoreButton();
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addRowLayout() {
        Context context = getContext();

        rowLayout = new RelativeLayout(context);
        rowLayout.setId(RelativeLayout.generateViewId());

        // Row width is the content width minus both side margins plus one marginStart, because
        // marginStart is subtracted inside the parentheses; for example 1080 px, a 45 px side
        // margin and a 30 px marginStart give 1080 - (90 - 30) = 1020.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 - AppUtils.dpToPx(marginStart)));

        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // Left margin is the side margin minus marginStart, so the row starts marginStart to the
        // left of the usual edge; the image and infoLayout each add marginStart back, which puts
        // them on the side margin.
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides) - AppUtils.dpToPx(marginStart), 0, 0, 0);
        rowLayout.setLayoutParams(layoutParams);

        addView(rowLayout);
    }

    private void addImageView() {
        Context context = getContext();

        imageView = new ZalrirexLoadImageView(context);
        imageView.setId(RelativeLayout.generateViewId());
        imageView.disableAnimation();
        // Starts GONE and only showImage makes it visible; setData loads a picture but never
        // changes its visibility.
        imageView.setVisibility(View.GONE);

        layoutParams = new LayoutParams(imageWidth, imageHeight);
        layoutParams.setMargins(AppUtils.dpToPx(marginStart), AppUtils.dpToPx(marginTop), 0, AppUtils.dpToPx(marginTop));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(layoutParams);

        rowLayout.addView(imageView);
    }

    private void addInfoLayout() {
        Context context = getContext();

        infoLayout = new RelativeLayout(context);
        infoLayout.setId(RelativeLayout.generateViewId());

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Top margin is marginTop plus 6 dp, the same amount replyContainer uses as its bottom
        // margin, so the text column has equal space above and below.
        layoutParams.setMargins(AppUtils.dpToPx(marginStart), AppUtils.dpToPx(marginTop) + AppUtils.dpToPx(6), 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        infoLayout.setLayoutParams(layoutParams);

        rowLayout.addView(infoLayout);
    }

    private void addOrderNumberText() {
        Context context = getContext();

        orderNumberText = new ZalrirexTextView(context);
        orderNumberText.setId(RelativeLayout.generateViewId());
        orderNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        orderNumberText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderNumberText.setLayoutParams(layoutParams);

        infoLayout.addView(orderNumberText);
    }

    private void addContentText() {
        Context context = getContext();

        contentText = new ZalrirexTextView(context);
        contentText.setId(RelativeLayout.generateViewId());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        contentText.setTextColor(AppUtils.getColor(R.color.black));
        contentText.setLineSpacing(0, 1.5f);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(12), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, orderNumberText.getId());
        contentText.setLayoutParams(layoutParams);

        infoLayout.addView(contentText);
    }

    private void addCreateTimeText() {
        Context context = getContext();

        createTimeText = new ZalrirexTextView(context);
        createTimeText.setId(RelativeLayout.generateViewId());
        createTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        createTimeText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(12), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, contentText.getId());
        // The date is pinned to the right edge, and infoText is placed LEFT_OF it, so a long info
        // line stops before the date.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        createTimeText.setLayoutParams(layoutParams);

        infoLayout.addView(createTimeText);
    }

    private void addInfoText() {
        Context context = getContext();

        infoText = new ZalrirexTextView(context);
        infoText.setId(RelativeLayout.generateViewId());
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        infoText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // Kept to one line and cut with an ellipsis, so it never wraps into the date's row.
        infoText.setSingleLine();
        infoText.setEllipsize(TextUtils.TruncateAt.END);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(12), AppUtils.dpToPx(5),  0);
        layoutParams.addRule(RelativeLayout.BELOW, contentText.getId());
        layoutParams.addRule(RelativeLayout.LEFT_OF, createTimeText.getId());
        infoText.setLayoutParams(layoutParams);

        infoLayout.addView(infoText);
    }

    private void addReplyContainer() {
        Context context = getContext();

        replyContainer = new RelativeLayout(context);
        replyContainer.setId(RelativeLayout.generateViewId());

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits in the same column as infoLayout, below it and right of the image, so a reply lines
        // up with the comment text.
        layoutParams.setMargins(AppUtils.dpToPx(marginStart), 0, 0, AppUtils.dpToPx(marginTop) + AppUtils.dpToPx(6));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        layoutParams.addRule(RelativeLayout.BELOW, infoLayout.getId());
        replyContainer.setLayoutParams(layoutParams);

        rowLayout.addView(replyContainer);
    }

    private void addReplyLayout() {
        Context context = getContext();

        replyLayout = new RelativeLayout(context);
        // Hidden until setData finds a non-empty reply; it has no id because no rule anchors to
        // it.
        replyLayout.setVisibility(GONE);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(15),0,0);
        replyLayout.setLayoutParams(layoutParams);

        replyContainer.addView(replyLayout);
    }

    private void addReplyText() {
        Context context = getContext();

        replyText = new ZalrirexTextView(context);
        replyText.setId(RelativeLayout.generateViewId());
        replyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        replyText.setTextColor(AppUtils.getColor(R.color.black));
        replyText.setLineSpacing(0, 1.5f);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(15), 0,0);
        // The reply text goes under the icon, and the label shares the icon's row through
        // RIGHT_OF.
        layoutParams.addRule(RelativeLayout.BELOW, picIcon.getId());
        replyText.setLayoutParams(layoutParams);

        replyLayout.addView(replyText);
    }

    private void addResponseText() {
        Context context = getContext();

        responseText = new ZalrirexTextView(context);
        responseText.setId(RelativeLayout.generateViewId());
        responseText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        responseText.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
        responseText.setText(AppUtils.getString(R.string.response));
        responseText.setGravity(Gravity.CENTER_VERTICAL);

        // Height equals the icon's size and the text is centred vertically, so the label sits
        // level with the icon.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(picSize));
        layoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, picIcon.getId());
        responseText.setLayoutParams(layoutParams);

        replyLayout.addView(responseText);
    }

    private void addReplyTimeText() {
        Context context = getContext();

        replyTimeText = new ZalrirexTextView(context);
        // No id is set here, since no other view is positioned relative to this one.
        replyTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        replyTimeText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(12), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, replyText.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        replyTimeText.setLayoutParams(layoutParams);

        replyLayout.addView(replyTimeText);
    }

    private void addPicIcon() {
        Context context = getContext();

        picIcon = new ZalrirexImageView(context);
        picIcon.setId(RelativeLayout.generateViewId());
        picIcon.setBackgroundResource(R.drawable.ic_pic_zalrirex);

        layoutParams = new LayoutParams(AppUtils.dpToPx(picSize), AppUtils.dpToPx(picSize));
        picIcon.setLayoutParams(layoutParams);

        replyLayout.addView(picIcon);
    }

    private void addWatchMoreButton() {
        Context context = getContext();

        watchMoreView = new ZalrirexTextView(context);
        watchMoreView.setId(RelativeLayout.generateViewId());
        watchMoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        watchMoreView.setTextColor(AppUtils.getColor(R.color.black));
        watchMoreView.setText(AppUtils.getString(R.string.watch_more_comment));
        watchMoreView.setBackgroundResource(R.drawable.design_border_deep_gray);
        watchMoreView.setGravity(Gravity.CENTER);
        // Starts hidden; the only method that touches it later sets its click listener.
        watchMoreView.setVisibility(GONE);

        // Width is 24% of the content width, rounded up; for example 1080 gives 259.2 and so 260.
        // Height is a fixed 29 dp.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 24.0);
        int height = AppUtils.dpToPx(watchMoreHeight);

        layoutParams = new LayoutParams(width, height);
        layoutParams.setMargins(0, AppUtils.dpToPx(10),0,0);
        layoutParams.addRule(RelativeLayout.BELOW, rowLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        watchMoreView.setLayoutParams(layoutParams);

        addView(watchMoreView);
    }

    private void addNoCommentLayout() {
        Context context = getContext();

        noCommentLayout = new RelativeLayout(context);
        // Hidden at start; its only rule is CENTER_HORIZONTAL, so it sits at the top of this
        // layout in the same area as rowLayout.
        noCommentLayout.setVisibility(GONE);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        noCommentLayout.setLayoutParams(layoutParams);

        addView(noCommentLayout);
    }

    private void addBlankIcon() {
        Context context = getContext();

        blankIcon = new ZalrirexImageView(context);
        blankIcon.setId(RelativeLayout.generateViewId());
        blankIcon.setBackgroundResource(R.drawable.ic_blank_comments);

        // Square side is 19.44% of the content width, rounded up; for example 1080 gives 209.952
        // and so 210.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 19.44);
        int height = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 19.44);

        layoutParams = new LayoutParams(width, height);
        layoutParams.setMargins(0, AppUtils.dpToPx(50),0,0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        blankIcon.setLayoutParams(layoutParams);

        noCommentLayout.addView(blankIcon);
    }

    private void addNoCommentText() {
        Context context = getContext();

        noCommentText = new ZalrirexTextView(context);
        noCommentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        noCommentText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        noCommentText.setMaxLines(1);
        noCommentText.setEllipsize(TextUtils.TruncateAt.END);
        noCommentText.setText(AppUtils.getString(R.string.no_comment));

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10),0,0);
        layoutParams.addRule(RelativeLayout.BELOW, blankIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        noCommentText.setLayoutParams(layoutParams);

        noCommentLayout.addView(noCommentText);
    }

    private void addDivider() {
        Context context = getContext();

        dividerLine = new RelativeLayout(context);
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // Divider spans the content width minus both side margins; for example 1080 px with a 45
        // px margin gives 990.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        int height = AppUtils.dpToPx(1);

        layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.BELOW, rowLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dividerLine.setLayoutParams(layoutParams);

        addView(dividerLine);
    }

    public void showImage() {
        // Nothing in this class hides the thumbnail again once it is shown.
        imageView.setVisibility(VISIBLE);
    }

    public void hideDivider() {
        dividerLine.setVisibility(GONE);
    }

    /**
     * setData makes replyLayout visible again whenever a reply exists, so call this after setData
     * if the reply block should stay hidden. Nothing in this class restores the hidden views or
     * the smaller font.
     */
    public void hideDetails() {
        createTimeText.setVisibility(GONE);
        infoText.setVisibility(GONE);
        replyLayout.setVisibility(GONE);
        orderNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
    }

    /**
     * Any exception is swallowed; the texts are then cleared and the reply block is hidden. A null
     * createTime leaves the date empty.
     */
    public void setData(ProductCommentItem item) {
        try {
            orderNumberText.setText(AppUtils.getString(R.string.order_last_number) + item.orderId);
            infoText.setText(item.info);
            contentText.setText(item.content);
            // Only the date part before the first space is shown
            String time = item.createTime;
            // A value that starts with a space yields an empty first piece. A value made only of
            // spaces makes split return an empty array, so [0] throws and the catch clears the
            // texts.
            if(time != null && time.indexOf(" ") != -1) {
                time = time.split(" ")[0];
            }
            createTimeText.setText(time);
            // The block appears only for a non-empty reply. Its time line is handled separately,
            // so a reply with no time keeps the block but drops that line.
            if(item.commentReply != null && !item.commentReply.isEmpty()) {
                replyText.setText(item.commentReply);

                if(item.commentReplyTime != null && !item.commentReplyTime.isEmpty()) {
                    replyTimeText.setText(item.commentReplyTime);
                    replyTimeText.setVisibility(VISIBLE);
                }
                else {
                    replyTimeText.setVisibility(GONE);
                }

                replyLayout.setVisibility(VISIBLE);
            }
            else {
                replyLayout.setVisibility(GONE);
            }
            // A null or empty image skips the load, and the thumbnail keeps whatever it already
            // showed.
            if(item.image != null && !item.image.equals("")){
                imageView.setDataWithSize(item.image, imageWidth, imageHeight);
            }
            if(item.detailImage != null && !item.detailImage.isEmpty()){
                // The detail image is handed to AppUtils without changing any view in this row.
                AppUtils.loadFullWidthBitmap(item.detailImage);
            }
        }
        catch (Exception exp) {
            // Only these four texts and the reply block are reset; the thumbnail and replyTimeText
            // keep their state, and any steps that ran before the failure stay applied.
            orderNumberText.setText("");
            infoText.setText("");
            contentText.setText("");
            createTimeText.setText("");
            replyLayout.setVisibility(GONE);
        }
    }

    public void setWatchMoreTextViewOnClickListener(OnClickListener listener) {
        // The button starts GONE, so clicks arrive only after a caller makes it visible.
        watchMoreView.setOnClickListener(listener);
    }
}
