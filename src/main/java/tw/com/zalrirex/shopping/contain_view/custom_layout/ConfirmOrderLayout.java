/*
 * Builds and drives an order confirmation screen: a scrolling column of consignee, price summary,
 * credit card and invoice views sits above a fixed checkout bar, and all of them are fed from the
 * shared DisplayConfig.cart and DisplayConfig.paymentType. The host calls setConsigneeData for
 * home delivery or setStoreConsigneeData for store pickup; these fill the consignee view and
 * attach the checkout bar's click handler. For home delivery a click validates the phone and card
 * input, looks up the postcode through PostalCodeCallback and comes back through messageHandler to
 * build the CreateOrder; store pickup builds it at once. submitOrder sends the order with
 * CreateOrderTask and, on success, prunes the stored mini products and passes the returned order
 * to launchPayment, which opens an external activity, a card web view or the payment page.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import callback.ApiCallback;

import app.order.view.AddressView;
import app.order.view.PriceSummaryView;

import config.DisplayConfig;
import state.ScreenInfo;

import app.dialog.FreePayDialog;
import app.dialog.LoadingDialog;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import order.CreateOrderTask;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.CreateOrder;
import tw.com.zalrirex.shopping.api.model.LogisticsInfo;
import tw.com.zalrirex.shopping.api.model.MiniProduct;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.api.model.ReceiptModel;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.CreditCardView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.CarrierType;
import tw.com.zalrirex.shopping.enum_package.LogisticsMode;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.enum_package.ReceiptEnum;
import tw.com.zalrirex.shopping.enum_package.ReceiptType;

import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.PhoneValidator;
import app.util2.PreferenceStore;
import app.util2.Preferences;
import app.util2.ToastHelper;

import app.ui.view.NoOverscrollScrollView;

/**
 * Reads and writes static DisplayConfig state rather than keeping its own copy of the cart, so
 * each refresh shows whatever was last stored there, and invoiceInfo, currentPage and orderId are
 * written back to it.
 */
public class ConfirmOrderLayout extends RelativeLayout {
    private PriceSummaryView cartView;
    private AddressView consigneeView;
    private CreditCardView creditCardView;
    private ZalrirexArrowListView invoiceListView;
    private PaymentSummaryView checkoutBar;
    private NoOverscrollScrollView scrollView;
    private RelativeLayout contentLayout;
    /**
     * Captured once at construction; only its scrollY is read, by scrollToSavedPosition.
     */
    private ScreenInfo viewState;
    /**
     * Scratch field shared by the init methods; each of them assigns a fresh LayoutParams before
     * use, so no two views share one instance.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Created anew by each submitOrder call and dismissed in both of its result callbacks.
     */
    private LoadingDialog loadingDialog;
    /**
     * Becomes true only after launchPayment has started the external activity for a
     * PaymentType.LINEPay order, and nothing here resets it.
     */
    private boolean paymentStarted = false;

    public ConfirmOrderLayout(Context context, AttributeSet attrs) {
        // Only the XML-inflation constructor exists; every child view is built in code by
        // initViews rather than from a layout resource.
        super(context, attrs);
        initViews();
    }

    /**
     * Has no position rule, so it sits at the top of contentLayout; cartView is anchored BELOW its
     * generated id.
     */
    private void initConsigneeView() {
        consigneeView = new AddressView(getContext());
        consigneeView.setId(View.generateViewId());
        consigneeView.showAddressInfo();
        consigneeView.refreshTextSizes();
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        consigneeView.setLayoutParams(layoutParams);
        contentLayout.addView(consigneeView);
    }

    private void initCreditCardView() {
        creditCardView = new CreditCardView(getContext());
        creditCardView.setId(View.generateViewId());
        // Starts GONE. setConsigneeData makes it VISIBLE only for a payable PaymentType.CREDIT
        // order, and nothing here hides it again.
        creditCardView.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Reads cartView's id, so initCartView must run first.
        layoutParams.addRule(RelativeLayout.BELOW, cartView.getId());
        creditCardView.setLayoutParams(layoutParams);
        contentLayout.addView(creditCardView);
    }

