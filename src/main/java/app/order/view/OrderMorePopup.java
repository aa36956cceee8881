/*
 * Shows a small popup menu for one order with up to four stacked entries: message, comment,
 * invoice and logistics. The constructor inflates the popup layout and builds every entry hidden
 * inside its own container, each container stacked BELOW the previous one, so the build order is
 * fixed. bind reads the order's flags and shows or hides each entry in a fixed sequence. It also
 * keeps visibleItemCount, which controls whether an entry gets a divider above it and sets the
 * popup height. Each set*ClickListener attaches one listener to both an entry's container and its
 * text.
 */
package app.order.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.UserOrderItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class OrderMorePopup extends PopupWindow
{
    private Context context;
    private RelativeLayout popupRoot;
    private RelativeLayout.LayoutParams itemParams;
    private RelativeLayout messageContainer;
    private RelativeLayout commentContainer;
    private RelativeLayout commentDivider;
    private RelativeLayout logisticsContainer;
    private RelativeLayout logisticsDivider;
    private RelativeLayout invoiceContainer;
    private RelativeLayout invoiceDivider;
    private ZalrirexTextView messageText;
    private ZalrirexTextView commentText;
    private ZalrirexTextView logisticsText;
    private ZalrirexTextView invoiceText;
    /**
     * Sizes in dp: popupWidth is the window width, itemHeight the height budget per shown entry in
     * bind, and itemWidth the width of each text and divider.
     */
    private int popupWidth = 90;
    private int itemHeight = 36;
    private int itemWidth = 68;
    /**
     * Used both as the bottom margin under each divider and as the bottom padding under each shown
     * text above a later entry.
     */
    private int bottomMargin = 10;
    /**
     * A dimension resource id, resolved to a size with getDimenPx for every entry's text.
     */
    private int textSizeRes = R.dimen.font_large;
    /**
     * Count of entries shown by the current bind; reset at the start of bind and incremented by
     * each show method whose flag is true.
     */
    public int visibleItemCount = 0;

    public OrderMorePopup(Context context)
    {
        super(context);
        this.context = context;
        setTouchable(true);
        // Touches inside the popup are handled, but it takes no focus and does not react to
        // outside touches.
        setOutsideTouchable(false);
        setFocusable(false);
        setWidth(AppUtils.dpToPx(popupWidth));
        // Initial height fits a single entry (5dp plus itemHeight) until bind resizes it.
        setHeight(AppUtils.dpToPx(5) + AppUtils.dpToPx(itemHeight));
        // Transparent window background; the visible bubble comes from the background drawable set
        // on the inflated view.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The context is cast to Activity to get its inflater, so a non-Activity context throws
        // ClassCastException here.
        LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        View popupView = inflater.inflate(R.layout.layout_popup_window_order_more, null);
        popupView.setBackgroundResource(R.drawable.ic_order_more_view);
        popupRoot = popupView.findViewById(R.id.pop_window_order_more_relative_layout);
        popupRoot.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Order is required: each container must exist before its divider and text, and each
        // container's BELOW rule reads the previous container's id, so message, comment, invoice
        // and logistics are built in that order.
        initMessageContainer();
        initMessageText();
        initCommentContainer();
        initCommentDivider();
        initCommentText();
        initInvoiceContainer();
        initInvoiceDivider();
        initInvoiceText();
        initLogisticsContainer();
        initLogisticsDivider();
        initLogisticsText();
        setContentView(popupView);
    }

    private void initCommentDivider()
    {
        commentDivider = new RelativeLayout(context);
        commentDivider.setId(View.generateViewId());
        commentDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        commentDivider.setVisibility(View.GONE);
        itemParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(itemWidth), AppUtils.dpToPx(1));
        // The bottom margin keeps the divider 10dp above the entry text placed below it.
        itemParams.setMargins(0, 0, 0, AppUtils.dpToPx(bottomMargin));
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        commentDivider.setLayoutParams(itemParams);
        commentContainer.addView(commentDivider);
    }

    private void initCommentContainer()
    {
        commentContainer = new RelativeLayout(context);
        commentContainer.setId(View.generateViewId());
        itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stacks the comment entry directly under the message entry.
        itemParams.addRule(RelativeLayout.BELOW, messageContainer.getId());
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        commentContainer.setLayoutParams(itemParams);
        popupRoot.addView(commentContainer);
    }

    private void setCommentText(boolean completeComment)
    {
        // completeComment selects comment_review; otherwise post_comment.
        int resId = completeComment ? R.string.comment_review : R.string.post_comment;
        commentText.setText(resId);
    }

    private void initCommentText()
    {
        commentText = new ZalrirexTextView(context);
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes));
        commentText.setTextColor(AppUtils.getColor(R.color.black));
        commentText.setGravity(Gravity.CENTER_HORIZONTAL);
        commentText.setIncludeFontPadding(false);
        commentText.setVisibility(View.GONE);
        itemParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(itemWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text is placed below the divider, so a hidden (GONE) divider lets the text move up
        // to the container's top.
        itemParams.addRule(RelativeLayout.BELOW, commentDivider.getId());
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        commentText.setLayoutParams(itemParams);
        commentContainer.addView(commentText);
    }

    private void showComment(boolean visible)
    {
        if (visible)
        {
            // Pads the message text so there is space between it and this entry's divider.
            messageText.setPadding(0, 0, 0, AppUtils.dpToPx(bottomMargin));
            // A divider appears only if an entry above is already shown; e.g. with the message
            // hidden, the comment is first and gets no divider.
            commentDivider.setVisibility(visibleItemCount != 0 ? View.VISIBLE : View.GONE);
            commentText.setVisibility(View.VISIBLE);
            visibleItemCount++;
        }
        else
        {
            // The container stays VISIBLE; with both children GONE it takes no visible space.
            commentDivider.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
        }
    }

    private void initInvoiceDivider()
    {
        invoiceDivider = new RelativeLayout(context);
        invoiceDivider.setId(View.generateViewId());
        invoiceDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        invoiceDivider.setVisibility(View.GONE);
        itemParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(itemWidth), AppUtils.dpToPx(1));
        itemParams.setMargins(0, 0, 0, AppUtils.dpToPx(bottomMargin));
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        invoiceDivider.setLayoutParams(itemParams);
        invoiceContainer.addView(invoiceDivider);
    }

    private void initInvoiceContainer()
    {
        invoiceContainer = new RelativeLayout(context);
        invoiceContainer.setId(View.generateViewId());
        itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.BELOW, commentContainer.getId());
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        invoiceContainer.setLayoutParams(itemParams);
        popupRoot.addView(invoiceContainer);
    }

    private void setInvoiceText(boolean discountable)
    {
        // canDownloadDiscount selects download_discount; otherwise download_invoice.
        int resId = discountable ? R.string.download_discount : R.string.download_invoice ;
        invoiceText.setText(resId);
    }

    private void initInvoiceText()
    {
        invoiceText = new ZalrirexTextView(context);
        invoiceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes));
        invoiceText.setTextColor(AppUtils.getColor(R.color.black));
        invoiceText.setGravity(Gravity.CENTER_HORIZONTAL);
        invoiceText.setIncludeFontPadding(false);
        invoiceText.setVisibility(View.GONE);
        itemParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(itemWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.BELOW, invoiceDivider.getId());
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        invoiceText.setLayoutParams(itemParams);
        invoiceContainer.addView(invoiceText);
    }

    private void showInvoice(boolean visible)
    {
        if (visible)
        {
            // Pads both earlier texts, visible or not, so whichever of them is shown has space
            // above this entry's divider.
            messageText.setPadding(0, 0, 0, AppUtils.dpToPx(bottomMargin));
            commentText.setPadding(0, 0, 0, AppUtils.dpToPx(bottomMargin));
            invoiceDivider.setVisibility(visibleItemCount != 0 ? View.VISIBLE : View.GONE);
            // This entry's hidden branch hides the container itself, so the visible branch must
            // restore it.
            invoiceContainer.setVisibility(View.VISIBLE);
            invoiceText.setVisibility(View.VISIBLE);
            visibleItemCount++;
        }
        else
        {
            // The divider is left alone here; it is hidden along with its container.
            invoiceContainer.setVisibility(View.GONE);
            invoiceText.setVisibility(View.GONE);
        }
    }

    private void initLogisticsDivider()
    {
        logisticsDivider = new RelativeLayout(context);
        logisticsDivider.setId(View.generateViewId());
        logisticsDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        logisticsDivider.setVisibility(View.GONE);
        itemParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(itemWidth), AppUtils.dpToPx(1));
        itemParams.setMargins(0, 0, 0, AppUtils.dpToPx(bottomMargin));
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logisticsDivider.setLayoutParams(itemParams);
        logisticsContainer.addView(logisticsDivider);
    }

    private void initLogisticsContainer()
    {
        logisticsContainer = new RelativeLayout(context);
        logisticsContainer.setId(View.generateViewId());
        itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.BELOW, invoiceContainer.getId());
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logisticsContainer.setLayoutParams(itemParams);
        popupRoot.addView(logisticsContainer);
    }

    private void initLogisticsText()
    {
        logisticsText = new ZalrirexTextView(context);
        logisticsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes));
        logisticsText.setTextColor(AppUtils.getColor(R.color.black));
        logisticsText.setText(AppUtils.getString(R.string.logistics_detail));
        logisticsText.setGravity(Gravity.CENTER_HORIZONTAL);
        logisticsText.setIncludeFontPadding(false);
        logisticsText.setVisibility(View.GONE);
        itemParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(itemWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.BELOW, logisticsDivider.getId());
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logisticsText.setLayoutParams(itemParams);
        logisticsContainer.addView(logisticsText);
    }

    private void showLogistics(boolean visible)
    {
        if (visible)
        {
            // Pads all three earlier texts for the same spacing reason as the other show methods.
            messageText.setPadding(0, 0, 0, AppUtils.dpToPx(bottomMargin));
            commentText.setPadding(0, 0, 0, AppUtils.dpToPx(bottomMargin));
            invoiceText.setPadding(0, 0, 0, AppUtils.dpToPx(bottomMargin));
            // Same first-entry rule: no divider unless at least one earlier entry is shown.
            logisticsDivider.setVisibility(visibleItemCount != 0 ? View.VISIBLE : View.GONE);
            logisticsText.setVisibility(View.VISIBLE);
            visibleItemCount++;
        }
        else
        {
            logisticsDivider.setVisibility(View.GONE);
            logisticsText.setVisibility(View.GONE);
        }
    }

    private void initMessageContainer()
    {
        messageContainer = new RelativeLayout(context);
        messageContainer.setId(View.generateViewId());
        itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageContainer.setLayoutParams(itemParams);
        popupRoot.addView(messageContainer);
    }

    private void initMessageText()
    {
        messageText = new ZalrirexTextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes));
        messageText.setTextColor(AppUtils.getColor(R.color.black));
        messageText.setText(AppUtils.getString(R.string.message));
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setIncludeFontPadding(false);
        messageText.setVisibility(View.GONE);
        itemParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(itemWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageText.setLayoutParams(itemParams);
        messageContainer.addView(messageText);
    }

    private void showMessage(boolean visible)
    {
        if (visible)
        {
            // The message is always the first entry, so it has no divider; this 2dp top padding is
            // replaced by later show calls, which set the message padding to top 0, bottom 10dp.
            messageText.setPadding(0, AppUtils.dpToPx(2), 0, 0);
            messageText.setVisibility(View.VISIBLE);
            visibleItemCount++;
        }
        else
            messageText.setVisibility(View.GONE);
    }

    public void setCommentClickListener(View.OnClickListener clickListener)
    {
        // Both the container and the text get the listener, so taps on either reach the same
        // handler.
        commentContainer.setOnClickListener(clickListener);
        commentText.setOnClickListener(clickListener);
    }

    public void bind(UserOrderItem order)
    {
        try
        {
            // Reset so the count and the divider decisions reflect only this order; the show calls
            // below must keep their top-to-bottom order because each reads the count left by the
            // ones before it.
            visibleItemCount = 0;
            boolean canShowMessage = order.canShowMessage();
            boolean canRateOrReturn = order.canRateOrReturn();
            boolean canDownloadInv = order.hasDownloadable();
            boolean canTrackReturn = order.canTrackReturn();

            // Texts are set before visibility, so an entry shows the right wording the moment it
            // appears.
            setCommentText(order.completeComment);
            setInvoiceText(order.canDownloadDiscount);
            showMessage(canShowMessage);
            showComment(canRateOrReturn);
            showInvoice(canDownloadInv);
            showLogistics(canTrackReturn);
            // popup height grows with the number of visible entries
            int visibleItemHeight = AppUtils.dpToPx(14) + AppUtils.dpToPx(itemHeight * visibleItemCount);
            this.setHeight(visibleItemHeight);
        }
        catch (Exception e)
        {}
    }

    public void setInvoiceClickListener(View.OnClickListener clickListener)
    {
        invoiceContainer.setOnClickListener(clickListener);
        invoiceText.setOnClickListener(clickListener);
    }

    public void setLogisticsClickListener(View.OnClickListener clickListener)
    {
        logisticsContainer.setOnClickListener(clickListener);
        logisticsText.setOnClickListener(clickListener);
    }

    public void setMessageClickListener(View.OnClickListener clickListener)
    {
        messageContainer.setOnClickListener(clickListener);
        messageText.setOnClickListener(clickListener);
    }
}
