/*
 * Builds the body of a customer-service notification card below the inherited header row and fills
 * it from a NotificationMessageDto. initViews creates a content container, then an HTML text
 * block, a divider and a bottom row holding a "more" label and an arrow; each later view either is
 * added into an earlier one or is positioned below an earlier one's id. setData then fills the
 * header and body text and sets the card's click target. A click opens online service for
 * online-service pushes, otherwise the message history page for the message's order number, and
 * does nothing when that number is missing.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.order.view.NewsItemView;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.NotificationMessageDto;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.PushType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Card for a customer-service notification. The header fields (thumbnail, statusText, titleText),
 * card, infoRow (the header row) and contentWidth come from NewsItemView. This class adds an HTML body, a divider
 * and a "more" row below the header.
 */
public class NewsTypeCustomerServiceView extends NewsItemView {

    //    宣告元件
    private ZalrirexImageView arrowView; //箭頭
    private ZalrirexTextView moreTextView, titleView; //更多, 標題內容
    private RelativeLayout dividerView, contentView, rightArea; //線, 內容容器, 右區容器

    //    建構子
    public NewsTypeCustomerServiceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Runs after super returns because every builder step reads the inherited card, infoRow
        // and contentWidth, which must already be set by then.
        initViews();
    }

    //    初始化畫面元件
    private void initViews() {
        // The order is required: the container must exist before anything is added to it, and the
        // title needs an id before the divider is placed below it. The divider must come before
        // the bottom row for the same reason, and that row before the label and arrow added into
        // it; reordering causes a NullPointerException.
        addContainer(); //添加內容容器
        addTitleText(); //添加標題文字
        addDivider(); //添加分隔線
        addRightArea(); //添加右區外匡
        addMoreText(); //添加「更多內容」文字
        addArrow(); //添加右區箭頭
    }

    //    設置資料
    public void setData(final NotificationMessageDto message) {
        // Any exception here, e.g. from a null message, clears the card's text and click
        // listener.
        try {
//        模塊圖
            thumbnail.setVisibility(VISIBLE);
            // Pads the time with one space on each side; a null receivingTime shows as the text
            // "null".
            statusText.setText(" " + message.receivingTime + " ");
            titleText.setText(message.title);
            // The body text below is set by parsing the message content as HTML, and null content
            // shows as an empty body.
            thumbnail.setBackgroundResource(R.drawable.ic_news_cs);

//        內容
            titleView.setText(Html.fromHtml(message.content != null ? message.content : ""));

//        更多
            moreTextView.setText(AppUtils.getString(R.string.more_content));

//        卡片內容
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Throttles repeated taps so one burst of clicks opens at most one page.
                    if (ClickThrottle.allowSlowClick()) {
                        // The push type is checked first, so online-service messages open even
                        // without an order number.
                        if (message.pushType == PushType.線上客服留言通知) {
                            new Navigator().openOnlineService(getContext());
                        } else if (message.orderNo == null || message.orderNo.isEmpty() == true) {
                            // Without an order number there is no history page to open, so the tap
                            // is ignored.
                            return;
                        } else {
                            // The order number is passed as the page's text argument to select
                            // which conversation history is shown.
                            new Navigator().openPageWithText(getContext(), PageType.MESSAGE_HISTORY, message.orderNo);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any failure is logged, then texts and the click listener are cleared so the card
            // doesn't keep content or a click target from an earlier setData call.
            Log.e("NewsTypeCustomerService", "setData failed", e);
            statusText.setText("");
            titleText.setText("");
            titleView.setText("");
            card.setOnClickListener(null);
            return;
        }
    }

    //    添加箭頭
    private void addArrow() {
        arrowView = new ZalrirexImageView(getContext());
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowView.setBackgroundResource(R.drawable.ic_arrow_right_gray);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        // Pinned to the right edge and centred vertically. The "more" label has no horizontal
        // rule, so it sits at the left edge of the same row.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowView.setLayoutParams(params);
        rightArea.addView(arrowView);
    }

    //    添加標題文字
    private void addTitleText() {
        titleView = new ZalrirexTextView(getContext());
        // A generated id is needed so the divider's BELOW rule can anchor to this view.
        titleView.setId(View.generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        titleView.setTextColor(AppUtils.getColor(R.color.black));
        // No extra spacing is added; lines are spaced at 1.2 times the normal height.
        titleView.setLineSpacing(0, 1.2f);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.addView(titleView);
    }

    //    設定分隔線
    private void addDivider() {
        dividerView = new RelativeLayout(getContext());
        dividerView.setId(View.generateViewId());
        dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // The line is 1 dp high and as wide as the content, with 14 dp of space above and below
        // it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, AppUtils.dpToPx(1));
        params.setMargins(0, AppUtils.dpToPx(14), 0, AppUtils.dpToPx(14));
        params.addRule(RelativeLayout.BELOW, titleView.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dividerView.setLayoutParams(params);
        contentView.addView(dividerView);
    }

    //    設置右區
    private void addRightArea() {
        rightArea = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, AppUtils.dpToPx(4));
        // Placed under the divider, with a 4 dp bottom margin to close the card.
        params.addRule(RelativeLayout.BELOW, dividerView.getId());
        rightArea.setLayoutParams(params);
        contentView.addView(rightArea);
    }

    //    添加『更多內容』連結
    private void addMoreText() {
        moreTextView = new ZalrirexTextView(getContext());
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        moreTextView.setTextColor(AppUtils.getColor(R.color.black));
        // The 1 dp bottom padding nudges the label's text up slightly within the row.
        moreTextView.setPadding(0, 0, 0, AppUtils.dpToPx(1));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        moreTextView.setLayoutParams(params);
        rightArea.addView(moreTextView);
    }

    //    添加內容容器
    private void addContainer() {
        contentView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed directly under the inherited header row and centred in the card.
        params.addRule(RelativeLayout.BELOW, infoRow.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.setLayoutParams(params);
        card.addView(contentView);
    }
}
