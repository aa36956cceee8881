/*
 * Shows one logistics notification card under the inherited info row: an optional product image
 * beside HTML text and an optional action button, then either a collapsed "more" bar or an
 * expanded list of detail rows. The constructor builds the view tree once, and setData fills it
 * from a LogisticsMessageDto, sets what is visible and wires taps that route to product, order,
 * return, event, settlement or link pages. The expanded state lives in the dto's isOpenDetail, so
 * a card bound again to the same dto keeps it. loadProductImage draws the URL that setData stored,
 * and clearItems and clearProductImage undo a binding.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import app.order.view.LogisticsDetailView;
import app.order.view.NewsItemView;

import config.DisplayConfig;

import java.util.ArrayList;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;
import app.navigation.Navigator;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.bumptech.glide.load.MultiTransformation;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsMessageDto;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.SearchFilter;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.ToastHelper;

/**
 * Builds on the inherited contentWidth, infoRow, card, statusText and titleText, which must
 * already exist when the constructor runs initViews.
 */
public class NewsTypeLogisticsView extends NewsItemView {
    /**
     * Radius handed to the rounded-corner transform in loadProductImage; it is fixed in the
     * constructor, so a later change in memory state does not reshape the corners.
     */
    private int cornerRadius;
    /**
     * Side of the square product image in dp; it sets both the layout size and the Glide override,
     * so the bitmap is decoded at the size it is shown.
     */
    private final int imageSize = 85;

    /**
     * moreBar and detailContainer both sit below divider in the same slot, and setData shows at
     * most one of them.
     */
    private RelativeLayout cardLayout, headerRow, textContainer, divider, moreBar, detailList, detailContainer;
    private ZalrirexImageView productImage, arrowDownImage, arrowUpImage;
    private String productImageUrl = "";
    private ZalrirexTextView contentText, actionButton, moreText;
    /**
     * Rows in the same order as detailList's children; row k is laid out below row k - 1 by id,
     * and updateItemLines marks the last one.
     */
    private ArrayList<LogisticsDetailView> detailItems;

