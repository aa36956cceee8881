/*
 * Builds the member-center screen in code as one RelativeLayout: a fixed top area with the member
 * card, a bulletin, an order heading and a row of five order-status counters, then a service
 * heading above a scroll view that holds a four-column grid of menu items split by two divider
 * lines. The constructor creates every child in a fixed order, because each child is positioned
 * relative to ids of views built before it. setData takes a MemberInfo, saves it, fills the
 * header, bulletin, reminder, quantities, balance and counters, and attaches the tap listeners.
 * clearData resets the shown values and release tears the children down. Each item listener first
 * checks ClickThrottle.allowSlowClick, and most then open a page through Navigator.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui.view.NoOverscrollScrollView;
import app.dialog.MessageDialog;
import config.DisplayConfig;
import logging.Logger;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.PreferenceStore;
import app.util2.AppUtils;
import app.util2.Preferences;
import app.order.view.BulletinView;
import app.order.view.CounterItemView;
import app.order.view.MemberCardView;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MemberInfo;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.FavoriteType;
import tw.com.zalrirex.shopping.enum_package.OrderFilter;
import tw.com.zalrirex.shopping.enum_package.PageType;

/**
 * Every item width is a percentage of DisplayConfig.contentWidths.width, read once while the
 * children are built, so later changes to that value do not resize existing items. All child ids
 * come from generateViewId.
 */
public class MemberCenterView extends RelativeLayout {

    /**
     * Log tag, used only by the catch block in setData.
     */
    String tag = MemberCenterView.class.getSimpleName();

    /**
     * Card at the top, 130 dp tall. It is bound in setMemberTitleViewData and released first in
     * release.
     */
    private MemberCardView memberHeader;

    /**
     * Heading row above the order counters. Its arrow icon and arrow text are hidden, and setData
     * clears its click listener, so it works only as a title.
     */
    private ZalrirexArrowListView myOrderList;

    /**
     * Holds the five order-status items side by side. It sits 1 dp below myOrderList with a 10 dp
     * gap beneath it, and the gray root background shows through both gaps.
     */
    private RelativeLayout orderStatusContainer;

    /**
     * Each order cell is 20% of the content width, so the five fill one row. setCounter sets
     * counts on the first four; allOrdersItem never gets one from this class.
     */
    private CounterItemView awaitingShipmentItem;
    private CounterItemView packingItem;
    private CounterItemView awaitingCommentItem;//待評價
    private CounterItemView returnsItem;//退換貨
    private CounterItemView allOrdersItem;

    /**
     * Heading for the service grid. It also carries the payment reminder text, which setData sets
     * or clears.
     */
    private ZalrirexArrowListView myServiceList;

    /**
     * Shows info.bulletin and sits directly under the header. Its height follows its content.
     */
    private BulletinView bulletin;

    /**
     * Fills all space below myServiceList, so only the menu grid scrolls while everything above it
     * stays in place.
     */
    private NoOverscrollScrollView scrollView;

    /**
     * Single child of scrollView and parent of every menu item and both dividers. It is created
     * inside addScrollView, so no menu item can be added before that call.
     */
    private RelativeLayout contentContainer;

    /**
     * First grid row, each cell 25% of the content width. favoriteItem sits at the top left and
     * the other three chain rightwards with RIGHT_OF.
     */
    private CounterItemView favoriteItem;//常購商品
    private CounterItemView arrivalItem;//到貨通知
    private CounterItemView accountItem;//線上帳號
    private CounterItemView addressItem;//管理收件地址
    private CounterItemView phoneBindingItem;//手機綁定

    /**
     * Full-width 1 dp gray lines inside contentContainer. The first sits under row one; the second
     * sits under row two and above the feedback item.
     */
    private RelativeLayout firstDivider;
    private RelativeLayout secondDivider;

    /**
     * Second grid row, all placed BELOW firstDivider and chained by RIGHT_OF in this order:
     * customer service, phone binding, rate us, member system.
     */
    private CounterItemView customerServiceItem;
    private CounterItemView rateUsItem;
    private CounterItemView memberSystemItem;
    private CounterItemView reserveItem;
    private CounterItemView feedbackItem;//意見回饋
    /**
     * Assigned in the constructor rather than at its declaration, but still before initView and
     * setData use it. It opens the FEEDBACK page.
     */
    private OnClickListener feedbackListener;

