/*
 * Builds one white order-summary row of fixed height, holding labelled lines for order number,
 * payment time and free return, plus an action text and a hidden delete icon on the right, with a
 * thin divider at the bottom. init creates every view in a fixed order because each label, value
 * and container anchors to the generated id of a view built earlier. bind fills the values and,
 * when there is no free-return text, hides that line and changes the row height. The other public
 * methods adjust the row after binding: divider width, top margin, hiding lines, and a long-click
 * handler on the row.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import state.ScreenInfo;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class OrderInfoView extends RelativeLayout
{
    /**
     * Scratch field reused by every init and layout change; each use assigns a fresh instance, so
     * reassigning it never alters params already given to another view.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout infoContainer;
    private RelativeLayout divider;
    private RelativeLayout deleteContainer;
    private RelativeLayout actionContainer;
    private RelativeLayout contentContainer;
    private ZalrirexTextView orderNumberLabel;
    private ZalrirexTextView orderNumberValue;
    private ZalrirexTextView paymentTimeLabel;
    private ZalrirexTextView paymentTimeValue;
    private ZalrirexTextView freeReturnLabel;
    private ZalrirexTextView freeReturnValue;
    private ZalrirexTextView actionText;
    private ZalrirexImageView deleteIcon;
    /**
     * Captured once in init; every width computed here comes from this width and is not refreshed
     * later.
     */
    private ScreenInfo screenSize;
    /**
     * Row height in dp used at build time and by updateContentMargin; bind switches the row to
     * 55dp when the free-return line is hidden.
     */
    private int contentHeight = 50;
    /**
     * Used only for the order number line's top margin; the other lines use a literal 2dp.
     */
    private int spacing = 2;

    public OrderInfoView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // Must come first, since the container, info container and divider all read
        // screenSize.width.
        screenSize = AppUtils.getScreenSize();
        // Order is required: each label must exist before its value and before the next label
        // placed BELOW it, and deleteContainer must exist before the action container and action
        // text that anchor LEFT_OF it.
        initBackground();
        initContainer();
        initInfoContainer();
        initOrderNumberLabel();
        initOrderNumberValue();
        initPaymentTimeLabel();
        initPaymentTimeValue();
        initFreeReturnLabel();
        initFreeReturnValue();
        initDeleteContainer();
        initDeleteIcon();
        initActionContainer();
        initActionText();
        initDivider();
    }

    private void initInfoContainer()
    {
        infoContainer = new RelativeLayout(getContext());
        // Info block width is the screen width minus a side margin on each side, e.g. 1080 - 2 *
        // 45 = 990px.
        double width = screenSize.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred both ways inside the fixed-height content row, so the lines float in the middle
        // of the 50dp height.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        infoContainer.setLayoutParams(layoutParams);
        contentContainer.addView(infoContainer);
    }

    private void initContainer()
    {
        contentContainer = new RelativeLayout(this.getContext());
        contentContainer.setId(View.generateViewId());
        contentContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Full screen width by contentHeight dp, added directly to this view whose gray background
        // shows around it.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width), AppUtils.dpToPx(contentHeight));
        contentContainer.setLayoutParams(layoutParams);
        this.addView(contentContainer);
    }

    private void initFreeReturnValue()
    {
        freeReturnValue = new ZalrirexTextView(this.getContext());
        freeReturnValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        freeReturnValue.setTextColor(AppUtils.getColor(R.color.dark_black));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Value sits right of its label with tops aligned; MATCH_PARENT lets it take the rest of
        // the line's width.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, freeReturnLabel.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, freeReturnLabel.getId());
        freeReturnValue.setLayoutParams(layoutParams);
        infoContainer.addView(freeReturnValue);
    }

    private void initFreeReturnLabel()
    {
        freeReturnLabel = new ZalrirexTextView(this.getContext());
        freeReturnLabel.setId(View.generateViewId());
        freeReturnLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        freeReturnLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        freeReturnLabel.setText(AppUtils.getString(R.string.free_return));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(2) , 0, 0);
        // Reads paymentTimeLabel's id, so initPaymentTimeLabel must run before this.
        layoutParams.addRule(RelativeLayout.BELOW, paymentTimeLabel.getId());
        freeReturnLabel.setLayoutParams(layoutParams);
        infoContainer.addView(freeReturnLabel);
    }

    private void initDivider()
    {
        divider = new RelativeLayout(getContext());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        double width = screenSize.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        int height = AppUtils.dpToPx(1);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(width), height);
        // A 1dp line pinned to the bottom of the content row and inset by the side margins;
        // resetDivider later widens it to the full screen.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        divider.setLayoutParams(layoutParams);
        contentContainer.addView(divider);
    }

    private void initOrderNumberValue()
    {
        orderNumberValue = new ZalrirexTextView(this.getContext());
        orderNumberValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        orderNumberValue.setTextColor(AppUtils.getColor(R.color.dark_black));
        // Unlike the other two values, the order number value only wraps its text.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, orderNumberLabel.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, orderNumberLabel.getId());
        orderNumberValue.setLayoutParams(layoutParams);
        infoContainer.addView(orderNumberValue);
    }

    private void initOrderNumberLabel()
    {
        orderNumberLabel = new ZalrirexTextView(this.getContext());
        orderNumberLabel.setId(View.generateViewId());
        orderNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        orderNumberLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        orderNumberLabel.setText(AppUtils.getString(R.string.order_number));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top margin of the first line in the block; the lines below use their own 2dp margins.
        layoutParams.setMargins(0, AppUtils.dpToPx(spacing), 0, 0);
        orderNumberLabel.setLayoutParams(layoutParams);
        infoContainer.addView(orderNumberLabel);
    }

    private void initDeleteIcon()
    {
        deleteIcon = new ZalrirexImageView(this.getContext());
        deleteIcon.setBackgroundResource(R.drawable.ic_delete);
        // Starts GONE, and no method in this class makes it visible.
        deleteIcon.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        layoutParams.setMargins(AppUtils.dpToPx(7), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteIcon.setLayoutParams(layoutParams);
        deleteContainer.addView(deleteIcon);
    }

    private void initDeleteContainer()
    {
        deleteContainer = new RelativeLayout(this.getContext());
        deleteContainer.setId(View.generateViewId());
        // A zero-width container pinned to the right edge that serves as the right-hand anchor for
        // the action container, so the action sits against the block's right edge.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(0), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteContainer.setLayoutParams(layoutParams);
        infoContainer.addView(deleteContainer);
    }

    private void initBackground()
    {
        // The gray shows wherever the white content row leaves space, such as the top margin added
        // by updateContentMargin.
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void initActionContainer()
    {
        actionContainer = new RelativeLayout(this.getContext());
        actionContainer.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed left of the zero-width deleteContainer, which puts it at the right edge of the
        // info block, on the first line.
        layoutParams.addRule(RelativeLayout.LEFT_OF, deleteContainer.getId());
        actionContainer.setLayoutParams(layoutParams);
        infoContainer.addView(actionContainer);
    }

    private void initActionText()
    {
        actionText = new ZalrirexTextView(this.getContext());
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        actionText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 5dp left and 4dp top and bottom margins give the action text some room inside its
        // wrap-content container.
        layoutParams.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(4), 0, AppUtils.dpToPx(4));
        layoutParams.addRule(RelativeLayout.LEFT_OF, deleteContainer.getId());
        actionText.setLayoutParams(layoutParams);
        actionContainer.addView(actionText);
    }

    private void initPaymentTimeValue()
    {
        paymentTimeValue = new ZalrirexTextView(this.getContext());
        paymentTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        paymentTimeValue.setTextColor(AppUtils.getColor(R.color.dark_black));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, paymentTimeLabel.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, paymentTimeLabel.getId());
        paymentTimeValue.setLayoutParams(layoutParams);
        infoContainer.addView(paymentTimeValue);
    }

    private void initPaymentTimeLabel()
    {
        paymentTimeLabel = new ZalrirexTextView(this.getContext());
        paymentTimeLabel.setId(View.generateViewId());
        paymentTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        paymentTimeLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        paymentTimeLabel.setText(AppUtils.getString(R.string.payment_time));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(2), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, orderNumberLabel.getId());
        paymentTimeLabel.setLayoutParams(layoutParams);
        infoContainer.addView(paymentTimeLabel);
    }

    public void bind(String orderNumber, String paymentTime, String freeReturn, String action)
    {
        // Any exception is swallowed, so the setters after the failing call are skipped and those
        // views keep their earlier text.
        try
        {
            orderNumberValue.setText(orderNumber);
            paymentTimeValue.setText(paymentTime);

            // Null and empty are treated alike: the whole free-return line is hidden instead of
            // showing a blank value.
            if (freeReturn == null || freeReturn.equals(""))
            {
                hideFreeReturn();
                // These new params carry no margins, so a top margin from an earlier
                // updateContentMargin is dropped; call updateContentMargin after bind for it to
                // hold.
                layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width), AppUtils.dpToPx(55));
                contentContainer.setLayoutParams(layoutParams);
            }
            else
                freeReturnValue.setText(freeReturn);

            actionText.setText(action);
        }
        catch (Exception e )
        {}
    }

    public void resetDivider()
    {
        // Same bottom-centred rules as initDivider but spanning the full screen width with no side
        // inset.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width), AppUtils.dpToPx(1));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        divider.setLayoutParams(layoutParams);
    }

    public void updateContentMargin()
    {
        // Restores the row to contentHeight dp and adds a 10dp top margin, exposing a strip of
        // this view's gray background above the row.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width), AppUtils.dpToPx(contentHeight));
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        contentContainer.setLayoutParams(layoutParams);
    }

    public ZalrirexTextView getNumberTextView()
    {
        // Returns the value view itself, not its text.
        return orderNumberValue;
    }

    public void hideFreeReturn()
    {
        // Both label and value are hidden so the line takes no space.
        freeReturnLabel.setVisibility(GONE);
        freeReturnValue.setVisibility(GONE);
    }

    public void hideActionText()
    {
        actionText.setVisibility(GONE);
    }

    public void setOrderTitleLongClickListener(View.OnLongClickListener onLongClickListener)
    {
        // The listener goes on the whole content row, not only the order number text.
        contentContainer.setOnLongClickListener(onLongClickListener);
    }

    public void hidePaymentTime()
    {
        // Hides both parts of the payment-time line.
        paymentTimeLabel.setVisibility(View.GONE);
        paymentTimeValue.setVisibility(View.GONE);
    }
}
