/*
 * Builds a vertical list of five payment rows (SEVEN, CVS, CREDIT, LINEPay, COD). Each row is a
 * PaymentMethodItemView followed by a 1dp gray divider, and all of them are created GONE in code.
 * Callers reveal rows with setData or setDataWithPrice, then may call hideLastDivider,
 * setDefaultSelect and setClickListenersWithInfo. A tap on a row runs its select method, which
 * clears the other four highlights, records the choice in selectedPayType and posts a KindEvent.
 * The query methods read that choice together with each row's visibility and enabled state to tell
 * callers what can be picked.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.dialog.PayRemindDialog;
import app.event.KindEvent;
import app.navigation.ClickThrottle;
import app.order.view.PaymentMethodItemView;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsInfo;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.enum_package.PaymentType;

/**
 * The BELOW rules built in initViews fix the row order from top to bottom: seven, cvs, credit,
 * linePay, cod, with each row followed by its own divider.
 */
public class PaymentMethodView extends RelativeLayout {
    private PaymentMethodItemView sevenView;
    private RelativeLayout sevenDivider;

    private PaymentMethodItemView cvsView;
    private RelativeLayout cvsDivider;

    private PaymentMethodItemView creditView;
    private RelativeLayout creditDivider;

    private PaymentMethodItemView linePayView;
    private RelativeLayout linePayDivider;

    private PaymentMethodItemView codView;
    private RelativeLayout codDivider;

    /**
     * Starts as PaymentType.尚未選擇, so getPayType returns that value until a select method runs;
     * each select method compares against this field to skip repeat taps.
     */
    private PaymentType selectedPayType = PaymentType.尚未選擇;

    /**
     * Takes the place of a row's selecting listener (see setClickListenersWithInfo), so tapping
     * that row opens a reminder dialog and leaves selectedPayType unchanged.
     */
    class SelectPaymentListener implements OnClickListener {
        LogisticsInfo info;
        /**
         * Only the values 1 and 2 do anything; any other mode makes onClick a no-op.
         */
        int mode;

        public SelectPaymentListener(LogisticsInfo info, int mode) {
            this.info = info;
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            // When ClickThrottle.allowSlowClick() returns false the tap is ignored and no dialog
            // opens.
            if (ClickThrottle.allowSlowClick()) {
                // mode 1 shows the notice for the type, mode 2 also shows the max money description
                if (mode == 1) {
                    showInfoDialog(info.type);

                } else if (mode == 2) {
                    // info is held by reference, so maxMoneyDesc and type are read when the tap
                    // happens, not when the listener was built.
                    showInfoDialogWithText(info.type, info.maxMoneyDesc);
                }
            }
        }
    }

    /**
     * Top row; it has no BELOW rule, so it sits at the top of this layout. It is created first
     * because initSevenDivider reads its id.
     */
    private void initSevenView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sevenView = new PaymentMethodItemView(getContext());
        // generateViewId gives the row a unique id so the next view's BELOW rule has something to
        // point at.
        sevenView.setId(View.generateViewId());