    /**
     * Heights in dp, converted with AppUtils.dpToPx where used: header 130, heading rows 48, order
     * cells 88, menu cells 107.
     */
    private int headerHeight = 130;
    private int rowHeight = 48;
    private int orderItemHeight = 88;
    private int menuItemHeight = 107;

    /**
     * Title text size in pixels for every CounterItemView. It is computed during field
     * initialisation, and initView swaps it for the extra-small size when the app language is
     * English.
     */
    private int fontSize = AppUtils.getDimenPx(R.dimen.font_large);

    /**
     * Field initialisers, including every listener field declared below, run after super(context)
     * and before this body. So each listener exists by the time initView and setData use it.
     */
    public MemberCenterView(Context context) {
        super(context);
        feedbackListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap that the throttle refuses does nothing. The same guard wraps every item
                // listener in this class.
                if (ClickThrottle.allowSlowClick()) {
                    new Navigator().openPage(getContext(), PageType.FEEDBACK);
                }
            }
        };
        initView();
    }

    private OnClickListener awaitingShipmentListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                // Passes index 0, matching this cell's place as the first of the five order cells.
                // The other order listeners pass 1 to 4 in the same left-to-right order.
                openOrderList(0);
            }
        }
    };

    private OnClickListener packingListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                openOrderList(1);
            }
        }
    };

    private OnClickListener awaitingCommentListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                openOrderList(2);
            }
        }
    };

    private OnClickListener returnsListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                openOrderList(3);
            }
        }
    };

    private OnClickListener allOrdersListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                // 4 goes with allOrdersItem, the last cell in the row.
                openOrderList(4);
            }
        }
    };

    private OnClickListener favoriteListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                // The favorite and arrival listeners both open the FAVORITE page. They differ only
                // in the text argument, which is the string looked up from the FavoriteType value.
                new Navigator().openPageWithText(getContext(), PageType.FAVORITE, AppUtils.getString(FavoriteType.Favorite.getValue()));
            }
        }
    };

    private OnClickListener arrivalListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                // Same page as favoriteListener, told apart only by the Notify text.
                new Navigator().openPageWithText(getContext(), PageType.FAVORITE, AppUtils.getString(FavoriteType.Notify.getValue()));
            }
        }
    };

    private OnClickListener addressListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                new Navigator().openPage(getContext(), PageType.MEMBER_ADDRESS);
            }
        }
    };

    private OnClickListener customerServiceListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                new Navigator().openPage(getContext(), PageType.MEMBER_CUSTOMER_SERVICE);
            }
        }
    };

    private OnClickListener rateUsListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                // Opens the store through AppUtils rather than Navigator. setRatingsIcon changes
                // this item's icon and title but never this listener.
                AppUtils.openPlayStore(getContext());
            }
        }
    };

    private OnClickListener memberSystemListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                new Navigator().openPage(getContext(), PageType.MEMBER_SYSTEM);
            }
        }
    };

    /**
     * Must run after addAwaitingCommentItem, because it is placed RIGHT_OF that cell's id. For a
     * content width of 1080 px the width is 1080 / 100 * 20 = 216 px; ceilToInt rounds a
     * fractional result up, so 1083 gives 216.6 and then 217.
     */
    private void addReturnsItem () {
        returnsItem = new CounterItemView(getContext());
        returnsItem.setId(generateViewId());
        returnsItem.setTextColor(R.color.light_black);
        returnsItem.setTextSize(fontSize);
        returnsItem.setImageAndTitle(R.drawable.ic_userreturn, AppUtils.getString(R.string.returns_refunds));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 20d);
        int height = AppUtils.dpToPx(orderItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, awaitingCommentItem.getId());
        returnsItem.setLayoutParams(params);
        orderStatusContainer.addView(returnsItem);
    }

    /**
     * Fourth cell of row two, so firstDivider and rateUsItem must already exist. The 25% width
     * gives four cells per row; for example, 1080 px gives 270 px each.
     */
    private void addMemberSystemItem() {
        memberSystemItem = new CounterItemView(getContext());
        memberSystemItem.setId(generateViewId());
        memberSystemItem.setTextColor(R.color.light_black);
        memberSystemItem.setTextSize(fontSize);
        memberSystemItem.setImageAndTitle(R.drawable.ic_usersetup, AppUtils.getString(R.string.member_system));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, firstDivider.getId());
        params.addRule(RelativeLayout.RIGHT_OF, rateUsItem.getId());
        memberSystemItem.setLayoutParams(params);
        contentContainer.addView(memberSystemItem);
    }
    /**
     * The call order is a dependency chain. Each add method reads getId() of a view made by an
     * earlier one: bulletin needs memberHeader, orderStatusContainer needs myOrderList, each order
     * cell needs its left neighbour, and the menu cells need contentContainer from addScrollView.
     * Swapping two calls would dereference a null field.
     */
    private void initView() {
        // This swap must happen before the first CounterItemView is built; moved later, it would
        // leave the earlier cells at the large size.
        if(AppUtils.isEnglish()){
            fontSize = AppUtils.getDimenPx(R.dimen.font_xs_small);
        }
        setGrayBackground();
        addMemberHeader();
        addBulletin();
        addMyOrderList();
        addOrderContainer();
        addAwaitingShipmentItem();
        addPackingItem();
        addAwaitingCommentItem();
        addReturnsItem();
        addAllOrdersItem();
        addMyServiceList();
        // Must come before all menu cells and dividers, because it creates contentContainer.
        addScrollView();
        addFavoriteItem();
        addArrivalItem();
        addOnlineAccountItem();
        addAddressItem();
        // Sits between the rows: it needs favoriteItem above it, and every row-two cell is
        // anchored below it.
        addFirstDivider();
        addCustomerServiceItem();
        addPhoneBindingItem();
        addRateUsItem();
        addMemberSystemItem();
        addSecondDivider();
        addFeedbackItem();

    }

    /**
     * Sends the index as text, so 3 becomes "3". The MY_ORDER page receives the cell position as a
     * string.
     */
    private void openOrderList(int index) {
        new Navigator().openPageWithText(getContext(), PageType.MY_ORDER, index + "");
    }

    /**
     * Third cell of row one, right of arrivalItem. Like the favorite and arrival cells, it uses
     * the extra-small content text size, and setData puts the formatted balance in that content
     * text.
     */
    private void addOnlineAccountItem() {
        accountItem = new CounterItemView(getContext());
        accountItem.setId(generateViewId());
        accountItem.setTextColor(R.color.light_black);
        accountItem.setTextSize(fontSize);
        accountItem.setImageAndTitle(R.drawable.ic_useraccount, AppUtils.getString(R.string.online_account));
        accountItem.setContentTextSize(AppUtils.getDimenPx(R.dimen.font_x_small));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, arrivalItem.getId());
        accountItem.setLayoutParams(params);
        contentContainer.addView(accountItem);
    }

    /**
     * Last cell of row one. It never gets content text, only its title, and it opens
     * MEMBER_ADDRESS once setData attaches its listener.
     */
    private void addAddressItem() {
        addressItem = new CounterItemView(getContext());
        addressItem.setId(generateViewId());
        addressItem.setTextColor(R.color.light_black);
        addressItem.setTextSize(fontSize);
        addressItem.setImageAndTitle(R.drawable.ic_useradd, AppUtils.getString(R.string.my_address));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, accountItem.getId());
        addressItem.setLayoutParams(params);
        contentContainer.addView(addressItem);
    }

    /**
     * Only cell of row three. With no RIGHT_OF rule it starts at the left edge, under
     * secondDivider.
     */
    private void addFeedbackItem() {
        feedbackItem = new CounterItemView(getContext());
        feedbackItem.setId(generateViewId());
        feedbackItem.setTextColor(R.color.light_black);
        feedbackItem.setTextSize(fontSize);
        feedbackItem.setImageAndTitle(R.drawable.ic_userfeedback, AppUtils.getString(R.string.feed_back));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, secondDivider.getId());
        feedbackItem.setLayoutParams(params);
        contentContainer.addView(feedbackItem);
    }

    /**
     * Last order cell, placed right of returnsItem. It opens the order list at index 4.
     */
    private void addAllOrdersItem() {
        allOrdersItem = new CounterItemView(getContext());
        allOrdersItem.setId(generateViewId());
        allOrdersItem.setTextColor(R.color.light_black);
        allOrdersItem.setTextSize(fontSize);
        allOrdersItem.setImageAndTitle(R.drawable.ic_userallorder, AppUtils.getString(R.string.all));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 20d);
        int height = AppUtils.dpToPx(orderItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, returnsItem.getId());
        allOrdersItem.setLayoutParams(params);
        orderStatusContainer.addView(allOrdersItem);
    }

    /**
     * Second cell of row one, so favoriteItem must exist. setData marks it unread from
     * Preferences.hasUnreadArrival and fills its quantity text.
     */
    private void addArrivalItem() {
        arrivalItem = new CounterItemView(getContext());
        arrivalItem.setId(generateViewId());
        arrivalItem.setTextColor(R.color.light_black);
        arrivalItem.setTextSize(fontSize);
        arrivalItem.setImageAndTitle(R.drawable.ic_userstockin, AppUtils.getString(R.string.arrival_notify));
        arrivalItem.setContentTextSize(AppUtils.getDimenPx(R.dimen.font_x_small));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, favoriteItem.getId());
        arrivalItem.setLayoutParams(params);
        contentContainer.addView(arrivalItem);
    }

    /**
     * First order cell. It has no RIGHT_OF rule, so it sits at the container's left edge, and
     * every later order cell chains from it.
     */
    private void addAwaitingShipmentItem() {
        awaitingShipmentItem = new CounterItemView(getContext());
        awaitingShipmentItem.setId(generateViewId());
        awaitingShipmentItem.setTextColor(R.color.light_black);
        awaitingShipmentItem.setTextSize(fontSize);
        awaitingShipmentItem.setImageAndTitle(R.drawable.ic_userpay, AppUtils.getString(R.string.awaiting_shipment));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 20d);
        int height = AppUtils.dpToPx(orderItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        awaitingShipmentItem.setLayoutParams(params);
        orderStatusContainer.addView(awaitingShipmentItem);
    }

    /**
     * Right of awaitingShipmentItem. Its count comes from the 已出貨 filter, and its taps open the
     * order list at index 1.
     */
    private void addPackingItem() {
        packingItem = new CounterItemView(getContext());
        packingItem.setId(generateViewId());
        packingItem.setTextColor(R.color.light_black);
        packingItem.setTextSize(fontSize);
        packingItem.setImageAndTitle(R.drawable.ic_usershipped, AppUtils.getString(R.string.packing));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 20d);
        int height = AppUtils.dpToPx(orderItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, awaitingShipmentItem.getId());
        packingItem.setLayoutParams(params);
        orderStatusContainer.addView(packingItem);
    }

    /**
     * Second cell of row two, laid out right of customerServiceItem, which must already exist.
     */
    private void addPhoneBindingItem() {
        phoneBindingItem = new CounterItemView(getContext());
        phoneBindingItem.setId(generateViewId());
        phoneBindingItem.setTextColor(R.color.light_black);
        phoneBindingItem.setTextSize(fontSize);
        phoneBindingItem.setImageAndTitle(R.drawable.ic_binding, AppUtils.getString(R.string.phone_binding_function));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, firstDivider.getId());
        params.addRule(RelativeLayout.RIGHT_OF, customerServiceItem.getId());
        phoneBindingItem.setLayoutParams(params);
        contentContainer.addView(phoneBindingItem);
    }

    /**
     * Third order cell. returnsItem chains from its id, so this must run before addReturnsItem.
     */
    private void addAwaitingCommentItem() {
        awaitingCommentItem = new CounterItemView(getContext());
        awaitingCommentItem.setId(generateViewId());
        awaitingCommentItem.setTextColor(R.color.light_black);
        awaitingCommentItem.setTextSize(fontSize);
        awaitingCommentItem.setImageAndTitle(R.drawable.ic_usercomment, AppUtils.getString(R.string.awaiting_comment));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 20d);
        int height = AppUtils.dpToPx(orderItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, packingItem.getId());
        awaitingCommentItem.setLayoutParams(params);
        orderStatusContainer.addView(awaitingCommentItem);
    }

    /**
     * Full width, 1 dp tall, anchored under favoriteItem. All row-one cells share the same height
     * and top edge, so it lands below the whole row.
     */
    private void addFirstDivider() {
        firstDivider = new RelativeLayout(getContext());
        firstDivider.setId(generateViewId());
        firstDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        dividerParams.addRule(RelativeLayout.BELOW, favoriteItem.getId());
        firstDivider.setLayoutParams(dividerParams);
        contentContainer.addView(firstDivider);
    }

    /**
     * Must follow addMyOrderList. It is added to this view directly, not to the scroll content, so
     * the counters stay fixed while the grid scrolls.
     */
    private void addOrderContainer() {
        orderStatusContainer = new RelativeLayout(getContext());
        orderStatusContainer.setId(generateViewId());
        RelativeLayout.LayoutParams orderParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, AppUtils.dpToPx(10.0F));
        orderParams.addRule(RelativeLayout.BELOW, myOrderList.getId());
        orderStatusContainer.setLayoutParams(orderParams);
        addView(orderStatusContainer);
    }

    /**
     * The gray fill shows through the 1 dp and 10 dp margins left between children, drawing
     * separator lines without extra views.
     */
    private void setGrayBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * First child, with no position rule, so it sits at the top. bulletin is anchored below it.
     */
    private void addMemberHeader() {
        memberHeader = new MemberCardView(getContext());
        memberHeader.setId(generateViewId());
        int height = AppUtils.dpToPx(headerHeight);
        RelativeLayout.LayoutParams memberHeaderParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        memberHeader.setLayoutParams(memberHeaderParams);
        addView(memberHeader);
    }

    /**
     * First cell of row one, at the top left of contentContainer. firstDivider is anchored to its
     * bottom.
     */
    private void addFavoriteItem() {
        favoriteItem = new CounterItemView(getContext());
        favoriteItem.setId(generateViewId());
        favoriteItem.setTextColor(R.color.light_black);
        favoriteItem.setTextSize(fontSize);
        favoriteItem.setImageAndTitle(R.drawable.ic_userstar, AppUtils.getString(R.string.member_favorite));
        favoriteItem.setContentTextSize(AppUtils.getDimenPx(R.dimen.font_x_small));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        favoriteItem.setLayoutParams(params);
        contentContainer.addView(favoriteItem);
    }

    /**
     * Looks up each of four order filters by its value in info.filters and sets a count only when
     * that key is present, so a missing key keeps whatever count was shown before. clearData is
     * what resets the counts to 0. With filters holding only the 待出貨 key with 2, only
     * awaitingShipmentItem changes. A null filters map throws, and setData's catch logs it.
     */
    private void setCounter(MemberInfo info) {
        if (info.filters.containsKey(OrderFilter.待出貨.getValue()))
            awaitingShipmentItem.setCount(info.filters.get(OrderFilter.待出貨.getValue()));
        if (info.filters.containsKey(OrderFilter.已出貨.getValue()))
            packingItem.setCount(info.filters.get(OrderFilter.已出貨.getValue()));
        if (info.filters.containsKey(OrderFilter.待評價.getValue()))
            awaitingCommentItem.setCount(info.filters.get(OrderFilter.待評價.getValue()));
        if (info.filters.containsKey(OrderFilter.售後服務.getValue()))
            returnsItem.setCount(info.filters.get(OrderFilter.售後服務.getValue()));
    }

    /**
     * Heading row under bulletin, 48 dp tall. Its arrow icon and arrow text are hidden, so only
     * the order title shows.
     */
    private void addMyOrderList() {
        myOrderList = new ZalrirexArrowListView(getContext());
        myOrderList.setId(generateViewId());
        myOrderList.layoutTextWithLeftMargin();
        myOrderList.setArrowTextViewVisible(false);
        myOrderList.setTextSize(R.dimen.font_xs_large);
        myOrderList.setTextColor(R.color.deep_black);
        myOrderList.setIconAndText(0, AppUtils.getString(R.string.my_order));
        myOrderList.hideArrowIcon();

        int height = AppUtils.dpToPx(rowHeight);
        RelativeLayout.LayoutParams myOrderListParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        myOrderListParams.addRule(RelativeLayout.BELOW, bulletin.getId());
        myOrderList.setLayoutParams(myOrderListParams);
        addView(myOrderList);
    }

    /**
     * Same look as myOrderList, placed under orderStatusContainer. scrollView is anchored below
     * it, so it must be built first.
     */
    private void addMyServiceList() {
        myServiceList = new ZalrirexArrowListView(getContext());
        myServiceList.setId(generateViewId());
        myServiceList.layoutTextWithLeftMargin();
        myServiceList.setArrowTextViewVisible(false);
        myServiceList.setTextSize(R.dimen.font_xs_large);
        myServiceList.setTextColor(R.color.deep_black);
        myServiceList.setIconAndText(0, AppUtils.getString(R.string.my_service));
        myServiceList.hideArrowIcon();

        int height = AppUtils.dpToPx(rowHeight);
        RelativeLayout.LayoutParams myServiceListParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        myServiceListParams.addRule(RelativeLayout.BELOW, orderStatusContainer.getId());
        myServiceList.setLayoutParams(myServiceListParams);
        addView(myServiceList);
    }

    /**
     * WRAP_CONTENT height, so every row below moves down by however tall the bulletin becomes once
     * setData fills it.
     */
    private void addBulletin() {
        bulletin = new BulletinView(getContext());
        bulletin.setId(generateViewId());
        RelativeLayout.LayoutParams bulLetinParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bulLetinParams.addRule(RelativeLayout.BELOW, memberHeader.getId());
        bulletin.setLayoutParams(bulLetinParams);
        addView(bulletin);
    }

    /**
     * First cell of row two, under firstDivider. secondDivider is anchored below this cell alone,
     * which assumes all row-two cells share its height.
     */
    private void addCustomerServiceItem() {
        customerServiceItem = new CounterItemView(getContext());
        customerServiceItem.setId(generateViewId());
        customerServiceItem.setTextColor(R.color.light_black);
        customerServiceItem.setTextSize(fontSize);
        customerServiceItem.setImageAndTitle(R.drawable.ic_userservice, AppUtils.getString(R.string.member_customer_service));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, firstDivider.getId());
        customerServiceItem.setLayoutParams(params);
        contentContainer.addView(customerServiceItem);
    }

    /**
     * Third cell of row two. setRatingsIcon later replaces its icon and title in place.
     */
    private void addRateUsItem() {
        rateUsItem = new CounterItemView(getContext());
        rateUsItem.setId(generateViewId());
        rateUsItem.setTextColor(R.color.light_black);
        rateUsItem.setTextSize(fontSize);
        rateUsItem.setImageAndTitle(R.drawable.ic_score, AppUtils.getString(R.string.rate_us));
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 25d);
        int height = AppUtils.dpToPx(menuItemHeight);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, firstDivider.getId());
        params.addRule(RelativeLayout.RIGHT_OF, phoneBindingItem.getId());
        rateUsItem.setLayoutParams(params);
        contentContainer.addView(rateUsItem);
    }

    /**
     * Adds the scroll view 1 dp below myServiceList, leaving a gray line, and gives it a white
     * background. It then creates contentContainer with WRAP_CONTENT height as the scroll view's
     * only child, so the grid's total height decides whether anything scrolls.
     */
    private void addScrollView() {
        scrollView = new NoOverscrollScrollView(getContext());
        scrollView.setId(generateViewId());
        scrollView.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollViewParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, 0);
        scrollViewParams.addRule(RelativeLayout.BELOW, myServiceList.getId());
        scrollView.setLayoutParams(scrollViewParams);
        addView(scrollView);

        contentContainer = new RelativeLayout(getContext());
        contentContainer.setId(generateViewId());
        contentContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(contentContainer);
    }

    /**
     * Full width, under customerServiceItem. feedbackItem is anchored to its id.
     */
    private void addSecondDivider() {
        secondDivider = new RelativeLayout(getContext());
        secondDivider.setId(generateViewId());
        secondDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        dividerParams.addRule(RelativeLayout.BELOW, customerServiceItem.getId());
        secondDivider.setLayoutParams(dividerParams);
        contentContainer.addView(secondDivider);
    }

    /**
     * Tears the children down: each held view gets its own cleanup call (release, clear or
     * recycle) and its field is nulled, then the containers and this view drop their children.
     * clearData and the setters dereference these fields without checks, so after release
     * clearData would throw and setData would only log.
     */
    public void release() {
        if (memberHeader != null) {
            memberHeader.release();
            memberHeader = null;
        }
        if (myOrderList != null) {
            myOrderList.clear();
            myOrderList = null;
        }
        // The plain containers and dividers get no cleanup call here; they are only dropped, and
        // the removeAllViews calls below detach them.
        orderStatusContainer = null;
        if (awaitingShipmentItem != null) {
            awaitingShipmentItem.recycle();
            awaitingShipmentItem = null;
        }
        if (packingItem != null) {
            packingItem.recycle();
            packingItem = null;
        }
        if (allOrdersItem != null) {
            allOrdersItem.recycle();
            allOrdersItem = null;
        }
        if (awaitingCommentItem != null) {
            awaitingCommentItem.recycle();
            awaitingCommentItem = null;
        }
        if (returnsItem != null) {
            returnsItem.recycle();
            returnsItem = null;
        }
        if (favoriteItem != null) {
            favoriteItem.recycle();
            favoriteItem = null;
        }
        if (arrivalItem != null) {
            arrivalItem.recycle();
            arrivalItem = null;
        }
        if (accountItem != null) {
            accountItem.recycle();
            accountItem = null;
        }
        if (addressItem != null) {
            addressItem.recycle();
            addressItem = null;
        }
        firstDivider = null;
        if (customerServiceItem != null) {
            customerServiceItem.recycle();
            customerServiceItem = null;
        }
        secondDivider = null;

        if (reserveItem != null) {
            reserveItem.recycle();
            reserveItem = null;
        }
        if (memberSystemItem != null) {
            memberSystemItem.recycle();
            memberSystemItem = null;
        }
        if (feedbackItem != null) {
            feedbackItem.recycle();
            feedbackItem = null;
        }
        // Children are removed from the inner container first, then from the scroll view, then
        // from this view, detaching the tree from the inside out.
        contentContainer.removeAllViews();
        contentContainer = null;
        if (scrollView != null) {
            scrollView.removeAllViews();
            scrollView = null;
        }
        removeAllViews();
    }

    /**
     * Resets what setData shows: the header, both unread flags, the reminder text, the quantity
     * and balance texts, and the four counters back to 0. It leaves the bulletin, the reminder tap
     * handler and every item listener in place, so taps still navigate until the next setData.
     */
    public void clearData() {
        memberHeader.clear();
        arrivalItem.setUnread(false);
        accountItem.setUnread(false);
        myServiceList.setRemindText("");
        favoriteItem.setContent("");
        arrivalItem.setContent("");
        accountItem.setContent("");

        awaitingShipmentItem.setCount(0);
        packingItem.setCount(0);
        awaitingCommentItem.setCount(0);
        returnsItem.setCount(0);
    }

    /**
     * Only cancels the header's pending image load; it starts no reload itself.
     */
    public void refreshHeader() {
        memberHeader.cancelImageLoad();
    }

    /**
     * The whole body is in one try. An exception partway through, for example from a null field in
     * info, leaves the steps before it applied, skips the rest including listener setup, and is
     * only logged.
     */
    public void setData(final MemberInfo info) {
        try {
            // Replaces profileImage with the locally stored image uri before saving. Both the
            // saved MemberInfo and the header then use the local image, not the value the caller
            // passed.
            info.profileImage = AppUtils.getProfileImageUri(getContext());
            PreferenceStore.Companion.saveMemberInfo(info);
            setMemberTitleViewData(info);

            arrivalItem.setUnread(Preferences.hasUnreadArrival());
            // Unread when the newest balance record id is positive and differs from the id last
            // stored by BalanceRecordClickListener. Stored 5 and incoming 7 gives unread; once a
            // tap stores 7, the next setData with 7 gives read. An id of 0 is never unread.
            accountItem.setUnread(info.lastBalanceRecordId > 0 && info.lastBalanceRecordId != Preferences.getBalanceId());
            bulletin.setData(info.bulletin);
            // Clearing both heading rows' listeners keeps them as plain titles even if a listener
            // was set earlier.
            myOrderList.setArrowListViewOnClickListener(null);
            myServiceList.setArrowListViewOnClickListener(null);

            awaitingShipmentItem.setOnClickListener(awaitingShipmentListener);
            packingItem.setOnClickListener(packingListener);
            allOrdersItem.setOnClickListener(allOrdersListener);
            awaitingCommentItem.setOnClickListener(awaitingCommentListener);
            returnsItem.setOnClickListener(returnsListener);

            //溫馨提醒
            if (info.forbiddenPayment != null && info.forbiddenPayment.title != null && !info.forbiddenPayment.title.isEmpty()) {
                // The reminder shows only when forbiddenPayment and its title are non-null and the
                // title is non-empty. A tap handler is added only when the content is also
                // non-empty.
                myServiceList.setRemindText(info.forbiddenPayment.title);
                if (info.forbiddenPayment.content != null && !info.forbiddenPayment.content.isEmpty()) {
                    myServiceList.setRemindTextOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickThrottle.allowSlowClick()) {
                                // A new dialog is built on every accepted tap. It is made not
                                // cancelable, so its confirm button, whose listener dismisses it,
                                // is how it closes, and its content is read from the captured info
                                // at tap time.
                                final MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                                messageDialog.setConfirmText(AppUtils.getString(R.string.confirm));
                                messageDialog.setNotCancelable();
                                messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind),info.forbiddenPayment.content);
                                messageDialog.setLineSpacing(1.2f);
                                messageDialog.showIfActivityAlive(getContext());
                                // The confirm listener is attached after the show call. It has no
                                // throttle check and only dismisses.
                                messageDialog.setConfirmListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        messageDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                // With no title, both the text and any tap handler left from a previous setData
                // are cleared.
                myServiceList.setRemindText("");
                myServiceList.setRemindTextOnClickListener(null);
            }

            // The quantity text is the number, a space and the how_many_product string, so
            // favoriteQty 3 gives "3 " followed by that string. Zero or a negative value leaves
            // the text empty.
            if (info.favoriteQty > 0) {
                favoriteItem.setContent(info.favoriteQty + " " + AppUtils.getString(R.string.how_many_product));
            } else {
                favoriteItem.setContent("");
            }
            if (info.itemArrivedQty > 0) {
                arrivalItem.setContent(info.itemArrivedQty + " " + AppUtils.getString(R.string.how_many_product));
            } else {
                arrivalItem.setContent("");
            }

            // The balance always shows, even at 0: the currency string, a space, then info.balance
            // passed through formatNumberWithComma.
            accountItem.setContent(AppUtils.getString(R.string.dollar_sign_nt) + " " + AppUtils.formatNumberWithComma(info.balance));

            favoriteItem.setOnClickListener(favoriteListener);
            arrivalItem.setOnClickListener(arrivalListener);
            // A new listener on every call captures this call's lastBalanceRecordId, so a tap
            // stores the id that was current when the data was bound.
            accountItem.setOnClickListener(new BalanceRecordClickListener(info.lastBalanceRecordId));
            addressItem.setOnClickListener(addressListener);
            customerServiceItem.setOnClickListener(customerServiceListener);
            rateUsItem.setOnClickListener(rateUsListener);
            memberSystemItem.setOnClickListener(memberSystemListener);
            phoneBindingItem.setOnClickListener(phoneBindingListener);
            feedbackItem.setOnClickListener(feedbackListener);
            // Counters are set last, so if this throws, every listener above is already in place.
            setCounter(info);
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        }
    }

    /**
     * Marks the balance as seen by storing the captured id in Preferences before opening
     * ONLINE_ACCOUNT. It does not clear accountItem's unread mark; that changes only on the next
     * setData.
     */
    private class BalanceRecordClickListener implements OnClickListener {

        int balanceRecordId;

        public BalanceRecordClickListener(int balanceRecordId) {
            this.balanceRecordId = balanceRecordId;
        }

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                Preferences.setBalanceId(balanceRecordId);
                new Navigator().openPage(getContext(), PageType.ONLINE_ACCOUNT);
            }
        }
    }

    /**
     * Declared after the constructor but, as a field initialiser, still set before initView runs.
     * setData attaches it to phoneBindingItem.
     */
    private OnClickListener phoneBindingListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                new Navigator().openPageWithText(getContext(), PageType.LOGIN_PHONE_BINDING, "-1");
            }
        }
    };

    /**
     * Delegates to memberHeader, so it works only before release nulls that field.
     */
    public void setMemberImageViewOnClickListener(OnClickListener listener) {
        memberHeader.setMemberImageViewOnClickListener(listener);
    }

    /**
     * Passes the url straight to the header, separate from the profileImage that setData saves.
     */
    public void setMemberTitleIcon(String url) {
        memberHeader.setUserIcon(url);
    }

    /**
     * Reads the login flag stored under this preference key and passes it, with the image, name
     * and news fields, to memberHeader.bind. setData calls this after replacing profileImage.
     */
    public void setMemberTitleViewData(MemberInfo info) {
        boolean isFacebookLogIn = Preferences.getBoolean("PRF_V1_IS_FB_LOGIN");
        memberHeader.bind(info.profileImage,info.name,info.news,isFacebookLogIn);
    }

    /**
     * Swaps rateUsItem between the update and rate-us icon and title. Its click listener stays
     * rateUsListener in both states, so either one opens the store.
     */
    public void setRatingsIcon(boolean hasNewVersion) {
        if (hasNewVersion) {
            rateUsItem.setImageAndTitle(R.drawable.ic_update, AppUtils.getString(R.string.update_app));
        }else{
            rateUsItem.setImageAndTitle(R.drawable.ic_score, AppUtils.getString(R.string.rate_us));
        }
    }
}