    public NewsTypeLogisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Corners stay square when memory is short. Otherwise the radius is 1.5% of the screen width
        // rounded up, e.g. a width of 400 gives 6.0 → 6 and 375 gives 5.625 → 6.
        this.cornerRadius = !AppUtils.hasEnoughMemory() ? 0 : AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 1.5);
        this.detailItems = new ArrayList<>();
        initViews();
    }

    /**
     * Placed right of productImage and centred on it vertically, so productImage must already have
     * its id.
     */
    private void initTextContainer() {
        textContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainer.setLayoutParams(params);
        headerRow.addView(textContainer);
    }

    private void initContentText() {
        contentText = new ZalrirexTextView(getContext());
        contentText.setId(View.generateViewId());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        contentText.setTextColor(AppUtils.getColor(R.color.black));
        contentText.setLineSpacing(0, 1.2f);
        contentText.setMinHeight(AppUtils.dpToPx(42));
        contentText.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textContainer.addView(contentText);
    }

    /**
     * Adds the content area to the inherited card, contentWidth wide and centred, below the
     * inherited infoRow by its id.
     */
    private void initCard() {
        cardLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, infoRow.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLayout.setLayoutParams(params);
        card.addView(cardLayout);
    }

    /**
     * The order is required: the text column reads productImage's id, the button reads
     * contentText's id, the divider reads headerRow's id, moreBar and detailContainer read
     * divider's id, and the arrows and the list go into moreBar and detailContainer, so moving a
     * step up throws a NullPointerException.
     */
    private void initViews() {
        initCard();
        initHeaderRow();
        initProductImage();
        initTextContainer();
        initContentText();
        initActionButton();
        initDivider();
        initMoreBar();
        initMoreText();
        initArrowDown();
        initDetailContainer();
        initDetailList();
        initArrowUp();
    }

    /**
     * Passes true only to the last row, e.g. three rows get false, false, true; an empty list
     * makes no call. It runs whenever the list is opened.
     */
    private void updateItemLines() {
        for (int i = 0; i < detailItems.size(); i++) {
            LogisticsDetailView item = detailItems.get(i);
            item.setLine(i == detailItems.size() - 1);
        }
    }

    private void initArrowDown() {
        arrowDownImage = new ZalrirexImageView(getContext());
        arrowDownImage.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowDownImage.setBackgroundResource(R.drawable.ic_arrow_down_gray);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.dpToPx(12), AppUtils.dpToPx(12));
        lp.setMargins(0, AppUtils.dpToPx(3), 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowDownImage.setLayoutParams(lp);
        moreBar.addView(arrowDownImage);
    }

    /**
     * Lives inside detailContainer, so it shows only while the list is open; its 18 dp top margin
     * sets it lower than the down arrow's 3 dp.
     */
    private void initArrowUp() {
        arrowUpImage = new ZalrirexImageView(getContext());
        arrowUpImage.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowUpImage.setBackgroundResource(R.drawable.ic_arrow_up_gray);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.dpToPx(12), AppUtils.dpToPx(12));
        lp.setMargins(0, AppUtils.dpToPx(18), 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowUpImage.setLayoutParams(lp);
        detailContainer.addView(arrowUpImage);
    }

    /**
     * Sits 12 dp below contentText in the text column, so contentText must exist first; setData
     * hides it when the dto has no button text.
     */
    private void initActionButton() {
        actionButton = new ZalrirexTextView(getContext());
        actionButton.setId(View.generateViewId());
        actionButton.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(6), AppUtils.dpToPx(12), AppUtils.dpToPx(7));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        actionButton.setTextColor(AppUtils.getColor(R.color.black));
        actionButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, contentText.getId());
        params.setMargins(0, AppUtils.dpToPx(12), 0, 0);
        actionButton.setLayoutParams(params);
        textContainer.addView(actionButton);
    }

    /**
     * Its id anchors the divider; setData replaces these params on each binding to set the bottom
     * margin.
     */
    private void initHeaderRow() {
        headerRow = new RelativeLayout(getContext());
        headerRow.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerRow.setLayoutParams(params);
        cardLayout.addView(headerRow);
    }

    /**
     * Hidden at first and placed below the divider in the same slot as moreBar, with a 3 dp bottom
     * margin.
     */
    private void initDetailContainer() {
        detailContainer = new RelativeLayout(getContext());
        detailContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, AppUtils.dpToPx(3));
        params.addRule(RelativeLayout.BELOW, divider.getId());
        detailContainer.setLayoutParams(params);
        cardLayout.addView(detailContainer);
    }

    private void initProductImage() {
        productImage = new ZalrirexImageView(getContext());
        productImage.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(imageSize), AppUtils.dpToPx(imageSize));
        params.setMargins(0, 0, AppUtils.dpToPx(12), 0);
        productImage.setLayoutParams(params);
        headerRow.addView(productImage);
    }

    private void initDetailList() {
        detailList = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailList.setLayoutParams(params);
        detailContainer.addView(detailList);
    }

    private void initDivider() {
        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                contentWidth, AppUtils.dpToPx(1));
        params.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        params.addRule(RelativeLayout.BELOW, headerRow.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        divider.setLayoutParams(params);
        cardLayout.addView(divider);
    }

    /**
     * Pads 15 dp above and 3 dp below its text and down arrow; in setData it is the tap target
     * that opens the list.
     */
    private void initMoreBar() {
        moreBar = new RelativeLayout(getContext());
        moreBar.setPadding(0, AppUtils.dpToPx(15), 0, AppUtils.dpToPx(3));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, divider.getId());
        moreBar.setLayoutParams(params);
        cardLayout.addView(moreBar);
    }

    private void initMoreText() {
        moreText = new ZalrirexTextView(getContext());
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        moreText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        moreText.setPadding(0, 0, 0, AppUtils.dpToPx(1));
        moreText.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        moreBar.addView(moreText);
    }

    /**
     * Clears what Glide loaded into productImage, using the application context, as
     * loadProductImage does.
     */
    public void clearProductImage() {
        Glide.with(getContext().getApplicationContext()).clear(productImage);
    }

    /**
     * Decodes productImageUrl as a bitmap sized imageSize dp square, with cornerRadius on all
     * corners. When AppUtils.hasEnoughMemory() is false, it prefers RGB_565 and skips Glide's
     * memory cache; otherwise it prefers ARGB_8888. The URL is the one stored by the last setData
     * that showed an image, so call this after setData.
     */
    public void loadProductImage() {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(productImageUrl);
        requestBuilder = requestBuilder.format(!AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888)
                .priority(Priority.IMMEDIATE)
                .skipMemoryCache(!AppUtils.hasEnoughMemory());
        requestBuilder = requestBuilder
                .override(AppUtils.dpToPx(imageSize), AppUtils.dpToPx(imageSize));
        requestBuilder
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL))))
                .into(productImage);
    }

    /**
     * Undoes what setData adds: the detail rows and the four container click handlers. setData
     * appends rows without clearing, so binding another dto without this first would put the new
     * rows after the old ones and anchor them to the old rows by index.
     */
    public void clearItems() {
        detailItems.clear();
        detailList.removeAllViews();
        infoRow.setOnClickListener(null);
        cardLayout.setOnClickListener(null);

        moreBar.setOnClickListener(null);
        detailContainer.setOnClickListener(null);
    }

    /**
     * Binds in turn the texts, the card click handlers, the image, the action button and the
     * detail section. Everything runs inside one try, so an exception at any step silently stops
     * binding and leaves later parts as the previous binding set them.
     */
    public void setData(LogisticsMessageDto dto) {
        try {
            // A null receivingTime prints as "null", by Java string concatenation.
            statusText.setText(" " + dto.receivingTime + " ");
            titleText.setText(dto.title);
            contentText.setText(Html.fromHtml(dto.content != null ? dto.content : ""));

            // Two listener instances over the same dto, so the info row and the card body open the
            // same target.
            infoRow.setOnClickListener(new NotificationClickListener(dto));
            cardLayout.setOnClickListener(new NotificationClickListener(dto));

            // The image shows only for a non-empty URL on a dto whose type is SearchFilter.IMAGE.
            if (dto.productImage != null && !dto.productImage.isEmpty() && dto.type == SearchFilter.IMAGE) {
                productImage.setVisibility(View.VISIBLE);
                this.productImageUrl = dto.productImage;
            } else {
                productImage.setVisibility(View.GONE);
            }

            // Shown only for non-empty btnText; the handler reads this same dto when tapped.
            if (dto.btnText != null && !dto.btnText.isEmpty()) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(dto.btnText);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Returns without acting when ClickThrottle.allowSlowClick() refuses
                            // the tap.
                            if (!ClickThrottle.allowSlowClick()) {
                                return;
                            }

                            // A null btnLinkType makes the tap do nothing. Except for CheckSale,
                            // each case first checks that its id is non-empty, and an empty id
                            // also does nothing.
                            if (dto.btnLinkType != null) {
                                switch (dto.btnLinkType) {
                                    case CheckProduct:
                                        if (dto.productSn != null && !dto.productSn.isEmpty()) {
                                            // When productStatus is false, the discontinued toast
                                            // appears in place of the product page.
                                            if (dto.productStatus) {
                                                new Navigator().openProductWithFlag(getContext(), dto.productSn, true);
                                            } else {
                                                ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                                            }
                                        }
                                        break;
                                    case CheckSale:
                                        new Navigator().openPage(getContext(), PageType.EVENT);
                                        break;
                                    case CheckReturn:
                                        if (dto.orderNo != null && !dto.orderNo.isEmpty()) {
                                            new Navigator().openPageWithText(getContext(), PageType.RETURN_DETAIL, dto.orderNo);
                                        }
                                        break;
                                    case CheckLogistic:
                                        if (dto.orderNo != null && !dto.orderNo.isEmpty()) {
                                            new Navigator().openPageWithText(getContext(), PageType.LOGISTICS_DETAIL, dto.orderNo);
                                        }
                                        break;
                                    case CustomUrl:
                                        if (dto.btnLinkUrl != null && !dto.btnLinkUrl.isEmpty()) {
                                            new LinkOpener().open(getContext(), dto.btnLinkUrl);
                                        }
                                        break;
                                    default:
                                        if (dto.orderNo != null && !dto.orderNo.isEmpty()) {
                                            new Navigator().openOrderDetail(getContext(), dto.orderNo);
                                        }
                                        break;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                actionButton.setVisibility(View.GONE);
            }

            // The detail section shows only for a non-empty details list; otherwise the else
            // branch hides the divider, moreBar and detailContainer.
            if (dto.details != null && !dto.details.isEmpty()) {
                divider.setVisibility(View.VISIBLE);
                moreBar.setVisibility(View.VISIBLE);
                // With unread 3, the more_messages format receives 3; with 0 or less, the plain
                // more_news string is used.
                moreText.setText(dto.unread > 0 ? String.format(AppUtils.getString(R.string.more_messages), dto.unread) : AppUtils.getString(R.string.more_news));
                // i is advanced in the bindDetail call: the first "unread" items are marked as unread
                for (int i = 0; i < dto.details.size(); ) {
                    LogisticsDetailView item = new LogisticsDetailView(getContext());
                    item.setId(View.generateViewId());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // i still holds this row's index here, so i - 1 is the previous row; the first
                    // row gets no rule and sits at the top of the list.
                    if (i > 0) {
                        params.addRule(RelativeLayout.BELOW, detailItems.get(i - 1).getId());
                    }
                    item.setLayoutParams(params);
                    // Arguments run left to right, so get(i) reads this row before ++i; with
                    // unread 2 and four details, rows 0 and 1 get true (2 >= 1, 2 >= 2) and rows 2
                    // and 3 get false.
                    item.bindDetail(dto.details.get(i), dto.unread >= ++i);
                    detailList.addView(item);
                    detailItems.add(item);
                }
                // Restores the state stored on the dto; row lines are set here as well, because an
                // open list can come from this flag as well as from a tap.
                if (dto.isOpenDetail) {
                    moreBar.setVisibility(View.GONE);
                    detailContainer.setVisibility(View.VISIBLE);

                    updateItemLines();
                } else {
                    detailContainer.setVisibility(View.GONE);
                    moreBar.setVisibility(View.VISIBLE);
                }
                // New params without a bottom margin replace any left by an earlier binding, which
                // gets a 3 dp margin when its dto had no details.
                headerRow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Opening swaps moreBar for the list, stores the open state on the dto and sets
                // the row lines; moreText is reset to the plain string, so after closing, the bar
                // no longer shows the unread count until the next setData.
                moreBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!ClickThrottle.allowSlowClick()) {
                                return;
                            }

                            moreBar.setVisibility(View.GONE);
                            detailContainer.setVisibility(View.VISIBLE);
                            moreText.setText(AppUtils.getString(R.string.more_news));
                            dto.isOpenDetail = true;

                            updateItemLines();
                        } catch (Exception e) {

                        }
                    }
                });

                // A tap anywhere on the open list closes it and stores the closed state on the
                // dto.
                detailContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!ClickThrottle.allowSlowClick()) {
                                return;
                            }

                            detailContainer.setVisibility(View.GONE);
                            moreBar.setVisibility(View.VISIBLE);
                            dto.isOpenDetail = false;
                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                // With no details the card ends at headerRow, which gets a 3 dp bottom margin.
                divider.setVisibility(View.GONE);
                moreBar.setVisibility(View.GONE);
                detailContainer.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, AppUtils.dpToPx(3));
                headerRow.setLayoutParams(params);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles taps on the info row and the card body: a non-empty url wins and is opened as a
     * link; otherwise pushType chooses the page, and a null pushType does nothing.
     */
    private class NotificationClickListener implements OnClickListener {
        LogisticsMessageDto dto;

        public NotificationClickListener(LogisticsMessageDto dto) {
            this.dto = dto;
        }

        @Override
        public void onClick(View view) {
            try {
                if (!ClickThrottle.allowSlowClick()) {
                    return;
                }

                if (dto.url != null && !dto.url.isEmpty()) {
                    new LinkOpener().open(getContext(), dto.url);
                    return;
                }

                if (dto.pushType != null) {
                    switch (dto.pushType) {
                        // Same product rule as the action button: an unavailable product shows the
                        // discontinued toast, and an empty productSn does nothing.
                        case 貨到通知:
                            if (dto.productSn != null && !dto.productSn.isEmpty()) {
                                if (dto.productStatus) {
                                    new Navigator().openProductWithFlag(getContext(), dto.productSn, true);
                                } else {
                                    ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                                }
                            }
                            break;
                        // Each of these push types opens the return detail for orderNo when it is
                        // non-empty.
                        case 完成退款通知:
                        case 退貨申請通知:
                        case 退貨商品收到通知:
                        case 退貨完成驗收通知:
                        case 完成退款通知Credit:
                        case 退貨餘額發票開立通知:
                        case 已申請未退回通知:
                            if (dto.orderNo != null && !dto.orderNo.isEmpty()) {
                                new Navigator().openPageWithText(getContext(), PageType.RETURN_DETAIL, dto.orderNo);
                            }
                            break;
                        // The two settlement cases open the settlement history with the fixed text
                        // "2" or "1" and need no orderNo.
                        case 結清轉帳失敗通知:
                            new Navigator().openPageWithText(getContext(), PageType.SETTLE_HISTORY, "2");
                            break;
                        case 結清轉帳成功通知:
                            new Navigator().openPageWithText(getContext(), PageType.SETTLE_HISTORY, "1");
                            break;
                        default:
                            if (dto.orderNo != null && !dto.orderNo.isEmpty()) {
                                new Navigator().openOrderDetail(getContext(), dto.orderNo);
                            }
                            break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
