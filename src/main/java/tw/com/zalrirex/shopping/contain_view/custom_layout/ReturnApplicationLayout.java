/*
 * Builds a return-application screen in code: a scroll view whose content stacks a reminder text,
 * a ReturnInfoView and a centered container holding a check button. Each view is anchored BELOW
 * the one built before it, so initViews must keep its order. setData binds a
 * CreateReturnOrderResult by its ReturnType. Only 退貨便寄回 shows the reminder, 自行寄回 shows the order
 * number and company address, and other types show the return number. Callers attach the button's
 * action through setCheckTextOnClickListener.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.order.view.ReturnInfoView;

import app.ui.view.NoOverscrollScrollView;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrderResult;
import tw.com.zalrirex.shopping.enum_package.ReturnType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class ReturnApplicationLayout extends RelativeLayout {
    private NoOverscrollScrollView scrollView;
    private RelativeLayout contentLayout, buttonContainer;
    private ReturnInfoView returnInfoView;
    private RelativeLayout.LayoutParams layoutParams;
    private ZalrirexTextView remindText, checkButton;

    public ReturnApplicationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        setupBackground();
        addScrollView();
        addRemindText();
        addReturnInfo();
        addButtonContainer();
        addCheckButton();
    }

    private void addCheckButton(){
        checkButton = new ZalrirexTextView(getContext());
        checkButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        checkButton.setId(View.generateViewId());
        checkButton.setTextColor(AppUtils.getColor(R.color.dark_black));
        checkButton.setText(AppUtils.getString(R.string.check_return_detail));
        checkButton.setBackgroundResource(R.drawable.design_radius_silver_line);
        checkButton.setGravity(Gravity.CENTER);
        // A fixed 144×40dp button, vertically centered in its wrap-content container.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(144),AppUtils.dpToPx(40));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkButton.setLayoutParams(layoutParams);
        buttonContainer.addView(checkButton);
    }

    private void addButtonContainer(){
        buttonContainer = new RelativeLayout(getContext());
        buttonContainer.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 40dp top margin separates the button from the info view. The BELOW rule reads
        // returnInfoView's id, so addReturnInfo must run first.
        layoutParams.setMargins(0,AppUtils.dpToPx(40),0,AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.BELOW, returnInfoView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonContainer.setLayoutParams(layoutParams);
        contentLayout.addView(buttonContainer);
    }

    private void setupBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addReturnInfo(){
        returnInfoView = new ReturnInfoView(getContext());
        // The id is the anchor for buttonContainer's BELOW rule.
        returnInfoView.setId(View.generateViewId());
        layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, remindText.getId());
        returnInfoView.setLayoutParams(layoutParams);
        contentLayout.addView(returnInfoView);
    }

    private void addScrollView(){
        scrollView = new NoOverscrollScrollView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(layoutParams);
        addView(scrollView);

        contentLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        // All content goes into contentLayout, whose wrap-content height lets the scroll view
        // scroll when the content is taller than the screen.
        scrollView.addView(contentLayout);
    }

    private void addRemindText(){
        remindText = new ZalrirexTextView(getContext());
        // The id is the anchor for returnInfoView's BELOW rule.
        remindText.setId(View.generateViewId());
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        remindText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // No extra spacing is added; the line height is multiplied by 1.2.
        remindText.setLineSpacing(0, 1.2f);
        remindText.setGravity(Gravity.CENTER_HORIZONTAL);
        remindText.setPadding(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        remindText.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remindText.setLayoutParams(layoutParams);
        contentLayout.addView(remindText);
    }

    public void setCheckTextOnClickListener(OnClickListener listener){
        // checkButton is created in the constructor, so this can be called any time after
        // construction.
        checkButton.setOnClickListener(listener);
    }

    public void setData(CreateReturnOrderResult createReturnOrderResult) {
        try {
            ReturnType returnType = ReturnType.getEnum(createReturnOrderResult.returnType);
            if (returnType == ReturnType.退貨便寄回) {
                remindText.setText(AppUtils.getString(R.string.return_service_remind));
            } else {
                // GONE removes the reminder from layout entirely, not just from view.
                remindText.setVisibility(GONE);
            }

            // For 自行寄回, the order number is shown. For every other type, including 退貨便寄回, the
            // return number is shown.
            String noInfo = returnType == ReturnType.自行寄回 ? createReturnOrderResult.orderNo : createReturnOrderResult.returnNo;
            returnInfoView.bind(createReturnOrderResult.returnDisplayTitle, noInfo, createReturnOrderResult.returnTip, createReturnOrderResult.returnTypeIcons, createReturnOrderResult.returnStepIcons);

            if (returnType == ReturnType.自行寄回){
                // Company address and recipient are set only for 自行寄回, the type that shows the
                // order number.
                returnInfoView.setReturnInfo(createReturnOrderResult.companyAddr, createReturnOrderResult.companyRecipient);
            }
        } catch (Exception ignore){}
    }
}
