/*
 * Builds three stacked rows of ArrowItemView for a product: payment methods, a shopping-costs
 * prompt and a detail entry. Each row sits in its own container and starts GONE. setData reveals
 * only the rows whose ProductItem fields are non-empty, and it wires taps to open
 * PaymentMethodDialog or ProductDetailDialog. The containers are chained with BELOW rules, so
 * initViews must create each container before the one that points at it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.order.view.ArrowItemView;
import app.dialog.PaymentMethodDialog;
import app.dialog.ProductDetailDialog;
import app.navigation.ClickThrottle;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductItem;

public class PaymentTitleView extends RelativeLayout {
    private ArrowItemView paymentView;
    private RelativeLayout paymentContainer;

    private ArrowItemView promptView;
    private RelativeLayout promptContainer;

    private ArrowItemView materialView;
    private RelativeLayout materialContainer;

    /**
     * This is the only constructor, so the view needs an AttributeSet, as when it is inflated from
     * a layout file.
     */
    public PaymentTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Each container must exist before the container below it reads its id, and each item view is
     * added into the container built just before it, so the init pairs run in this order.
     */
    private void initViews() {
        initPaymentContainer();
        initPaymentView();

        initPromptContainer();
        initPromptView();

        initMaterialContainer();
        initMaterialView();
    }

    /**
     * Third container, anchored below promptContainer; initPromptContainer must already have run.
     */
    private void initMaterialContainer() {
        materialContainer = new RelativeLayout(getContext());
        materialContainer.setId(View.generateViewId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, promptContainer.getId());
        materialContainer.setLayoutParams(layoutParams);

        this.addView(materialContainer);
    }

    private void initMaterialView() {
        materialView = new ArrowItemView(getContext());
        materialView.setId(View.generateViewId());
        // Uses the same arrow setup as paymentView: size 17 and the light gray right arrow, shown
        // by default.
        materialView.setArrowSize(17);
        materialView.setImage(R.drawable.ic_arrow_right_lightgray);
        materialView.showArrow();
        materialView.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(35));
        materialView.setLayoutParams(layoutParams);
        materialContainer.addView(materialView);
    }

    /**
     * First container; it has no BELOW rule, so it sits at the top of this view.
     */
    private void initPaymentContainer() {
        paymentContainer = new RelativeLayout(getContext());
        paymentContainer.setId(View.generateViewId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paymentContainer.setLayoutParams(layoutParams);

        this.addView(paymentContainer);
    }

    private void initPaymentView() {
        paymentView = new ArrowItemView(getContext());
        paymentView.setId(View.generateViewId());
        paymentView.setArrowSize(17);
        paymentView.setImage(R.drawable.ic_arrow_right_lightgray);
        paymentView.showArrow();
        paymentView.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(35));

        paymentView.setLayoutParams(layoutParams);
        paymentContainer.addView(paymentView);
    }

    private void initPromptContainer() {
        promptContainer = new RelativeLayout(getContext());
        promptContainer.setId(View.generateViewId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored below paymentContainer, and materialContainer in turn anchors below this one.
        layoutParams.addRule(RelativeLayout.BELOW, paymentContainer.getId());
        promptContainer.setLayoutParams(layoutParams);

        this.addView(promptContainer);
    }

    /**
     * Unlike the other two rows, no arrow image or size is set here; setData also calls hideArrow
     * on this row.
     */
    private void initPromptView() {
        promptView = new ArrowItemView(getContext());
        promptView.setId(View.generateViewId());
        promptView.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(35));
        promptView.setLayoutParams(layoutParams);

        promptContainer.addView(promptView);
    }

    /**
     * Each section is independent: a missing or empty field only skips its row, and rows shown by
     * an earlier call stay shown. Any exception, including one from a null productItem, is caught
     * and ignored.
     */
    public void setData(ProductItem productItem) {
        try {
            if (productItem.paymentInfo != null) {
                if (productItem.paymentInfo.paymentMethod != null && !productItem.paymentInfo.paymentMethod.isEmpty()) {
                    // The title comes from R.string.payment and the content is paymentMethod,
                    // joined with the given separator.
                    paymentView.setTitleAndContentWithSeparator(AppUtils.getString(R.string.payment), productItem.paymentInfo.paymentMethod,"．");
                    paymentView.setVisibility(VISIBLE);

                    // The tap opens the payment dialog only when logisticsInfo has entries. With
                    // none, the arrow is hidden and no listener is set, so the row is
                    // display-only.
                    if (productItem.paymentInfo.logisticsInfo != null && !productItem.paymentInfo.logisticsInfo.isEmpty()) {
                        paymentView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The listener captures productItem, so the dialog shows
                                    // paymentInfo as it is at tap time; any exception during the
                                    // tap is caught and ignored.
                                    if (productItem != null && productItem.paymentInfo != null) {
                                        if (ClickThrottle.allowSlowClick()) {
                                            PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(getContext(), R.style.FullHeightDialog);
                                            paymentMethodDialog.showDialog(getContext(), productItem.paymentInfo);
                                        }
                                    }

                                } catch (Exception ex) {

                                }
                            }
                        });

                    } else {
                        paymentView.hideArrow();
                    }
                }
            }

            if (productItem.prompt != null && !productItem.prompt.isEmpty()) {
                // The content is the prompt text. setActivities adds the R.string.offer_title
                // label, and hideArrow leaves the row without an arrow.
                promptView.setTitleAndContent(AppUtils.getString(R.string.shopping_costs), productItem.prompt);
                promptView.setActivities(AppUtils.getString(R.string.offer_title));
                promptView.hideArrow();
                promptView.setVisibility(VISIBLE);
            }

            if (productItem.material != null && !productItem.material.isEmpty()) {
                // The material text itself is not shown. The row's content is the fixed
                // R.string.origin_material string, and material only decides whether the row
                // appears.
                materialView.setTitleAndContent(AppUtils.getString(R.string.detail), AppUtils.getString(R.string.origin_material));
                materialView.setVisibility(VISIBLE);

                materialView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (productItem != null) {
                                if (ClickThrottle.allowSlowClick()) {
                                    // The dialog is shown first and only then given the product
                                    // and asked to bind its detail list.
                                    ProductDetailDialog productDetailDialog = new ProductDetailDialog(getContext(), R.style.FullHeightDialog);
                                    productDetailDialog.showSlideDialog(getContext());
                                    productDetailDialog.setProduct(productItem);
                                    productDetailDialog.bindDetailList();
                                }
                            }

                        } catch (Exception ex) {

                        }
                    }
                });
            }

        } catch (Exception ex) {

        }
    }
}