    /**
     * Uses the Looper of the thread that constructed this layout, so the asynchronous login phone
     * and postcode results reach the views on that thread. It is package-private because
     * PostalCodeCallback posts to it. what 0 carries the login phone and what 1 a consignee with
     * its postcode; any other code is ignored.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    final String loginPhone = msg.getData().getString("loginPhone");
                    // A null phone and an empty phone both show an empty string.
                    if (loginPhone == null || loginPhone.isEmpty()) {
                        consigneeView.setCompletePhoneShow("");
                    } else {
                        consigneeView.setCompletePhoneShow(loginPhone);
                    }
                    break;
                case 1:
                    final ConsigneeItem consignee = msg.getData().getParcelable("consigneeItem");
                    final String postcode = msg.getData().getString("postalCode");
                    // Reached only after a non-null postcode came back, which is the last step
                    // before the home-delivery order is built.
                    buildAndSubmitOrder(consignee, postcode);
                    break;
            }
        }
    };

    /**
     * Anchored BELOW creditCardView, so it must be built after initCreditCardView; tapping it
     * opens the CHOOSE_INVOICE page.
     */
    private void initInvoiceView() {
        invoiceListView = new ZalrirexArrowListView(getContext());
        invoiceListView.setId(View.generateViewId());
        invoiceListView.layoutTextWithLeftMargin();
        invoiceListView.setTextSize(R.dimen.font_medium);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                AppUtils.dpToPx(50));
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, creditCardView.getId());
        invoiceListView.setLayoutParams(layoutParams);
        invoiceListView.setArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Navigator().openPage(getContext(), PageType.CHOOSE_INVOICE);
            }
        });
        contentLayout.addView(invoiceListView);
    }

    /**
     * Must run after initCheckoutBar, because the scroll view is laid out ABOVE the bar's id. It
     * also creates contentLayout, the single scroll child that every later section is added to.
     */
    private void initScrollView() {
        scrollView = new NoOverscrollScrollView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, checkoutBar.getId());
        scrollView.setLayoutParams(layoutParams);
        addView(scrollView);

        contentLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        scrollView.addView(contentLayout);
    }

    /**
     * Pinned to the bottom of the parent at the tab_bar_height dimension; it shows the shortfall
     * and later receives the confirm click listener.
     */
    private void initCheckoutBar() {
        checkoutBar = new PaymentSummaryView(getContext());
        checkoutBar.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                AppUtils.getDimenPx(R.dimen.tab_bar_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        checkoutBar.setLayoutParams(layoutParams);
        addView(checkoutBar);
    }

    /**
     * Shows FreePayDialog when the payment type is SEVEN or CVS and the cart's shortfall is zero;
     * its confirm button only dismisses it. It runs once, at the end of initViews.
     */
    private void showCvsHintDialog() {
        if ((DisplayConfig.paymentType == PaymentType.SEVEN || DisplayConfig.paymentType == PaymentType.CVS) && 
                isCartEmpty()) {
            final FreePayDialog freePayDialog = new FreePayDialog(getContext(), R.style.FullHeightDialog);
            freePayDialog.showDialog(getContext());
            freePayDialog.setConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    freePayDialog.dismiss();
                }
            });
        }
    }

    /**
     * Checks the card fields in a fixed order, number then expiry then security code, and stops at
     * the first failure with a toast and focus on that field. For example, a 15-digit number fails
     * the under-16 check before Luhn is tried, while a 16-digit number that fails Luhn gets
     * credit_card_number_error.
     */
    private boolean validateCreditCardInput() {
        if (creditCardView.getCreditCardNumber().length() == 0) {
            ToastHelper.show(AppUtils.getString(R.string.please_enter_credit_card_number));
            creditCardView.focusCardNumber();
            return false;
        }
        // Only a minimum length is enforced; longer numbers go on to the Luhn check.
        if (creditCardView.getCreditCardNumber().length() < 16) {
            ToastHelper.show(AppUtils.getString(R.string.please_enter_credit_card_number_complete));
            creditCardView.focusCardNumber();
            return false;
        }
        if (!creditCardView.isValidLuhn(creditCardView.getCreditCardNumber())) {
            ToastHelper.show(AppUtils.getString(R.string.credit_card_number_error));
            creditCardView.focusCardNumber();
            return false;
        }
        // The expiry is read through getCreditCardValidDate; its failures focus the expiry field.
        if (creditCardView.getCreditCardValidDate().length() == 0) {
            ToastHelper.show(AppUtils.getString(R.string.please_enter_credit_card_good_thru));
            creditCardView.focusExpiryDate();
            return false;
        }
        // The expiry must have at least six characters, and a value that fails isExpiryDate gets
        // the same _complete toast as one that is too short.
        if (creditCardView.getCreditCardValidDate().length() < 6) {
            ToastHelper.show(AppUtils.getString(R.string.please_enter_credit_card_good_thru_complete));
            creditCardView.focusExpiryDate();
            return false;
        }
        if (!creditCardView.isExpiryDate()) {
            ToastHelper.show(AppUtils.getString(R.string.please_enter_credit_card_good_thru_complete));
            creditCardView.focusExpiryDate();
            return false;
        }
        if (creditCardView.getCreditCardValidateNumber().length() == 0) {
            ToastHelper.show(AppUtils.getString(R.string.please_enter_credit_card_validate));
            creditCardView.focusCvv();
            return false;
        }
        // The security code needs at least three characters, and no upper bound is checked here.
        if (creditCardView.getCreditCardValidateNumber().length() < 3) {
            ToastHelper.show(AppUtils.getString(R.string.please_enter_credit_card_validate_complete));
            creditCardView.focusCvv();
            return false;
        }
        return true;
    }

    /**
     * Builds the home-delivery order from the consignee, the looked-up postcode and DisplayConfig
     * state, then submits it. Called only from messageHandler's what 1 case.
     */
    private void buildAndSubmitOrder(ConsigneeItem consignee, String postcode) {
        final CreateOrder createOrder = new CreateOrder();
        // A PaymentType.LINEPay choice is sent with orderType CREDIT, and the separate isLINEPay
        // flag marks the difference.
        final boolean isLinePay = DisplayConfig.paymentType == PaymentType.LINEPay;
        createOrder.orderType = isLinePay ? PaymentType.CREDIT : DisplayConfig.paymentType;
        createOrder.isLINEPay = isLinePay;
        createOrder.consigneeName = consignee.name;
        createOrder.consigneePhone = consignee.phone;
        // Joins postcode, city and region with single spaces; for example, postcode 100 with city
        // A and region B gives "100 A B".
        createOrder.consigneeCity = postcode + " " + consignee.city + " " + consignee.region;
        createOrder.consigneeAddress = consignee.address;
        createOrder.receiptType = DisplayConfig.cart.invoiceInfo.receiptType;
        createOrder.carrierType = DisplayConfig.cart.invoiceInfo.carrierType;
        createOrder.companyTaxId = DisplayConfig.cart.invoiceInfo.companyTaxId;
        createOrder.carrierNumber = DisplayConfig.cart.invoiceInfo.carrierNumber;
        createOrder.donateUnit = DisplayConfig.cart.invoiceInfo.donateUnitRecord;
        createOrder.adBenefitKey = AppUtils.getAdKey(true);
        // Card fields are copied only for PaymentType.CREDIT itself, so a LINEPay order carries
        // none even though its type is CREDIT.
        if (DisplayConfig.paymentType == PaymentType.CREDIT) {
            createOrder.creditCardNumber = creditCardView.getCreditCardNumber();
            createOrder.creditCardValidDate = creditCardView.getCreditCardValidDate();
            createOrder.creditCardSecurityCode = creditCardView.getCreditCardValidateNumber();
        }
        // Only selected cart lines become products, and each keeps its add-price-buy flag, count
        // and sn.
        for (int i = 0; i < DisplayConfig.cart.details.size(); i++) {
            if (DisplayConfig.cart.details.get(i).selected) {
                final ShoppingProduct shoppingProduct = new ShoppingProduct();
                shoppingProduct.isAddPriceBuy = DisplayConfig.cart.details.get(i).isAddPriceBuy;
                shoppingProduct.count = DisplayConfig.cart.details.get(i).count;
                shoppingProduct.sn = DisplayConfig.cart.details.get(i).sn;
                createOrder.products.add(shoppingProduct);
            }
        }
        createOrder.returnConfirm = DisplayConfig.returnConfirm;
        createOrder.rid = AppUtils.getBlacklistIds();
        // Records the confirmed phone against createOrder.orderType and the consignee id.
        AppUtils.savePhoneNumber(createOrder.orderType, consignee.phone, consignee.id);
        submitOrder(createOrder);
    }

    /**
     * Order matters. The checkout bar needs its id before the scroll view is anchored ABOVE it,
     * contentLayout must exist before any section is added, and each section is anchored BELOW the
     * one built before it. Price, invoice text and the hint dialog come last because they read the
     * built views.
     */
    private void initViews() {
        viewState = AppUtils.getScreenSize();
        initBackground();
        initCheckoutBar();
        initScrollView();
        initConsigneeView();
        initCartView();
        initCreditCardView();
        initInvoiceView();
        refreshCartPrice();
        updateInvoiceInfo();
        showCvsHintDialog();
    }

    /**
     * Package-private so that AddressListCallback can rerun it after refreshing the stored
     * addresses; the result arrives through PostalCodeCallback, not as a return value.
     */
    final void resolvePostalCode(final ConsigneeItem consignee) {
        AppUtils.getPostcode(consignee.city, consignee.region, new PostalCodeCallback(this, consignee));
    }

    /**
     * Picks one of three paths for a created order. For example, PaymentType.CREDIT with a
     * shortfall of 500 and a non-empty param opens the card web view, while the same order with
     * shortfall 0 or an empty param falls through to openPayment.
     */
    private void launchPayment(final OrderItem order) {
        if (DisplayConfig.paymentType == PaymentType.LINEPay && DisplayConfig.cart.getShortfall() > 0 && order.paymentUrl != null) {
            try {
                // currentPage is set before the activity starts. If startActivity throws, the
                // steps after it are skipped, so paymentStarted stays false and the cart state is
                // not reset.
                DisplayConfig.currentPage = PageType.MEMBER_CENTER.getValue();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(order.paymentUrl.app));
                getContext().startActivity(intent);
                paymentStarted = true;
                CartUtils.setCartState(CartUtils.getCart());
                ZalrirexApplication.finishOtherActivities(getContext());
            } catch (Exception e) {
            }
        } else if (DisplayConfig.paymentType == PaymentType.CREDIT && order.param != null && !order.param.isEmpty() && DisplayConfig.cart.getShortfall() > 0) {
            new Navigator().openCreditCardWebView(getContext(), order);
        } else {
            new Navigator().openPayment(getContext(), order);
        }
    }

    private void refreshCartPrice() {
        try {
            final ShoppingCartListItem data = DisplayConfig.cart;
            // Shows the shortfall as plain text (350 becomes "350") and hands the whole cart to
            // cartView.
            checkoutBar.setPrice("" + data.getShortfall());
            cartView.setData(data);
        } catch (Exception e) {
        }
    }

    /**
     * True when any logistics entry has type CREDIT and mode LogisticsMode.CTCB; an empty list
     * gives false. isCreditCardPayable treats such a cart as needing no card input.
     */
    private boolean hasCtcbLogistics() {
        final ArrayList<LogisticsInfo> logisticsList = DisplayConfig.cart.logisticsInfo;
        for (int i = 0; i < logisticsList.size(); i++) {
            if (logisticsList.get(i).type == PaymentType.CREDIT && 
                    logisticsList.get(i).mode != null &&
                    logisticsList.get(i).mode == LogisticsMode.CTCB) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes by getShortfall alone, not by the number of cart lines.
     */
    private boolean isCartEmpty() {
        return DisplayConfig.cart.getShortfall() == 0;
    }

    /**
     * Tapping the address area opens EDIT_ADDRESS with "-1" when the consignee id is 0, and
     * otherwise ADDRESS_MENAGEMENT with the id as text; a null consignee makes the tap do nothing.
     */
    private void setConfirmUserInfoEvent(final ConsigneeItem consignee) {
        try {
            consigneeView.setAddressRelativeLayoutOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (consignee != null) {
                        if (consignee.id == 0) {
                            new Navigator().openPageWithText(getContext(), PageType.EDIT_ADDRESS, "-1");
                        } else {
                            new Navigator().openPageWithText(getContext(), PageType.ADDRESS_MENAGEMENT, "" + consignee.id);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sets the checkout bar's click listener to home-delivery handling, replacing any earlier one;
     * taps that ClickThrottle.allowSlowClick refuses are ignored.
     */
    private void setOrderConfirmEvent(final ConsigneeItem consignee) {
        try {
            checkoutBar.setAddTextOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.allowSlowClick()) {
                        try {
                            // Turns a null phone into an empty string so that the length checks
                            // below cannot throw.
                            if (consignee.phone == null) consignee.phone = "";
                            if (consignee.name == null || consignee.name.equals("")) {
                                ToastHelper.show(AppUtils.getString(R.string.please_enter_address));
                                return;
                            }

                            // Prefers the stored phone, then the typed one, and takes each only if
                            // it has exactly 10 characters. For example, stored "" with typed
                            // "0912345678" uses the typed number, while 9 typed digits leave
                            // editPhone empty and show input_phone_length_error.
                            String editPhone = "";
                            if (consignee.phone.length() == 10)
                                editPhone = consignee.phone;
                            else if (consigneeView.getPhoneLastNumber().length() == 10)
                                editPhone = consigneeView.getPhoneLastNumber();
                            if (editPhone.length() == 0) {
                                if (consigneeView.getPhoneLastNumber().length() == 0) {
                                    ToastHelper.show(AppUtils.getString(R.string.input_phone_plz));
                                } else {
                                    ToastHelper.show(AppUtils.getString(R.string.input_phone_length_error));
                                }
                                consigneeView.focusPhoneInput();
                                return;
                            } else if (!PhoneValidator.isValidPhone(editPhone)) {
                                ToastHelper.show(AppUtils.getString(R.string.input_phone_error));
                                consigneeView.focusPhoneInput();
                                return;
                            }

                            // AppUtils.isLineInstalled gates PaymentType.LINEPay before any order
                            // work starts.
                            if (DisplayConfig.paymentType == PaymentType.LINEPay && !AppUtils.isLineInstalled()) {
                                ToastHelper.show(AppUtils.getString(R.string.can_not_use_linepay));
                                return;
                            }

                            // Card input is checked only when card entry applies, the same
                            // condition under which setConsigneeData shows creditCardView.
                            if (DisplayConfig.paymentType == PaymentType.CREDIT && isCreditCardPayable() && !validateCreditCardInput()) {
                                return;
                            }

                            // Only CREDIT, COD and LINEPay go on; any other payment type passes
                            // validation here but submits nothing. The validated phone is written
                            // back into the consignee before the postcode lookup.
                            if (DisplayConfig.paymentType == PaymentType.CREDIT || DisplayConfig.paymentType == PaymentType.COD || DisplayConfig.paymentType == PaymentType.LINEPay) {
                                consignee.phone = editPhone;
                                setOrderModel(consignee);
                            }
                        } catch (Exception e) {}
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * A consignee without a city or region cannot be given a postcode, so this shows address_error
     * and finishes the activity instead of submitting.
     */
    private void setOrderModel(ConsigneeItem consignee) {
        if (consignee.city == null || consignee.city.isEmpty() || 
                consignee.region == null || consignee.region.isEmpty()) {
            ToastHelper.show(AppUtils.getString(R.string.address_error));
            ZalrirexApplication.finishActivity(getContext());
            return;
        }
        resolvePostalCode(consignee);
    }

    /**
     * Store-pickup counterpart of setOrderConfirmEvent with the same phone rules, but without the
     * payment-type or card checks and without a postcode lookup.
     */
    private void setStoreOrderConfirmEvent(final StoreConsigneeItem consignee) {
        try {
            checkoutBar.setAddTextOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.allowSlowClick()) {
                        try {
                            if (consignee.phone == null) consignee.phone = "";
                            if (consignee.name == null || consignee.name.equals("")) {
                                ToastHelper.show(AppUtils.getString(R.string.please_enter_address));
                                return;
                            }

                            String editPhone = "";
                            if (consignee.phone.length() == 10)
                                editPhone = consignee.phone;
                            else if (consigneeView.getPhoneLastNumber().length() == 10)
                                editPhone = consigneeView.getPhoneLastNumber();
                            if (editPhone.length() == 0) {
                                if (consigneeView.getPhoneLastNumber().length() == 0) {
                                    ToastHelper.show(AppUtils.getString(R.string.input_phone_plz));
                                } else {
                                    ToastHelper.show(AppUtils.getString(R.string.input_phone_length_error));
                                }
                                consigneeView.focusPhoneInput();
                                return;
                            } else if (!PhoneValidator.isValidPhone(editPhone)) {
                                ToastHelper.show(AppUtils.getString(R.string.input_phone_error));
                                consigneeView.focusPhoneInput();
                                return;
                            }

                            consignee.phone = editPhone;
                            setStoreOrderModel(consignee);
                        } catch (Exception e) {}
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * A disabled store stops the order with store_stop_remind. Unlike buildAndSubmitOrder, the
     * payment type is sent unchanged, the store id, name and address take the place of city and
     * address, and no card data is added.
     */
    private void setStoreOrderModel(StoreConsigneeItem consignee) {
        if (!consignee.isEnable) {
            ToastHelper.show(AppUtils.getString(R.string.store_stop_remind));
            return;
        }
        final CreateOrder createOrder = new CreateOrder();
        createOrder.orderType = DisplayConfig.paymentType;
        createOrder.storeId = consignee.storeNumber;
        createOrder.storeName = consignee.storeName;
        createOrder.storeAddress = consignee.address;
        createOrder.consigneeName = consignee.name;
        createOrder.consigneePhone = consignee.phone;
        createOrder.receiptType = DisplayConfig.cart.invoiceInfo.receiptType;
        createOrder.carrierType = DisplayConfig.cart.invoiceInfo.carrierType;
        createOrder.companyTaxId = DisplayConfig.cart.invoiceInfo.companyTaxId;
        createOrder.carrierNumber = DisplayConfig.cart.invoiceInfo.carrierNumber;
        createOrder.donateUnit = DisplayConfig.cart.invoiceInfo.donateUnitRecord;
        createOrder.adBenefitKey = AppUtils.getAdKey(true);
        for (int i = 0; i < DisplayConfig.cart.details.size(); i++) {
            if (DisplayConfig.cart.details.get(i).selected) {
                ShoppingProduct shoppingProduct = new ShoppingProduct();
                shoppingProduct.isAddPriceBuy = DisplayConfig.cart.details.get(i).isAddPriceBuy;
                shoppingProduct.count = DisplayConfig.cart.details.get(i).count;
                shoppingProduct.sn = DisplayConfig.cart.details.get(i).sn;
                createOrder.products.add(shoppingProduct);
            }
        }
        createOrder.returnConfirm = DisplayConfig.returnConfirm;
        createOrder.rid = AppUtils.getBlacklistIds();
        AppUtils.savePhoneNumber(createOrder.orderType, consignee.phone, consignee.id);
        submitOrder(createOrder);
    }

    /**
     * Card entry applies when the shortfall is non-zero and no CREDIT logistics entry uses
     * LogisticsMode.CTCB; for example, shortfall 0 gives false whatever the logistics.
     */
    private boolean isCreditCardPayable() {
        return DisplayConfig.cart.getShortfall() != 0 && !hasCtcbLogistics();
    }

    /**
     * Shows a loading dialog and sends the order. An error dismisses the dialog and shows the
     * message. Success goes on to launchPayment, or, when there is no order number, shows
     * post_order_failure and finishes the activity.
     */
    private void submitOrder(final CreateOrder createOrder) {
        try {
            loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
            loadingDialog.showIfActivityAlive(getContext());
            new CreateOrderTask().execute(createOrder, new ApiCallback<OrderItem>() {
                @Override
                public void onError(String errorMessage) {
                    try {
                        loadingDialog.dismiss();
                        ToastHelper.showError(errorMessage);
                    } catch (Exception e) {}
                }

                @Override
                public void onSuccess(OrderItem order) {
                    try {
                        loadingDialog.dismiss();
                        final ArrayList<MiniProduct> miniProducts = Preferences.getMiniProducts();
                        final ArrayList<MiniProduct> keptProducts = new ArrayList<>();
                        // Keeps only the stored mini products whose sn matches none of the ordered
                        // products' first five sn characters; ordering sn "AB123X" drops a mini
                        // product with sn "AB123". Each ordered sn needs at least five characters
                        // for that prefix.
                        for (int i = 0; i < miniProducts.size(); i++) {
                            boolean ordered = false;
                            for (ShoppingProduct shoppingProduct : createOrder.products) {
                                if (miniProducts.get(i).sn.equals(shoppingProduct.sn.substring(0, 5))) {
                                    ordered = true;
                                }
                            }
                            if (!ordered) keptProducts.add(miniProducts.get(i));
                        }
                        Preferences.setMiniProducts(keptProducts);
                        if (order != null && order.orderNo != null) {
                            DisplayConfig.orderId = order.orderNo;
                            // Records PaymentType.LINEPay when it was chosen, and otherwise the
                            // type actually sent, so the CREDIT mapping from buildAndSubmitOrder
                            // is not what gets stored.
                            AppUtils.setPayType(DisplayConfig.paymentType == PaymentType.LINEPay ? PaymentType.LINEPay : createOrder.orderType);
                            launchPayment(order);
                        } else {
                            ToastHelper.show(AppUtils.getString(R.string.post_order_failure));
                            ZalrirexApplication.finishActivity(getContext());
                        }
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Fetches the remembered login phone and passes it to messageHandler as what 0, so
     * consigneeView is updated on the handler's thread; on error the phone field stays as it was.
     */
    private void requestLoginPhone() {
        PreferenceStore.Companion.getLoginPhoneMemory(new ApiCallback<String>() {
            @Override
            public void onError(String errorMessage) {}

            @Override
            public void onSuccess(String phone) {
                final Message message = new Message();
                message.what = 0;
                final Bundle bundle = new Bundle();
                bundle.putString("loginPhone", phone);
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
        });
    }

    private void initBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Anchored BELOW consigneeView, so initConsigneeView must run first.
     */
    private void initCartView() {
        cartView = new PriceSummaryView(getContext());
        cartView.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, consigneeView.getId());
        cartView.setLayoutParams(layoutParams);
        contentLayout.addView(cartView);
    }

    /**
     * Derives the invoice label and arrow text from DisplayConfig.cart.invoiceInfo and writes the
     * model back. With no model, a default of ReceiptType.發票託管 with ReceiptEnum.個人電子發票 is created
     * and stored. Otherwise receiptType, and for 發票託管 also carrierType, chooses the receiptEnum
     * and the detail shown (donate unit, company tax id or carrier number); an unmatched pair
     * keeps the model's existing receiptEnum and arrow state.
     */
    public void updateInvoiceInfo() {
        try {
            ReceiptModel rModel = new ReceiptModel();
            final ReceiptModel cartModel = DisplayConfig.cart.invoiceInfo;
            if (cartModel == null) {
                rModel.receiptType = ReceiptType.發票託管;
                rModel.receiptEnum = ReceiptEnum.個人電子發票;
            } else {
                // The 會員載具 carrier case has no detail to show, so the arrow text is hidden.
                if (cartModel.receiptType == ReceiptType.發票託管 && cartModel.carrierType == CarrierType.會員載具) {
                    cartModel.receiptEnum = ReceiptEnum.個人電子發票;
                    invoiceListView.setArrowTextViewVisible(false);
                } else if (cartModel.receiptType == ReceiptType.發票捐贈) {
                    cartModel.receiptEnum = ReceiptEnum.捐贈發票;
                    invoiceListView.setArrowTextViewVisible(true);
                    invoiceListView.setArrowTextViewText(cartModel.donateUnitRecord);
                } else if (cartModel.receiptType == ReceiptType.隨貨寄送) {
                    cartModel.receiptEnum = ReceiptEnum.公司統一發票;
                    invoiceListView.setArrowTextViewVisible(true);
                    invoiceListView.setArrowTextViewText(cartModel.companyTaxId);
                } else if (cartModel.receiptType == ReceiptType.發票託管 && cartModel.carrierType == CarrierType.手機條碼) {
                    cartModel.receiptEnum = ReceiptEnum.個人載具;
                    invoiceListView.setArrowTextViewVisible(true);
                    invoiceListView.setArrowTextViewText(cartModel.carrierNumber);
                }
                rModel = cartModel;
            }
            
            invoiceListView.setIconAndTextRes(0, rModel.receiptEnum.getValue());
            invoiceListView.updateArrowTextMaxWidth();
            DisplayConfig.cart.invoiceInfo = rModel;
        } catch (Exception e) {}
    }

    /**
     * Listeners are attached even when the name is null, so a confirm tap then only shows
     * please_enter_address. A stored phone of exactly 10 characters hides the add-phone row; any
     * other phone is cleared, the login phone is requested and the row is shown.
     */
    public void setConsigneeData(ConsigneeItem consignee) {
        try {
            consignee.phone = AppUtils.getPhoneNumber(DisplayConfig.paymentType, consignee.id);
            setConfirmUserInfoEvent(consignee);
            setOrderConfirmEvent(consignee);
            
            if (consignee.name == null) {
                consigneeView.showAddAddressPrompt();
                consigneeView.hideAddPhoneLayout();
            } else {
                if (consignee.phone == null) consignee.phone = "";
                if (consignee.phone.length() == 10) {
                    consigneeView.setAddPhoneRelativeLayoutVisible(false);
                } else {
                    consignee.phone = "";
                    requestLoginPhone();
                    consigneeView.setAddPhoneRelativeLayoutVisible(true);
                }
                consigneeView.setData(consignee);
                consigneeView.showAddressInfo();
                
                // Uses the same test as the card validation, so the card form appears whenever it
                // will be checked.
                if (isCreditCardPayable() && DisplayConfig.paymentType == PaymentType.CREDIT) {
                    creditCardView.setVisibility(View.VISIBLE);
                }
                
                // The outer-island notice shows for CREDIT or LINEPay when the consignee is not
                // serviced, and is hidden otherwise.
                if ((DisplayConfig.paymentType == PaymentType.CREDIT || DisplayConfig.paymentType == PaymentType.LINEPay) && !consignee.isServiced) {
                    consigneeView.setOuterIslandVisible(true);
                } else {
                    consigneeView.setOuterIslandVisible(false);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Unlike setConsigneeData, a null consignee or a null name gets the add-address prompt with no
     * listeners attached, so the checkout bar keeps whatever listener it already had.
     */
    public void setStoreConsigneeData(StoreConsigneeItem consignee) {
        try {
            if (consignee != null && consignee.name != null) {
                consignee.phone = AppUtils.getPhoneNumber(DisplayConfig.paymentType, consignee.id);
                setConfirmUserInfoEvent(consignee);
                setStoreOrderConfirmEvent(consignee);
                
                if (consignee.phone == null) consignee.phone = "";
                
                if (consignee.phone.length() == 10) {
                    consigneeView.setAddPhoneRelativeLayoutVisible(false);
                } else {
                    consignee.phone = "";
                    requestLoginPhone();
                    consigneeView.setAddPhoneRelativeLayoutVisible(true);
                }
                consigneeView.setData(consignee);
                consigneeView.showAddressInfo();
            } else {
                consigneeView.showAddAddressPrompt();
                consigneeView.hideAddPhoneLayout();
            }
        } catch (Exception e) {}
    }

    /**
     * Reports whether the PaymentType.LINEPay path of launchPayment got as far as starting the
     * external activity.
     */
    public boolean isPaymentStarted() {
        return paymentStarted;
    }

    /**
     * Scrolls to the scrollY saved in viewState after a 200 ms delay; the action is posted on the
     * scroll view, so it runs on that view's thread after work already queued there.
     */
    public void scrollToSavedPosition() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    scrollView.smoothScrollTo(0, viewState.scrollY);
                } catch (Exception e) {}
            }
        }, 200L);
    }

    /**
     * Same as the ConsigneeItem overload, for store consignees.
     */
    private void setConfirmUserInfoEvent(final StoreConsigneeItem consignee) {
        try {
            consigneeView.setAddressRelativeLayoutOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (consignee != null) {
                        if (consignee.id == 0) {
                            new Navigator().openPageWithText(getContext(), PageType.EDIT_ADDRESS, "-1");
                        } else {
                            new Navigator().openPageWithText(getContext(), PageType.ADDRESS_MENAGEMENT, "" + consignee.id);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }
}
