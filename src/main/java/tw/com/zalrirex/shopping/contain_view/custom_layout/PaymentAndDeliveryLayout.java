/*
 * Runs the payment-and-delivery checkout step: a tips banner at the top, a next-step bar at the
 * bottom, and a scroll area between them holding the payment method list and a cart summary.
 * refresh() prices each logistics option, picks a default payment type and calls
 * updateShippingFee, which recomputes the total and animates the tips banner open or closed.
 * setNextStepListener must be called before the bar reacts. On a tap, the handler checks that a
 * type is chosen and within its volume, weight and money limits, then loads consignees and routes
 * by payment type.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import callback.ApiCallback;
import app.api.consignee.ConsigneeListTask;
import config.DisplayConfig;
import app.dialog.PayRemindDialog;
import app.navigation.Navigator;
import app.order.view.CartSummaryView;
import app.order.view.TipsView;
import app.ui.view.NoOverscrollScrollView;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsInfo;
import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.PaymentMethodView;
import tw.com.zalrirex.shopping.enum_package.ConsigneeScope;
import tw.com.zalrirex.shopping.enum_package.PaymentType;

/**
 * Checkout step for choosing payment and delivery. Fees, totals and limits are read from and
 * written back to DisplayConfig.cart.
 */
public class PaymentAndDeliveryLayout extends RelativeLayout {
    private NoOverscrollScrollView scrollContainer;
    private NextStepBarView checkoutBar;
    private RelativeLayout paymentSection;
    private PaymentMethodView paymentMethodView;
    private CartSummaryView summaryView;
    private TipsView tipsView;
    /**
     * Full banner height in pixels. It stays 0 until the first close animation records tipsView's
     * height, and the open animation scales up to this value.
     */
    private int remindHeight = 0;

    public PaymentAndDeliveryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Dialog for the money-limit case; message is the description from getMaxMoneyDesc.
     */
    private void showPayTypeMessage(PaymentType payType,String message){
        PayRemindDialog dialog = new PayRemindDialog(getContext(), R.style.FullHeightDialog);
        dialog.showCollectionLimit(payType,message);
        dialog.showCentered(getContext());
    }

