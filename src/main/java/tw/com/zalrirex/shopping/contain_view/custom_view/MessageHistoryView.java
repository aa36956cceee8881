/*
 * Builds, entirely in code, a white panel for one entry of a message history: either a service
 * notice (icon, fixed title, time and content that may hold HTML links) or a user question with an
 * optional reply, followed by a 10dp gray separator band. The constructor calls initViews once,
 * which creates every child and stores it in a field, and the creation order matters because each
 * RelativeLayout rule points at the generated id of a view built earlier. setData later hides all
 * four blocks and reveals only those whose time field is non-empty, writing texts into the stored
 * children. setBottomLineHidden toggles the separator on its own and is never touched by setData.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.UserQuestionListItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class MessageHistoryView extends RelativeLayout {

    /**
     * The four containers whose visibility setData switches: serviceBlock and userBlock are direct
     * children of this view, while questionBlock and replyBlock are nested inside userBlock.
     */
    private RelativeLayout serviceBlock, userBlock, questionBlock, replyBlock;

    // service
    private ZalrirexImageView serviceImage;
    private ZalrirexTextView serviceTitle;
    private ZalrirexTextView serviceTime, serviceContent;
    private RelativeLayout serviceDivider;

    // user
    private ZalrirexTextView questionTime, questionContent;
    private RelativeLayout questionDivider, replyDivider, replyBottomDivider;
    private ZalrirexImageView replyIcon;
    private ZalrirexTextView responseLabel, replyTime, replyContent;

    // line
    private RelativeLayout bottomLine;

    /**
     * Sizes in dp, turned into pixels by AppUtils.dpToPx at each use: 5dp gap above each content
     * text, 1.2 line-height multiplier for the three content texts, and a 30dp side for both icons
     * that is also the height of the title and response label so they line up with them.
     */
    private int textTopMargin = 5;
    private float lineSpacingMultiplier = 1.2f;
    private int iconSize = 30;

    public MessageHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order is required: each create call reads getId() of a view made before it (time under
     * image, content under time, userBlock under serviceBlock, replyBlock under questionBlock,
     * icon and label under replyDivider, bottom line under userBlock), so moving a call above its
     * anchor dereferences a null field and the constructor throws.
     */
    private void initViews() {
        initBackground();
        // service
        createServiceBlock();
        createServiceImage();
        createServiceTitle();
        createServiceTime();
        createServiceContent();
        createServiceDivider();
        // user
        createUserBlock();
        createQuestionBlock();
        createQuestionTime();
        createQuestionContent();
        createQuestionDivider();
        createReplyBlock();
        createReplyDivider();
        createReplyIcon();
        createResponseLabel();
        createReplyTime();
        createReplyContent();
        createReplyBottomDivider();
        // line
        createBottomLine();
    }

    /**
     * Resets the four blocks before each bind so a reused view shows no leftovers from the
     * previous item; texts are not cleared, only hidden.
     */
    private void hideSubBlocks() {
        serviceBlock.setVisibility(View.GONE);
        userBlock.setVisibility(View.GONE);
        questionBlock.setVisibility(View.GONE);
        replyBlock.setVisibility(View.GONE);
    }

    private void createBottomLine() {
        bottomLine = new RelativeLayout(getContext());
        bottomLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // A full-width 10dp band placed below userBlock; when userBlock is GONE, RelativeLayout
        // follows that view's own BELOW rule, so for a service entry the band ends up directly
        // under serviceBlock.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(10));
        params.addRule(RelativeLayout.BELOW, userBlock.getId());
        bottomLine.setLayoutParams(params);
        addView(bottomLine);
    }

    private void createUserBlock() {
        userBlock = new RelativeLayout(getContext());
        // A generated id is needed because RelativeLayout rules refer to siblings by id;
        // bottomLine anchors to this one.
        userBlock.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, serviceBlock.getId());
        userBlock.setLayoutParams(params);
        addView(userBlock);
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createReplyContent() {
        replyContent = new ZalrirexTextView(getContext());
        replyContent.setId(View.generateViewId());
        replyContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        replyContent.setTextColor(AppUtils.getColor(R.color.black));
        replyContent.setLineSpacing(0, lineSpacingMultiplier);
        // Width is the content width minus the side margin twice, e.g. 1080 px with a 48 px margin
        // gives 1080 − 96 = 984, converted to an int by ceilToInt; centered horizontally, that
        // leaves one margin on each side when this view is contentWidths.width wide.
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(textTopMargin), 0, 0);
        params.addRule(RelativeLayout.BELOW, replyTime.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        replyContent.setLayoutParams(params);
        replyBlock.addView(replyContent);
    }

    /**
     * Has no background color, so it draws nothing and only adds 16dp of space plus 1dp of height
     * under the reply text.
     */
    private void createReplyBottomDivider() {
        replyBottomDivider = new RelativeLayout(getContext());
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, AppUtils.dpToPx(1));
        params.setMargins(0, AppUtils.dpToPx(16), 0, 0);
        params.addRule(RelativeLayout.BELOW, replyContent.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        replyBottomDivider.setLayoutParams(params);
        replyBlock.addView(replyBottomDivider);
    }

    private void createReplyBlock() {
        replyBlock = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchored below questionBlock; if that block is GONE, which has no vertical rule of its
        // own, the reply moves up to the top of userBlock.
        params.addRule(RelativeLayout.BELOW, questionBlock.getId());
        replyBlock.setLayoutParams(params);
        userBlock.addView(replyBlock);
    }

    private void createReplyTime() {
        replyTime = new ZalrirexTextView(getContext());
        replyTime.setId(View.generateViewId());
        replyTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        replyTime.setTextColor(AppUtils.getColor(R.color.gray));
        replyTime.setIncludeFontPadding(false);
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(9), 0, 0);
        // Placed 9dp below the icon rather than the label; the label sits to the icon's right at
        // the same height.
        params.addRule(RelativeLayout.BELOW, replyIcon.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        replyTime.setLayoutParams(params);
        replyBlock.addView(replyTime);
    }

    private void createServiceBlock() {
        serviceBlock = new RelativeLayout(getContext());
        // Has no vertical rule, so it always sits at the top of this view.
        serviceBlock.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        serviceBlock.setLayoutParams(params);
        addView(serviceBlock);
    }

    private void createServiceContent() {
        serviceContent = new ZalrirexTextView(getContext());
        serviceContent.setId(View.generateViewId());
        serviceContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        serviceContent.setTextColor(AppUtils.getColor(R.color.black));
        serviceContent.setLineSpacing(0, lineSpacingMultiplier);
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(textTopMargin), 0, 0);
        // Stacked under the time text, which is under the image, so the block reads icon/title,
        // time, then content.
        params.addRule(RelativeLayout.BELOW, serviceTime.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        serviceContent.setLayoutParams(params);
        serviceBlock.addView(serviceContent);
    }

    private void createServiceDivider() {
        serviceDivider = new RelativeLayout(getContext());
        serviceDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        params.setMargins(0, AppUtils.dpToPx(16), 0, 0);
        params.addRule(RelativeLayout.BELOW, serviceContent.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        serviceDivider.setLayoutParams(params);
        serviceBlock.addView(serviceDivider);
    }

    private void createServiceTime() {
        serviceTime = new ZalrirexTextView(getContext());
        serviceTime.setId(View.generateViewId());
        serviceTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        serviceTime.setTextColor(AppUtils.getColor(R.color.gray));
        serviceTime.setIncludeFontPadding(false);
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(9), 0, 0);
        params.addRule(RelativeLayout.BELOW, serviceImage.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        serviceTime.setLayoutParams(params);
        serviceBlock.addView(serviceTime);
    }

    private void createServiceImage() {
        serviceImage = new ZalrirexImageView(getContext());
        serviceImage.setId(View.generateViewId());
        serviceImage.setBackgroundResource(R.drawable.ic_pic_zalrirex);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
        // Left margin equals the side margin used by the centered text columns, so the icon's left
        // edge lines up with theirs.
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10), 0, 0);
        serviceImage.setLayoutParams(params);
        serviceBlock.addView(serviceImage);
    }

    private void createServiceTitle() {
        serviceTitle = new ZalrirexTextView(getContext());
        serviceTitle.setId(View.generateViewId());
        serviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        serviceTitle.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
        serviceTitle.setText(AppUtils.getString(R.string.notice));
        serviceTitle.setGravity(Gravity.CENTER_VERTICAL);
        // Same height and top margin as the icon, with vertical centering, so the title text sits
        // centered beside it.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(iconSize));
        params.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(10), 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, serviceImage.getId());
        serviceTitle.setLayoutParams(params);
        serviceBlock.addView(serviceTitle);
    }

    private void createReplyIcon() {
        replyIcon = new ZalrirexImageView(getContext());
        replyIcon.setId(View.generateViewId());
        replyIcon.setBackgroundResource(R.drawable.ic_pic_zalrirex);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
        // Top margin of 20dp below the hidden reply divider matches the response label's, keeping
        // icon and label on one row.
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(20), 0, 0);
        params.addRule(RelativeLayout.BELOW, replyDivider.getId());
        replyIcon.setLayoutParams(params);
        replyBlock.addView(replyIcon);
    }

    private void createReplyDivider() {
        replyDivider = new RelativeLayout(getContext());
        replyDivider.setId(View.generateViewId());
        replyDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // INVISIBLE still keeps its 1dp height in the layout, so the icon and label can anchor
        // below it while no line is drawn.
        replyDivider.setVisibility(View.INVISIBLE);
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, AppUtils.dpToPx(1));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        replyDivider.setLayoutParams(params);
        replyBlock.addView(replyDivider);
    }

    private void createResponseLabel() {
        responseLabel = new ZalrirexTextView(getContext());
        responseLabel.setId(View.generateViewId());
        responseLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        responseLabel.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
        responseLabel.setText(AppUtils.getString(R.string.response));
        responseLabel.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(iconSize));
        params.addRule(RelativeLayout.BELOW, replyDivider.getId());
        params.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(20), 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, replyIcon.getId());
        responseLabel.setLayoutParams(params);
        replyBlock.addView(responseLabel);
    }

    private void createQuestionContent() {
        questionContent = new ZalrirexTextView(getContext());
        questionContent.setId(View.generateViewId());
        questionContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        questionContent.setTextColor(AppUtils.getColor(R.color.black));
        questionContent.setLineSpacing(0, lineSpacingMultiplier);
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(textTopMargin), 0, 0);
        params.addRule(RelativeLayout.BELOW, questionTime.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        questionContent.setLayoutParams(params);
        questionBlock.addView(questionContent);
    }

    private void createQuestionDivider() {
        questionDivider = new RelativeLayout(getContext());
        // No background color, so it is only 8dp of space plus 1dp under the question text.
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, AppUtils.dpToPx(1));
        params.setMargins(0, AppUtils.dpToPx(8), 0, 0);
        params.addRule(RelativeLayout.BELOW, questionContent.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        questionDivider.setLayoutParams(params);
        questionBlock.addView(questionDivider);
    }

    private void createQuestionBlock() {
        questionBlock = new RelativeLayout(getContext());
        questionBlock.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        questionBlock.setLayoutParams(params);
        // Added to userBlock before replyBlock is created, since createReplyBlock reads this
        // block's id.
        userBlock.addView(questionBlock);
    }

    private void createQuestionTime() {
        questionTime = new ZalrirexTextView(getContext());
        questionTime.setId(View.generateViewId());
        questionTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        questionTime.setTextColor(AppUtils.getColor(R.color.gray));
        int layoutWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d);
        LayoutParams params = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        // First child of questionBlock with no anchor, so it sits at the top with a 16dp gap.
        params.setMargins(0, AppUtils.dpToPx(16), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        questionTime.setLayoutParams(params);
        questionBlock.addView(questionTime);
    }

    public void setBottomLineHidden(boolean bottomLineHidden) {
        bottomLine.setVisibility(bottomLineHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Trace: a service item with a non-empty createTime shows only serviceBlock; a user item shows
     * userBlock, plus questionBlock if createTime is non-empty and replyBlock if replyTime is
     * non-empty, so a user item with neither shows an empty userBlock and a service item with no
     * time shows only the bottom band. Any exception is swallowed, leaving visibility as set up to
     * that point; a null item, for instance, leaves every block hidden.
     */
    public void setData(UserQuestionListItem item) {
        try {
            hideSubBlocks();
            if (item.isServiceCustom) {
                // service message
                if (item.createTime != null && !item.createTime.equals("")) {
                    serviceBlock.setVisibility(View.VISIBLE);
                    serviceTime.setText(item.createTime);
                    // Content with an anchor tag turns off auto-linking and uses
                    // LinkMovementMethod so the links made by Html.fromHtml respond to taps; other
                    // content lets Linkify.ALL detect plain web addresses, emails and phone
                    // numbers instead.
                    if (item.content.contains("<a")) {
                        serviceContent.setAutoLinkMask(0);
                        serviceContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        serviceContent.setAutoLinkMask(Linkify.ALL);
                    }
                    // Raw newlines are swapped for <br/> because Html.fromHtml treats them as
                    // ordinary whitespace, so "Hi\nThanks" renders on two lines rather than as "Hi
                    // Thanks".
                    serviceContent.setText(Html.fromHtml(item.content.replaceAll("\n", "<br/>")));
                }
            } else {
                userBlock.setVisibility(View.VISIBLE);
                // question
                if (item.createTime != null && !item.createTime.equals("")) {
                    questionTime.setText(item.createTime);
                    // Question and reply texts are set as plain text, with no HTML parsing or link
                    // handling.
                    questionContent.setText(item.content);
                    questionBlock.setVisibility(View.VISIBLE);
                }
                // reply
                if (item.replyTime != null && !item.replyTime.equals("")) {
                    replyTime.setText(item.replyTime);
                    replyContent.setText(item.replyContent);
                    replyBlock.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

}
