package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import config.DisplayConfig;
import app.event.PageEvent;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.ScheduleHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MessageCenterIndexItemDto;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Row for one message-center category: icon, title and latest message on the left, time and unread
 * badge on the right, divider at the bottom. All children are built in code in the constructor and
 * filled later by bind.
 */
public class NewsCenterListView extends RelativeLayout {

    //    宣告元件
    private ZalrirexImageView iconView; //icon
    private ZalrirexTextView titleView; //文章標題
    private ZalrirexTextView contentView; //文章內容
    private ZalrirexTextView timeView; //時間
    private ZalrirexTextView badgeCountView; //未讀數字
    private RelativeLayout container; //本體容器
    private RelativeLayout textContainer; //文字區容器
    private RelativeLayout rightArea; //右區容器
    private RelativeLayout dividerView; //分格線容器
    private RelativeLayout badgeView; //未讀數字容器
    //    長度
    private final int textWidthPercent = 60; //文字區寬度(螢幕寬的百分比)

    //    建構子
    public NewsCenterListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    //    初始化畫面元件
    private void initViews() {
        setWhiteBackground();
        //添加元件
        addContainer();
        // Keep this order. Everything goes into container, so it comes first. The text area sits
        // RIGHT_OF the icon id and the content BELOW the title id. The badge sits BELOW the time
        // id, so time comes before badge, and the count text goes inside the badge.
        addIcon();
        addTextArea();
        addTitleText();
        addContentText();
        addRightArea();
        addTimeText();
        addBadge();
        addBadgeCount();
        addDivider();
    }

    //    標記已讀
    private void markAsRead(MessageCenterIndexItemDto item, PageType type) {
        // This changes the item inside the shared list, so the total computed next in
        // updateBadgeCount already counts it as zero. This row's badge is not hidden here; it
        // follows these flags on the next bind.
        item.isRead = true;
        item.unreadCount = 0;
        new Navigator().openPage(getContext(), type);
    }

    //    更新未讀數量
    private void updateBadgeCount(ArrayList<MessageCenterIndexItemDto> messageCenterIndex) {
        int unreadCount = 0;

        if (messageCenterIndex != null) {
            for (int i = 0; i < messageCenterIndex.size(); i++) {
                MessageCenterIndexItemDto item = messageCenterIndex.get(i);
                unreadCount += item.unreadCount;
            }
        }

        new PageEvent(unreadCount).postStickyEvent();

        ScheduleHelper.schedule(getContext(), unreadCount);
    }

    /**
     * Clears text and icon background before dropping each reference, then removes all children.
     * Afterwards every field is null, so a later bind throws inside its try and returns without
     * changing anything.
     */
    public void clearViews() {
        container = null;

        if (iconView != null) {
            iconView.setBackgroundResource(0);
            iconView = null;
        }

        textContainer = null;

        if (titleView != null) {
            titleView.setText(null);
            titleView = null;
        }

        if (contentView != null) {
            contentView.setText(null);
            contentView = null;
        }

        rightArea = null;

        if (timeView != null) {
            timeView.setText(null);
            timeView = null;
        }

        badgeView = null;

        if (badgeCountView != null) {
            badgeCountView.setText(null);
            badgeCountView = null;
        }

        dividerView = null;

        removeAllViews();
    }