        sevenView.setLayoutParams(layoutParams);
        sevenView.setVisibility(GONE);
        this.addView(sevenView);
    }

    private void initSevenDivider() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        // The divider is anchored below sevenView, and cvsView in turn anchors below this divider,
        // which chains the rows into one column.
        layoutParams.addRule(RelativeLayout.BELOW, sevenView.getId());

        sevenDivider = new RelativeLayout(getContext());
        sevenDivider.setId(View.generateViewId());
        sevenDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        sevenDivider.setLayoutParams(layoutParams);
        sevenDivider.setVisibility(GONE);
        this.addView(sevenDivider);
    }

    /**
     * Does nothing if SEVEN is already selected, so a repeat tap posts no second KindEvent.
     * Otherwise the other four rows lose their highlight before this one gains it, which leaves at
     * most one highlighted row.
     */
    private void selectSeven() {
        if (selectedPayType != PaymentType.SEVEN) {
            cvsView.restoreUnselectedIcon();
            creditView.restoreUnselectedIcon();
            linePayView.restoreUnselectedIcon();
            codView.restoreUnselectedIcon();
            sevenView.setSelected();

            selectedPayType = PaymentType.SEVEN;
            // The event is posted after selectedPayType is updated, so a subscriber that reads
            // getPayType already sees SEVEN.
            KindEvent event = new KindEvent(PaymentType.SEVEN);
            event.postEvent();
        }
    }

    /**
     * Builds a new dialog on every call; showCubicFeetContent fills it for the type before
     * showCentered displays it.
     */
    private void showInfoDialog(PaymentType type) {
        PayRemindDialog payRemindDialog = new PayRemindDialog(getContext(), R.style.FullHeightDialog);
        payRemindDialog.showCubicFeetContent(type);
        payRemindDialog.showCentered(getContext());
    }

    /**
     * Works like showInfoDialog, but the content comes from showCollectionLimit with the extra
     * text.
     */
    private void showInfoDialogWithText(PaymentType type, String text) {
        PayRemindDialog payRemindDialog = new PayRemindDialog(getContext(), R.style.FullHeightDialog);
        payRemindDialog.showCollectionLimit(type, text);
        payRemindDialog.showCentered(getContext());
    }

    /**
     * Both constructors build the full row set at once, so every row and divider field is non-null
     * as soon as construction returns.
     */
    public PaymentMethodView(Context context) {
        super(context);
        initViews();
    }

    public PaymentMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order matters here. Each init after the first reads the id of the view built just before it
     * for its BELOW rule, so moving a call earlier would hit a null field and throw.
     * setClickListeners runs last because it needs all five rows.
     */
    private void initViews() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));

        initSevenView();
        initSevenDivider();

        initCvsView();
        initCvsDivider();

        initCreditView();
        initCreditDivider();

        initLinePayView();
        initLinePayDivider();

        initCodView();
        initCodDivider();

        setClickListeners();
    }

    /**
     * Last row, anchored below linePayDivider. RelativeLayout follows a GONE anchor's own BELOW
     * rule, so rows left hidden above this one take no space.
     */
    private void initCodView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, linePayDivider.getId());
        codView = new PaymentMethodItemView(getContext());
        codView.setId(View.generateViewId());

        codView.setLayoutParams(layoutParams);
        codView.setVisibility(GONE);
        this.addView(codView);
    }

    private void initCodDivider() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        // Like every divider, this one starts GONE and is shown only together with its row by
        // setData or setDataWithPrice.
        layoutParams.addRule(RelativeLayout.BELOW, codView.getId());

        codDivider = new RelativeLayout(getContext());
        codDivider.setId(View.generateViewId());
        codDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        codDivider.setLayoutParams(layoutParams);
        codDivider.setVisibility(GONE);
        this.addView(codDivider);
    }

    /**
     * Same pattern as selectSeven, for COD: it skips the work if COD is already chosen and
     * otherwise un-highlights the other four rows.
     */
    private void selectCod() {
        if (selectedPayType != PaymentType.COD) {
            sevenView.restoreUnselectedIcon();
            cvsView.restoreUnselectedIcon();
            creditView.restoreUnselectedIcon();
            linePayView.restoreUnselectedIcon();
            codView.setSelected();

            selectedPayType = PaymentType.COD;
            KindEvent event = new KindEvent(PaymentType.COD);
            event.postEvent();
        }
    }

    /**
     * Same pattern as selectSeven, for CVS.
     */
    private void selectCvs() {
        if (selectedPayType != PaymentType.CVS) {
            sevenView.restoreUnselectedIcon();
            creditView.restoreUnselectedIcon();
            linePayView.restoreUnselectedIcon();
            codView.restoreUnselectedIcon();
            cvsView.setSelected();

            selectedPayType = PaymentType.CVS;
            KindEvent event = new KindEvent(PaymentType.CVS);
            event.postEvent();
        }
    }

    /**
     * Third row, placed below cvsDivider, so initCvsDivider must already have run.
     */
    private void initCreditView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, cvsDivider.getId());

        creditView = new PaymentMethodItemView(getContext());
        creditView.setId(View.generateViewId());

        creditView.setLayoutParams(layoutParams);
        creditView.setVisibility(GONE);
        this.addView(creditView);
    }

    private void initCreditDivider() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.addRule(RelativeLayout.BELOW, creditView.getId());

        creditDivider = new RelativeLayout(getContext());
        creditDivider.setId(View.generateViewId());
        creditDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        creditDivider.setLayoutParams(layoutParams);
        creditDivider.setVisibility(GONE);
        this.addView(creditDivider);
    }

    /**
     * Same pattern as selectSeven, for CREDIT.
     */
    private void selectCredit() {
        if (selectedPayType != PaymentType.CREDIT) {
            sevenView.restoreUnselectedIcon();
            cvsView.restoreUnselectedIcon();
            linePayView.restoreUnselectedIcon();
            codView.restoreUnselectedIcon();
            creditView.setSelected();

            selectedPayType = PaymentType.CREDIT;
            KindEvent event = new KindEvent(PaymentType.CREDIT);
            event.postEvent();
        }
    }

    /**
     * Second row, placed below sevenDivider. It appears later in the file, but initViews calls it
     * second.
     */
    private void initCvsView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, sevenDivider.getId());

        cvsView = new PaymentMethodItemView(getContext());
        cvsView.setId(View.generateViewId());

        cvsView.setLayoutParams(layoutParams);
        cvsView.setVisibility(GONE);
        this.addView(cvsView);
    }

    private void initCvsDivider() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.addRule(RelativeLayout.BELOW, cvsView.getId());

        cvsDivider = new RelativeLayout(getContext());
        cvsDivider.setId(View.generateViewId());
        cvsDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        cvsDivider.setLayoutParams(layoutParams);
        cvsDivider.setVisibility(GONE);
        this.addView(cvsDivider);
    }

    /**
     * Same pattern as selectSeven, for LINEPay.
     */
    private void selectLinePay() {
        if (selectedPayType != PaymentType.LINEPay) {
            sevenView.restoreUnselectedIcon();
            cvsView.restoreUnselectedIcon();
            creditView.restoreUnselectedIcon();
            codView.restoreUnselectedIcon();
            linePayView.setSelected();

            selectedPayType = PaymentType.LINEPay;
            KindEvent event = new KindEvent(PaymentType.LINEPay);
            event.postEvent();
        }
    }

    /**
     * Fourth row, placed below creditDivider.
     */
    private void initLinePayView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, creditDivider.getId());

        linePayView = new PaymentMethodItemView(getContext());
        linePayView.setId(View.generateViewId());

        linePayView.setLayoutParams(layoutParams);
        linePayView.setVisibility(GONE);
        this.addView(linePayView);
    }

    private void initLinePayDivider() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.addRule(RelativeLayout.BELOW, linePayView.getId());

        linePayDivider = new RelativeLayout(getContext());
        linePayDivider.setId(View.generateViewId());
        linePayDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        linePayDivider.setLayoutParams(layoutParams);
        linePayDivider.setVisibility(GONE);
        this.addView(linePayDivider);
    }

    /**
     * Routes each row's tap to its select method. initViews calls this once; calling it again
     * after clearClickListeners or setClickListenersWithInfo puts the selecting listener back on
     * all five rows.
     */
    public void setClickListeners() {
        sevenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSeven();
            }
        });

        cvsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCvs();
            }
        });

        creditView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCredit();
            }
        });

        linePayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLinePay();
            }
        });

        codView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCod();
            }
        });
    }

    /**
     * Checks rows from top to bottom and returns the first one that is both VISIBLE and enabled.
     * Example: with seven hidden, cvs shown but disabled and credit shown and enabled, the result
     * is CREDIT. Returns PaymentType.尚未選擇 when no row qualifies. It does not change the selection;
     * pass its result to setDefaultSelect for that.
     */
    public PaymentType getFirstVisibility() {
        if (sevenView.getVisibility() == VISIBLE && sevenView.isEnabled()) {
            return PaymentType.SEVEN;
        } else if (cvsView.getVisibility() == VISIBLE && cvsView.isEnabled()) {
            return PaymentType.CVS;
        } else if (creditView.getVisibility() == VISIBLE && creditView.isEnabled()) {
            return PaymentType.CREDIT;
        } else if (linePayView.getVisibility() == VISIBLE && linePayView.isEnabled()) {
            return PaymentType.LINEPay;
        } else if (codView.getVisibility() == VISIBLE && codView.isEnabled()) {
            return PaymentType.COD;
        } else {
            return PaymentType.尚未選擇;
        }
    }

    /**
     * Returns the stored choice with no check on whether that row is still visible or enabled.
     */
    public PaymentType getPayType() {
        return selectedPayType;
    }

    /**
     * Returns the stored choice only if that row is enabled, otherwise PaymentType.尚未選擇;
     * visibility is not checked here. Example: after selectCod, if codView later reports disabled,
     * this returns PaymentType.尚未選擇 while getPayType still returns COD.
     */
    public PaymentType getPayTypeWithEnabled() {
        if (selectedPayType == PaymentType.COD && codView.isEnabled()) {
            return PaymentType.COD;
        } else if (selectedPayType == PaymentType.LINEPay && linePayView.isEnabled()) {
            return PaymentType.LINEPay;
        } else if (selectedPayType == PaymentType.CREDIT && creditView.isEnabled()) {
            return PaymentType.CREDIT;
        } else if (selectedPayType == PaymentType.SEVEN && sevenView.isEnabled()) {
            return PaymentType.SEVEN;
        } else if (selectedPayType == PaymentType.CVS && cvsView.isEnabled()) {
            return PaymentType.CVS;
        } else {
            return PaymentType.尚未選擇;
        }
    }

    /**
     * Removes every row's listener, so taps neither select nor open dialogs until
     * setClickListeners or setClickListenersWithInfo runs again.
     */
    public void clearClickListeners() {
        sevenView.setOnClickListener(null);
        cvsView.setOnClickListener(null);
        creditView.setOnClickListener(null);
        linePayView.setOnClickListener(null);
        codView.setOnClickListener(null);
    }

    /**
     * True only when the row for type is VISIBLE and enabled. PaymentType.尚未選擇 and null fall
     * through every branch to false.
     */
    public boolean isTypeAvailable(PaymentType type) {
        if (type == PaymentType.SEVEN) {
            return sevenView.getVisibility() != VISIBLE || !sevenView.isEnabled() ? false : true;

        } else if (type == PaymentType.CVS) {
            return cvsView.getVisibility() != VISIBLE || !cvsView.isEnabled() ? false : true;

        } else if (type == PaymentType.CREDIT) {
            return creditView.getVisibility() != VISIBLE || !creditView.isEnabled() ? false : true;

        } else if (type == PaymentType.COD) {
            return codView.getVisibility() != VISIBLE || !codView.isEnabled() ? false : true;

        } else if (type == PaymentType.LINEPay) {
            return linePayView.getVisibility() != VISIBLE || !linePayView.isEnabled() ? false : true;
        }
        return false;
    }

    /**
     * Returns true exactly when the row for type is VISIBLE and enabled; any other type, including
     * null, gives false.
     */
    public boolean isTypeSelectable(PaymentType type) {
        if (type == PaymentType.COD && codView.getVisibility() == VISIBLE && codView.isEnabled()) {
            return true;

        } else if (type == PaymentType.LINEPay && linePayView.getVisibility() == VISIBLE && linePayView.isEnabled()) {
            return true;

        } else if (type == PaymentType.CREDIT && creditView.getVisibility() == VISIBLE && creditView.isEnabled()) {
            return true;

        } else if (type == PaymentType.SEVEN && sevenView.getVisibility() == VISIBLE && sevenView.isEnabled()) {
            return true;

        } else if (type == PaymentType.CVS && cvsView.getVisibility() == VISIBLE && cvsView.isEnabled()) {
            return true;

        } else {
            return false;
        }

    }

    /**
     * Hides the divider under the lowest visible row, scanning upward from COD, so the list ends
     * without a trailing line. Call it after all setData calls: it reads the current visibility,
     * and a later setData shows that row's divider again. Example: with only cvs and credit
     * visible, creditDivider is hidden and cvsDivider stays.
     */
    public void hideLastDivider() {
        if (codView.getVisibility() == VISIBLE) {
            codDivider.setVisibility(GONE);

        } else if (linePayView.getVisibility() == VISIBLE) {
            linePayDivider.setVisibility(GONE);

        } else if (creditView.getVisibility() == VISIBLE) {
            creditDivider.setVisibility(GONE);

        } else if (cvsView.getVisibility() == VISIBLE) {
            cvsDivider.setVisibility(GONE);

        } else if (sevenView.getVisibility() == VISIBLE) {
            sevenDivider.setVisibility(GONE);
        }
    }

    /**
     * Fills and shows only the row that matches info.type, using originShippingFee and remind; the
     * other rows are untouched, so callers make one call per LogisticsInfo. A null info, or any
     * exception thrown by the row calls, is caught and ignored.
     */
    public void setData(LogisticsInfo info) {
        try {
            // A type outside the five cases matches nothing, and the call returns without changes.
            switch (info.type) {
                case SEVEN:
                    sevenView.bindData(0, R.string.pay_seven, info.originShippingFee, info.remind);
                    sevenView.resetLayout();
                    sevenView.applyActiveColors();
                    sevenView.setVisibility(VISIBLE);
                    sevenDivider.setVisibility(VISIBLE);
                    break;

                case CVS:
                    // isFamilyOnly picks the title: true gives R.string.pay_family and false gives
                    // R.string.pay_cvs. setDataWithPrice makes the same choice.
                    int cvsTitle = info.isFamilyOnly ? R.string.pay_family : R.string.pay_cvs;
                    cvsView.bindData(0, cvsTitle, info.originShippingFee, info.remind);
                    cvsView.resetLayout();
                    cvsView.applyActiveColors();
                    cvsView.setVisibility(VISIBLE);
                    cvsDivider.setVisibility(VISIBLE);
                    break;

                case COD:
                    codView.bindData(0, R.string.cash_on_delivery, info.originShippingFee, info.remind);
                    // Only the COD row gets this extra delivery remark, taken from
                    // R.string.taiwan_only.
                    codView.setDeliveryRemind(AppUtils.getString(R.string.taiwan_only));
                    codView.resetLayout();
                    codView.applyActiveColors();
                    codView.setVisibility(VISIBLE);
                    codDivider.setVisibility(VISIBLE);
                    break;
                case CREDIT:
                    creditView.bindData(0, R.string.pay_credit, info.originShippingFee, info.remind);
                    creditView.resetLayout();
                    creditView.applyActiveColors();
                    creditView.setVisibility(VISIBLE);
                    creditDivider.setVisibility(VISIBLE);
                    break;
                case LINEPay:
                    linePayView.bindData(0, R.string.pay_linepay, info.originShippingFee, info.remind);
                    linePayView.resetLayout();
                    linePayView.applyActiveColors();
                    linePayView.setVisibility(VISIBLE);
                    linePayDivider.setVisibility(VISIBLE);
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Any value other than the five row types selects nothing. A null type throws, because the
     * switch is not inside a try.
     */
    public void setDefaultSelect(PaymentType type) {
        switch (type) {
            case SEVEN:
                // Each select method skips its work when its type is already chosen, so calling
                // this twice with the same type posts only one KindEvent.
                selectSeven();
                break;
            case CVS:
                selectCvs();
                break;

            case COD:
                selectCod();
                break;

            case CREDIT:
                selectCredit();
                break;

            case LINEPay:
                selectLinePay();
                break;
        }
    }

    /**
     * Like setData, but shows shippingFee instead of originShippingFee, and only when cartItem
     * allows that type. A null cartItem throws inside the try and leaves the rows unchanged.
     */
    public void setDataWithPrice(LogisticsInfo info, int shippingFee, ShoppingCartListItem cartItem) {
        try {
            switch (info.type) {
                case SEVEN:
                    // When the cart flag is false the row keeps its current state, so a row that
                    // setData showed earlier stays visible.
                    if (cartItem.canUseSeven) {
                        // Unlike setData, this path calls neither resetLayout nor
                        // applyActiveColors, so the row keeps whatever styling it already had.
                        sevenView.bindData(0, R.string.pay_seven, shippingFee, info.remind);
                        sevenView.setVisibility(VISIBLE);
                        sevenDivider.setVisibility(VISIBLE);
                    }
                    break;

                case CVS:
                    if (cartItem.canUseCVS) {
                        int cvsTitle = info.isFamilyOnly ? R.string.pay_family : R.string.pay_cvs;
                        cvsView.bindData(0, cvsTitle, shippingFee, info.remind);
                        cvsView.setVisibility(VISIBLE);
                        cvsDivider.setVisibility(VISIBLE);
                    }
                    break;

                case COD:
                    if (cartItem.canUseCOD) {
                        codView.bindData(0, R.string.cash_on_delivery, shippingFee, info.remind);
                        codView.setDeliveryRemind(AppUtils.getString(R.string.taiwan_only));
                        codView.setVisibility(VISIBLE);
                        codDivider.setVisibility(VISIBLE);
                    }
                    break;
                case CREDIT:
                    if (cartItem.canUseCredit) {
                        creditView.bindData(0, R.string.pay_credit, shippingFee, info.remind);
                        creditView.setVisibility(VISIBLE);
                        creditDivider.setVisibility(VISIBLE);
                    }

                    break;
                case LINEPay:
                    if (cartItem.canUseLINEPay) {
                        linePayView.bindData(0, R.string.pay_linepay, shippingFee, info.remind);
                        linePayView.setVisibility(VISIBLE);
                        linePayDivider.setVisibility(VISIBLE);
                    }
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * For the row that matches info.type, swaps the selecting listener for a SelectPaymentListener
     * and calls setDisabled on that row. LINEPay and any other type hit default and keep their
     * current listener. The call is not wrapped in try, so a null info throws. A later
     * setClickListeners call puts the selecting listener back on the row.
     */
    public void setClickListenersWithInfo(LogisticsInfo info, int mode) {
        switch (info.type) {
            case SEVEN:
                sevenView.setOnClickListener(new SelectPaymentListener(info, mode));
                sevenView.setDisabled();
                break;

            case CVS:
                cvsView.setOnClickListener(new SelectPaymentListener(info, mode));
                cvsView.setDisabled();
                break;

            case COD:
                codView.setOnClickListener(new SelectPaymentListener(info, mode));
                codView.setDisabled();
                break;

            case CREDIT:
                creditView.setOnClickListener(new SelectPaymentListener(info, mode));
                creditView.setDisabled();
                break;

            default:
                break;
        }
    }
}