    /**
     * Dialog for the volume or weight limit case.
     */
    private void showPayTypeDialog(PaymentType payType){
        PayRemindDialog dialog = new PayRemindDialog(getContext(), R.style.FullHeightDialog);
        dialog.showCubicFeetContent(payType);
        dialog.showCentered(getContext());
    }
    private class NextStepClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            try {
               // Volume and weight are checked before money, so a cart over both kinds of limit
               // only gets the cubic-feet dialog; consignees are fetched only when no limit is
               // exceeded.
               if(paymentMethodView.getPayTypeWithEnabled() == PaymentType.尚未選擇){
                    ToastHelper.show(AppUtils.getString(R.string.please_choose_pay_type));
                }else{
                    if(exceedsMaxVolume(DisplayConfig.cart,paymentMethodView.getPayType()) || exceedsMaxWeight(DisplayConfig.cart,paymentMethodView.getPayType())){
                        showPayTypeDialog(paymentMethodView.getPayType());
                    }else if(exceedsMaxMoney(DisplayConfig.cart,paymentMethodView.getPayType())){
                        String desc = getMaxMoneyDesc(DisplayConfig.cart,paymentMethodView.getPayType());
                        showPayTypeMessage(paymentMethodView.getPayType(),desc);
                    }else{
                        // Asynchronous: navigation happens later in onConsigneesLoaded, and a
                        // failed request only shows a system-error toast.
                        new ConsigneeListTask().getConsigneesByType(ConsigneeScope.ALL,new ApiCallback<MemberConsignees>() {
                            @Override
                            public void onFailure(String errMessage) {
                                ToastHelper.show(AppUtils.getString(R.string.system_error));
                            }
                            @Override
                            public void onSuccess(MemberConsignees result) {
                                onConsigneesLoaded(result);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception, such as one from a null DisplayConfig.cart, is logged and
                // reported with a generic toast instead of being propagated.
                Log.e("PaymentAndDeliveryLayout", "next step failed", e);
                ToastHelper.show(AppUtils.getString(R.string.system_error));
            }
        }
    }

    private void onConsigneesLoaded(MemberConsignees result) {
        // A null result ends the flow without navigation or message.
        if (result != null) {
            routeByPayType(result);
        }
    }

    /**
     * Order matters: the tips view and checkout bar need ids before the scroll container anchors
     * BELOW and ABOVE them, the payment section must exist inside the scroll container before
     * children are added, and the summary is anchored below the payment method view.
     */
    private void initViews() {
        addRemindView();
        addCheckoutBar();
        addScrollContainer();
        addPaymentSection();
        addPaymentMethodView();
        addShipmentView();
    }

    private void  routeByPayType(MemberConsignees result) {
        // The chosen type is written to DisplayConfig.paymentType before routing, and the switch
        // reads it back from there.
        DisplayConfig.paymentType = paymentMethodView.getPayType();
        switch (DisplayConfig.paymentType) {
            // Store-pickup types go to order confirmation only when the matching store list
            // (cvsStore here, sevenStores for SEVEN) has entries; otherwise the address editor
            // opens with the flag true.
            case CVS:
                if (result != null && result.cvsStore != null && result.cvsStore.size() > 0) {
                    new Navigator().openOrderConfirm(getContext(), result);
                } else {
                    new Navigator().openEditAddressFlag(getContext(), true);
                }
                break;
            case SEVEN:
                if (result!= null && result.sevenStores != null && result.sevenStores.size() > 0) {
                    new Navigator().openOrderConfirm(getContext(), result);
                } else {
                    new Navigator().openEditAddressFlag(getContext(), true);
                }
                break;
            case LINEPay:
            case CREDIT:
            // These types need a consignee marked Default: a list with a default goes to order
            // confirmation, a list without one opens address management with false, and an empty
            // or missing list opens the address editor. Payment types not listed in this switch
            // cause no navigation.
            case COD: {
                boolean hasData = result != null && result.consignees != null && result.consignees.size() > 0;
                boolean hasDefault = false;
                if (hasData) {
                    for (int i = 0; i < result.consignees.size(); i++) {
                        if (result.consignees.get(i).Default) {
                            hasDefault = true;
                            break;
                        }
                    }
                }
                if (hasData) {
                    if(hasDefault) {
                        new Navigator().openOrderConfirm(getContext(), result);
                    }else{
                        new Navigator().openAddressManagement(getContext(), false);
                    }
                }
                else {
                    new Navigator().openEditAddressFlag(getContext(), true);
                }
            }
        }
    }
    
    /**
     * A limit counts only when above 0, so 0 means no limit. Example: maximunCUFT 5.0 with
     * getTotalCuft() 6.2 gives true, and maximunCUFT 0.0 gives false for any volume. Each entry of
     * the matching type is checked, the first one exceeded returns true, and no matching entry
     * gives false.
     */
    private boolean exceedsMaxVolume(ShoppingCartListItem cart,PaymentType type){
        for(int i=0; i<cart.logisticsInfo.size(); i++){
            if(cart.logisticsInfo.get(i).type == type){
                if(cart.logisticsInfo.get(i).maximunCUFT > 0.0 && cart.getTotalCuft() > cart.logisticsInfo.get(i).maximunCUFT){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same pattern as exceedsMaxVolume, comparing cart.getShortfall() with maximumMoney; a
     * maximumMoney of 0 or less disables the check.
     */
    private boolean exceedsMaxMoney(ShoppingCartListItem cart,PaymentType type){
        for(int i=0; i<cart.logisticsInfo.size(); i++){
            if(cart.logisticsInfo.get(i).type == type){
                if(cart.logisticsInfo.get(i).maximumMoney > 0 && cart.getShortfall() > cart.logisticsInfo.get(i).maximumMoney){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the description of the first entry whose type matches, whether or not its limit is
     * exceeded, and an empty string when none matches.
     */
    public String getMaxMoneyDesc(ShoppingCartListItem cart,PaymentType type){
        for(int i=0; i<cart.logisticsInfo.size(); i++){
            if(cart.logisticsInfo.get(i).type == type){
                return cart.logisticsInfo.get(i).maxMoneyDesc;
            }
        }
        return "";
    }
    /**
     * Same pattern for weight: only a positive maximunWeight is enforced against getTotalWeight().
     */
    private boolean exceedsMaxWeight(ShoppingCartListItem cart,PaymentType type){
        for(int i=0; i<cart.logisticsInfo.size(); i++){
            if(cart.logisticsInfo.get(i).type == type){
                if(cart.logisticsInfo.get(i).maximunWeight > 0.0 && cart.getTotalWeight() > cart.logisticsInfo.get(i).maximunWeight){
                    return true;
                }
            }
        }
        return false;
    }

    private void addShipmentView() {
        // Initial height is 135dp; refresh replaces these params and uses 165dp when the cart has
        // a discount.
        LayoutParams summaryParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(135));
        summaryParams.addRule(RelativeLayout.BELOW,paymentMethodView.getId());
        summaryView = new CartSummaryView(getContext());
        summaryView.setId(View.generateViewId());
        summaryView.setLayoutParams(summaryParams);
        paymentSection.addView(summaryView);
    }

    private void addRemindView() {
        LayoutParams tipsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsView = new TipsView(getContext());
        // Starts hidden; updateShippingFee opens it with an animation when the matching logistics
        // option has a remindByNotTaken message.
        tipsView.setVisibility(GONE);
        tipsView.setId(View.generateViewId());
        tipsView.setLayoutParams(tipsParams);
        addView(tipsView);
    }


    private void addPaymentMethodView() {
        LayoutParams methodParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        paymentMethodView = new PaymentMethodView(getContext());
        paymentMethodView.setId(View.generateViewId());
        paymentMethodView.setLayoutParams(methodParams);
        paymentSection.addView(paymentMethodView);
    }
    private void addPaymentSection() {
        LayoutParams paymentSectionParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        paymentSection = new RelativeLayout(getContext());
        paymentSection.setLayoutParams(paymentSectionParams);
        scrollContainer.addView(paymentSection);
    }

    private void addScrollContainer() {
        LayoutParams scrollParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the space between the tips view and the checkout bar, so both must already have
        // ids.
        scrollParams.addRule(RelativeLayout.BELOW, tipsView.getId());
        scrollParams.addRule(RelativeLayout.ABOVE,checkoutBar.getId());
        scrollContainer = new NoOverscrollScrollView(getContext());
        scrollContainer.setLayoutParams(scrollParams);
        addView(scrollContainer);
    }

    private void addCheckoutBar(){
        checkoutBar = new NextStepBarView(getContext());
        checkoutBar.setId(View.generateViewId());
        LayoutParams checkoutBarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.tab_bar_height));
        checkoutBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        checkoutBar.setLayoutParams(checkoutBarParams);
        addView(checkoutBar);
    }

    /**
     * initViews does not attach this listener, so the next-step bar stays inert until this is
     * called.
     */
    public void setNextStepListener(){
        try {
            checkoutBar.setNextStepOnClickListener(new NextStepClickListener());
        }catch (Exception e){}
    }

    public void refresh(){
        try {
            // Does nothing before initViews has created the summary; any exception below is logged
            // and stops the rest of the refresh.
            if(summaryView != null){
                ShoppingCartListItem cart = DisplayConfig.cart;
                summaryView.bindTotalIncludingShipping(cart);
                checkoutBar.setPrice("" + cart.getShortfall());
                // Uses 135dp when getDiscountAmount() is 0 and 165dp otherwise, keeping the
                // summary anchored below the payment method view.
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(cart.getDiscountAmount() == 0 ? 135 : 165 ));
                params.addRule(RelativeLayout.BELOW,paymentMethodView.getId());
                summaryView.setLayoutParams(params);
                for(int i=0; i<cart.logisticsInfo.size(); i++){
                    // Mutates the shared cart: when canUseFamily is set, each CVS entry is flagged
                    // isFamilyOnly before its price is shown.
                    if(cart.canUseFamily && cart.logisticsInfo.get(i).type == PaymentType.CVS){
                        cart.logisticsInfo.get(i).isFamilyOnly = true;
                    }
                    // Per-option fee: a subtotal of 1000 with threshold 1000 shows
                    // specialShippingFee, while 990 shows originShippingFee.
                    if(cart.subTotal >= cart.logisticsInfo.get(i).specialShippingThreshold){
                        paymentMethodView.setDataWithPrice(cart.logisticsInfo.get(i),cart.logisticsInfo.get(i).specialShippingFee,cart);
                    }else{
                        paymentMethodView.setDataWithPrice(cart.logisticsInfo.get(i),cart.logisticsInfo.get(i).originShippingFee,cart);
                    }
                }
                updateLogisticsMessages();
                // The stored pay type is reused only when it is non-null, not 尚未選擇 and available
                // in the view; otherwise the first visible option becomes the default.
                PaymentType selectablePayType = AppUtils.getPayType();
                if(selectablePayType == null || selectablePayType == PaymentType.尚未選擇 || !paymentMethodView.isTypeAvailable(selectablePayType)){
                    selectablePayType = paymentMethodView.getFirstVisibility();
                }
                paymentMethodView.setDefaultSelect(selectablePayType);
                // Recomputes the shipping fee, total and tips banner for the chosen default before
                // the limit warnings below.
                updateShippingFee(DisplayConfig.cart,selectablePayType);
                // Uses the same limit order as the next-step handler, so a cart already over a
                // limit for the default type gets the dialog as soon as the screen refreshes.
                if(exceedsMaxVolume(cart,paymentMethodView.getPayType()) || exceedsMaxWeight(cart,paymentMethodView.getPayType())){
                    showPayTypeDialog(paymentMethodView.getPayType());
                }else if(exceedsMaxMoney(cart,paymentMethodView.getPayType())){
                    String desc = getMaxMoneyDesc(cart,paymentMethodView.getPayType());
                    showPayTypeMessage(paymentMethodView.getPayType(),desc);
                }
            }
        }catch (Exception e){
            Log.e("PaymentAndDeliveryLayout", "refresh failed", e);
        }
    }

    /**
     * For every logistics option, passes code 2 when its money limit is exceeded and code 1 when
     * its volume or weight limit is; an option over both gets both calls, with code 1 last. It
     * runs again after each tips animation, because the animation clears the click listeners.
     */
    private void  updateLogisticsMessages(){
        try {
            ShoppingCartListItem cart = DisplayConfig.cart;
            if(cart != null){
                for(int i = 0; i<cart.logisticsInfo.size(); i++){
                    LogisticsInfo info = cart.logisticsInfo.get(i);
                    if(exceedsMaxMoney(cart,info.type)){
                        if(paymentMethodView != null){
                            paymentMethodView.setClickListenersWithInfo(info, 2);
                        }
                    }
                    if(exceedsMaxVolume(cart,info.type)
                            || exceedsMaxWeight(cart,info.type)) {
                        if(paymentMethodView != null){
                            paymentMethodView.setClickListenersWithInfo(info, 1);
                        }
                    }
                }
            }

        }catch(Exception e){}

    }

    /**
     * Handles each entry whose type value equals payType's: it sets cart.shippingFeeCalculation
     * and cart.totalPrice and writes the cart back to DisplayConfig. Example: subTotal 800,
     * threshold 1000 and originShippingFee 60 give totalPrice 860, while subTotal 1200 with
     * specialShippingFee 0 gives 1200. Exceptions, including those from a null cart or payType,
     * are swallowed.
     */
    public void updateShippingFee(ShoppingCartListItem cart,PaymentType payType){
        try {
            for(int i=0; i<cart.logisticsInfo.size(); i++){
                LogisticsInfo info = cart.logisticsInfo.get(i);
                if(info.type.getValue() == payType.getValue()){

                    int subTotal = cart.subTotal;
                    int threshold = info.specialShippingThreshold;
                    if(subTotal >= threshold){
                        cart.shippingFeeCalculation = info.specialShippingFee;
                    }else{
                        cart.shippingFeeCalculation = info.originShippingFee;
                    }

                    cart.totalPrice = subTotal + cart.shippingFeeCalculation;

                    DisplayConfig.cart = cart;
                    summaryView.bindCalculatedTotals(cart,threshold);

                    checkoutBar.setPrice("" + cart.getShortfall());

                    // The shipment cost line shows only when the option allows free freight and
                    // the view reports the type as selectable.
                    boolean appearImmediately = info.canUseFreeFreight && paymentMethodView.isTypeSelectable(payType);
                    summaryView.setShipmentCostVisibility(appearImmediately);

                    String remindMessage = info.remindByNotTaken;

                    if(remindMessage != null && remindMessage.equals("") == false){
                        final String tipsText = info.remindByNotTaken;
                        // An already visible banner just swaps its text. A hidden one is opened
                        // from height 0 and gets its text only when the animation ends.
                        if(tipsView.getVisibility() == VISIBLE){
                            tipsView.setTipsText(tipsText);
                        }else{
                            tipsView.setTipsText("");
                            tipsView.getLayoutParams().height = 0; //open
                            tipsView.setVisibility(VISIBLE);
                            Animation a = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    // Height grows linearly to remindHeight, then switches to
                                    // WRAP_CONTENT on the last frame. With remindHeight 120 it is
                                    // 60px at the halfway point; while remindHeight is still 0 the
                                    // banner stays collapsed until that last frame.
                                    tipsView.getLayoutParams().height = interpolatedTime == 1
                                            ? LayoutParams.WRAP_CONTENT
                                            : (int)(remindHeight * interpolatedTime);
                                    tipsView.requestLayout();
                                }
                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };
                            a.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Payment option clicks are disabled for the 168ms animation.
                                    // When it ends they are restored and the limit-specific
                                    // listeners are reapplied.
                                    paymentMethodView.clearClickListeners();
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    tipsView.setTipsText(tipsText);
                                    tipsView.clearAnimation();
                                    paymentMethodView.setClickListeners();
                                    updateLogisticsMessages();
                                    tipsView.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {}
                            });
                            a.setDuration(168);
                            tipsView.startAnimation(a);
                        }
                    }else{
                        if (tipsView.getVisibility() != GONE) {
                            // The height is captured once, on the first close, and reused by all
                            // later open and close animations.
                            if(remindHeight == 0){
                                remindHeight = tipsView.getHeight();
                            }
                            // close
                            Animation a = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    // Shrinks from remindHeight toward 0, for example from 120 to
                                    // 60 at halfway; the final frame hides the view with GONE
                                    // instead of setting a height.
                                    if (interpolatedTime == 1) {
                                        tipsView.setVisibility(View.GONE);
                                    } else {
                                        tipsView.getLayoutParams().height = remindHeight - (int) (remindHeight * interpolatedTime);
                                        tipsView.requestLayout();
                                    }
                                }
                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };
                            a.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Text is cleared as closing starts, and clicks stay blocked
                                    // until the animation ends, as with opening.
                                    tipsView.setTipsText("");
                                    paymentMethodView.clearClickListeners();
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    tipsView.clearAnimation();
                                    paymentMethodView.setClickListeners();
                                    updateLogisticsMessages();
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {}
                            });
                            a.setDuration(168);
                            tipsView.startAnimation(a);
                        }
                    }
                }
            }
        }catch(Exception e){}

    }
}
