/*
 * Lays out one row of an account balance history: the date at top left with an optional
 * order-number label and value under it, a reason at top right with a signed amount under it, and
 * a 1 dp gray line at the bottom. init gives each child a generated id and adds them in the order
 * the RelativeLayout rules need, because later views anchor to the ids of earlier ones. setData
 * fills the texts from an OnlineAccountItem and colours the reason and amount by whether the
 * change is zero or more.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OnlineAccountItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class AccountOrderItemTextView extends RelativeLayout {
    private ZalrirexTextView dateText;
    private ZalrirexTextView orderNumberTitle;
    private ZalrirexTextView orderNumberText;
    private ZalrirexTextView reasonText;
    private ZalrirexTextView amountText;

    public AccountOrderItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Full width, with the height following the content.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
        // The inner container carries the side margins from the dimens file and 15 dp top and
        // bottom, so the texts are inset while the bottom line spans the full width.
        RelativeLayout contentLayout = createContainer();
        this.addView(contentLayout);
        dateText = createDateText();
        contentLayout.addView(dateText);
        orderNumberTitle = createOrderNumberTitle(dateText.getId());
        contentLayout.addView(orderNumberTitle);
        // Placed below the date and to the right of the title, so the label and value read as one
        // line.
        orderNumberText = createOrderNumberText(dateText.getId(), orderNumberTitle.getId());
        contentLayout.addView(orderNumberText);
        reasonText = createReasonText(dateText.getId());
        contentLayout.addView(reasonText);
        // Right-aligned, below the reason and baseline-aligned with the order number, so the
        // amount's text lines up with the second line on the left.
        amountText = createAmountText(reasonText.getId(), orderNumberText.getId());
        contentLayout.addView(amountText);
        // Added to this view rather than to the container, so the line ignores the container's
        // margins and stays at the bottom edge.
        addView(createBottomLine());
    }

    private RelativeLayout createContainer(){
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(View.generateViewId());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int horizontalMargin =AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        layoutParams.setMargins(horizontalMargin,AppUtils.dpToPx(15),horizontalMargin,AppUtils.dpToPx(15));
        contentLayout.setLayoutParams(layoutParams);
        return contentLayout;
    }

    /**
     * Gets no id because no other view anchors to it.
     */
    private ZalrirexTextView createAmountText(int belowId, int baselineId) {
        ZalrirexTextView amountText = new ZalrirexTextView(getContext());
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        amountText.setTextColor(AppUtils.getColor(R.color.black));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(BELOW, belowId);
        layoutParams.addRule(ALIGN_BASELINE, baselineId);
        amountText.setLayoutParams(layoutParams);
        return amountText;
    }

    private ZalrirexTextView createDateText() {
        ZalrirexTextView dateText = new ZalrirexTextView(getContext());
        dateText.setId(View.generateViewId());
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        dateText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dateText.setLayoutParams(layoutParams);
        return dateText;
    }

    private RelativeLayout createBottomLine() {
        RelativeLayout bottomLine = new RelativeLayout(getContext());
        bottomLine.setId(View.generateViewId());
        bottomLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomLine.setLayoutParams(layoutParams);
        return bottomLine;
    }

    private ZalrirexTextView createOrderNumberText(int belowId, int rightOfId) {
        ZalrirexTextView orderNumberText = new ZalrirexTextView(getContext());
        orderNumberText.setId(View.generateViewId());
        orderNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        orderNumberText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, belowId);
        layoutParams.addRule(RIGHT_OF, rightOfId);
        // Leaves 10 dp after the title, with the same 12 dp top gap as the title.
        layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(12), 0, 0);
        orderNumberText.setLayoutParams(layoutParams);
        return orderNumberText;
    }

    private ZalrirexTextView createOrderNumberTitle(int belowId) {
        ZalrirexTextView orderNumberTitle = new ZalrirexTextView(getContext());
        orderNumberTitle.setId(View.generateViewId());
        orderNumberTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        orderNumberTitle.setTextColor(AppUtils.getColor(R.color.deep_gray));
        orderNumberTitle.setText(AppUtils.getString(R.string.order_number_title));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, belowId);
        layoutParams.setMargins(0, AppUtils.dpToPx(12), 0, 0);
        orderNumberTitle.setLayoutParams(layoutParams);
        return orderNumberTitle;
    }

    /**
     * Aligned to the top of the date, so the reason sits on the first line at the right edge.
     */
    private ZalrirexTextView createReasonText(int alignTopId) {
        ZalrirexTextView reasonText = new ZalrirexTextView(getContext());
        reasonText.setId(View.generateViewId());
        reasonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        reasonText.setTextColor(AppUtils.getColor(R.color.black));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(ALIGN_TOP, alignTopId);
        reasonText.setLayoutParams(layoutParams);
        return reasonText;
    }

    /**
     * Brown when the change is zero or more, light_black otherwise; any exception is ignored.
     */
    private void setBalanceAddColor(boolean canAdd){
        try{
            reasonText.setTextColor(canAdd ? AppUtils.getColor(R.color.latte_brown) : AppUtils.getColor(R.color.light_black));
            amountText.setTextColor(canAdd ? AppUtils.getColor(R.color.latte_brown) : AppUtils.getColor(R.color.light_black));
        }catch(Exception e){

        }
    }

    public void setData(OnlineAccountItem onlineAccountItem){
        // A null item, or a failure part way through, is caught, leaving whatever was set before
        // it changed and the rest as it was.
        try{
            // The order label and value are shown only for a non-empty order number.
            if(onlineAccountItem.orderNo!=null&&!onlineAccountItem.orderNo.isEmpty()){
                orderNumberTitle.setVisibility(VISIBLE);
                orderNumberText.setVisibility(VISIBLE);
                orderNumberText.setText(onlineAccountItem.orderNo);
            }else{
                // INVISIBLE rather than GONE keeps their space, so the amount's baseline anchor
                // and the row height stay the same.
                orderNumberTitle.setVisibility(INVISIBLE);
                orderNumberText.setVisibility(INVISIBLE);
            }
            dateText.setText(onlineAccountItem.createDate);
            reasonText.setText(onlineAccountItem.reason);
            // Zero and positive values get "+" in front of the formatter's output, for example
            // 1500; a negative such as -200 is passed as it is, so any minus sign comes from the
            // formatter.
            amountText.setText(onlineAccountItem.changeAmount>=0 ? "+" + AppUtils.formatNumberWithComma(onlineAccountItem.changeAmount) :
                    AppUtils.formatNumberWithComma(onlineAccountItem.changeAmount));
            // Uses the same zero-or-more test, so a zero change shows "+" and the credit colour.
            setBalanceAddColor(onlineAccountItem.changeAmount>=0 ? true : false);
        } catch (Exception e) {

        }
    }
}