    /**
     * Fills the row from the item at position. A null list, an out-of-range position or cleared
     * views all end in the catch, leaving the row unchanged or only partly filled.
     */
    public void bind(final ArrayList<MessageCenterIndexItemDto> messageCenterIndex, int position) {

        try {
            final MessageCenterIndexItemDto item = messageCenterIndex.get(position);

            switch (item.type) {
                case CUSTOMER_SERVICE:
                    iconView.setBackgroundResource(R.drawable.ic_news_cs);
                    titleView.setText(AppUtils.getString(R.string.news_customer_message));
                    contentView.setText(item.newMessage);
                    timeView.setText(item.receivingTime);

                    // The listener holds the item and the whole list, so the total is summed from
                    // the list as it stands at click time. markAsRead must run before
                    // updateBadgeCount so the clicked item already counts as zero.
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickThrottle.allowSlowClick()) {
                                markAsRead(item, PageType.NEWS_CUSTOMER_SERVICE);
                                updateBadgeCount(messageCenterIndex);
                            }
                        }
                    });

                    break;
                case SALE_EVENT:
                    iconView.setBackgroundResource(R.drawable.ic_news_sale);
                    titleView.setText(AppUtils.getString(R.string.news_sale_event));
                    contentView.setText(item.newMessage);
                    timeView.setText(item.receivingTime);

                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickThrottle.allowSlowClick()) {
                                markAsRead(item, PageType.NEWS_SALE_EVENT);
                                updateBadgeCount(messageCenterIndex);
                            }
                        }
                    });

                    break;
                case LOGISTICS:
                    iconView.setBackgroundResource(R.drawable.ic_news_truck);
                    titleView.setText(AppUtils.getString(R.string.news_logistics));
                    contentView.setText(item.newMessage);
                    timeView.setText(item.receivingTime);

                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickThrottle.allowSlowClick()) {
                                markAsRead(item, PageType.NEWS_LOGISTICS);
                                updateBadgeCount(messageCenterIndex);
                            }
                        }
                    });

                    break;
                case PRODUCT:
                    iconView.setBackgroundResource(R.drawable.ic_product_arrival);
                    titleView.setText(AppUtils.getString(R.string.news_product_arrival));
                    contentView.setText(item.newMessage);
                    timeView.setText(item.receivingTime);

                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickThrottle.allowSlowClick()) {
                                markAsRead(item, PageType.NEWS_PRODUCT_ARRIVAL);
                                updateBadgeCount(messageCenterIndex);
                            }
                        }
                    });

                    break;
            }

            // Hidden when the count is zero or the item is already read, even if the count is
            // still above zero.
            if (item.unreadCount == 0 || item.isRead) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
                // Shows at most two digits: 100 or more shows "99", and 99 shows itself.
                badgeCountView.setText((item.unreadCount >= 100) ? "99" : item.unreadCount + "");
                // Counts of 10 to 99 get a 22dp wide pill, single digits an 18dp circle. These new
                // params replace the ones from addBadge, so the top margin and both rules must be
                // set again here.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(((item.unreadCount > 9) ? 22 : 18)), AppUtils.dpToPx(18));
                params.setMargins(0, AppUtils.dpToPx(7), 0, 0);
                params.addRule(RelativeLayout.BELOW, timeView.getId());
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                badgeView.setLayoutParams(params);
            }

            // The last row has no divider: with 4 items, position 3 hides it.
            dividerView.setVisibility((position == messageCenterIndex.size() - 1) ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            return;
        }
    }

    private void setWhiteBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }


    private void addContainer() {
        container = new RelativeLayout(getContext());
        container.setId(generateViewId());
        // Height matches the row so the divider, aligned to this container's bottom, sits at the
        // row's bottom edge.
        container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //加入容器
        addView(container);
    }

    private void addIcon() {
        //設定圖片
        iconView = new ZalrirexImageView(getContext());
        // Needs an id because the text area is placed RIGHT_OF it.
        iconView.setId(generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        //設定大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(46), AppUtils.dpToPx(46));
        //邊界
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        //規則
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        //套用
        iconView.setLayoutParams(params);
        //加入容器
        container.addView(iconView);
    }

    private void addTextArea() {
        textContainer = new RelativeLayout(getContext());
        //設定寬度，高度
        int screenWidth = DisplayConfig.contentWidths.width;
        // 60% of the screen width, rounded up: a 1080px screen gives 648px, and 1081px gives
        // 648.6, rounded to 649.
        int width = AppUtils.ceilToInt(((double) screenWidth / (double) 100) * textWidthPercent);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        //邊界，規則
        params.setMargins(AppUtils.dpToPx(12), 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        //套用
        textContainer.setLayoutParams(params);
        //加入容器
        container.addView(textContainer);
    }

    private void addTitleText() {
        titleView = new ZalrirexTextView(getContext());
        // Needs an id because the content text is placed BELOW it.
        titleView.setId(generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        titleView.setTextColor(AppUtils.getColor(R.color.black));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textContainer.addView(titleView);
    }

    private void addContentText() {
        contentView = new ZalrirexTextView(getContext());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        contentView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        contentView.setMaxLines(1);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(6), 0, 0);
        params.addRule(RelativeLayout.BELOW, titleView.getId());
        contentView.setLayoutParams(params);
        textContainer.addView(contentView);
    }

    private void addRightArea() {
        rightArea = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(17), AppUtils.dpToPx(15), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightArea.setLayoutParams(params);
        container.addView(rightArea);
    }

    private void addTimeText() {
        timeView = new ZalrirexTextView(getContext());
        // Needs an id because the badge is placed BELOW it in both addBadge and bind.
        timeView.setId(generateViewId());
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        timeView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeView.setLayoutParams(params);
        rightArea.addView(timeView);
    }

    private GradientDrawable createBadgeBackground() {
        GradientDrawable shape = new GradientDrawable();
        // A radius of 18dp on an 18dp high badge fully rounds the ends: a circle at 18dp wide, a
        // pill at 22dp.
        shape.setCornerRadius(AppUtils.dpToPx(18));
        shape.setColor(AppUtils.getColor(R.color.red));
        return shape;
    }

    private void addBadge() {
//        未讀數留存區
        badgeView = new RelativeLayout(getContext());
        badgeView.setBackground(createBadgeBackground());
        // Starts hidden; bind shows it only for unread items.
        badgeView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18));
        params.setMargins(0, AppUtils.dpToPx(7), 0, 0);
        params.addRule(RelativeLayout.BELOW, timeView.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeView.setLayoutParams(params);
        rightArea.addView(badgeView);
    }

    private void addBadgeCount() {
        badgeCountView = new ZalrirexTextView(getContext());
        badgeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        badgeCountView.setTextColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        badgeCountView.setLayoutParams(params);
        badgeView.addView(badgeCountView);
    }

    private void addDivider() {
        dividerView = new RelativeLayout(getContext());
        dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        int screenWidth = DisplayConfig.contentWidths.width;
        // Screen width less the side margin twice, e.g. 1080 − 2 × 40 = 1000px, centered so both
        // sides keep that margin.
        int width = AppUtils.ceilToInt(screenWidth - (double) AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        int height = AppUtils.dpToPx(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dividerView.setLayoutParams(params);
        container.addView(dividerView);
    }

}
