/*
 * Draws one recommended product as a dark rounded 130 dp card with its name, price, a
 * struck-through original price or a state label, a cart icon, and an optional pointer arrow on
 * one side. The constructor builds every child once, with two arrows first and those placed after
 * the card last, because each relative rule needs its anchor's id. setData fills the card from a
 * RecommendationProduct and picks which price or state views show, setDirection reveals one arrow,
 * and isPurchasable decides the cart icon. Each view also owns a ShoppingCartDialog that callers
 * fetch through getShoppingCartDialog.
 */
package app.order.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dialog.ShoppingCartDialog;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.RecommendationProduct;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class RecommendationItemView extends RelativeLayout {
    private RelativeLayout container;
    private ZalrirexTextView nameText;
    private ZalrirexTextView priceText;
    private ZalrirexTextView originPriceText;
    private ZalrirexTextView stateText;

    private ZalrirexImageView cartIcon;
    private ZalrirexImageView arrowLeft;
    private ZalrirexImageView arrowUp;
    private ZalrirexImageView arrowRight;
    private ZalrirexImageView arrowDown;
    private ShoppingCartDialog shoppingCartDialog;

    public RecommendationItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The left and up arrows must exist before container, which sits below arrowUp and right
        // of arrowLeft, while the right and down arrows come after because they anchor to
        // container. Inside the card, nameText precedes priceText, and priceText precedes the
        // three views aligned to it.
        createArrowLeft();
        createArrowUp();
        createContainer();
        createNameText();
        createPriceText();
        createOriginalPriceText();
        createStateText();
        createCartIcon();
        createArrowRight();
        createArrowDown();
        createShoppingCartDialog();
    }

    private void createArrowDown() {
        arrowDown = new ZalrirexImageView(getContext());
        arrowDown.setId(View.generateViewId());
        arrowDown.setBackgroundResource(R.drawable.ic_outfit_arrow_down);
        arrowDown.setVisibility(GONE);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(12), AppUtils.dpToPx(6));
        params.addRule(RelativeLayout.BELOW, container.getId());
        params.addRule(CENTER_HORIZONTAL);
        arrowDown.setLayoutParams(params);

        addView(arrowDown);
    }

    private void createCartIcon() {
        cartIcon = new ZalrirexImageView(getContext());
        cartIcon.setId(View.generateViewId());
        cartIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        cartIcon.setBackgroundResource(R.drawable.ic_cart_white);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(15));
        // The right edge follows nameText, which fills the card minus its 7 dp margins, and the
        // bottom lines up with the price row.
        params.addRule(ALIGN_RIGHT, nameText.getId());
        params.addRule(ALIGN_BOTTOM, priceText.getId());

        cartIcon.setLayoutParams(params);
        container.addView(cartIcon);
    }

    private void createContainer() {
        container = new RelativeLayout(getContext());
        container.setId(View.generateViewId());
        container.setBackground(createBackground());

        LayoutParams params = new LayoutParams(AppUtils.dpToPx(130), LayoutParams.WRAP_CONTENT);
        // While the arrows are GONE they take no space, so the card sits at the top-left.
        params.addRule(BELOW, arrowUp.getId());
        params.addRule(RIGHT_OF, arrowLeft.getId());
        container.setLayoutParams(params);
        addView(container);
    }

    private void createArrowLeft() {
        arrowLeft = new ZalrirexImageView(getContext());
        arrowLeft.setId(View.generateViewId());
        arrowLeft.setBackgroundResource(R.drawable.ic_outfit_arrow_left);
        arrowLeft.setVisibility(GONE);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(6), AppUtils.dpToPx(12));
        params.addRule(CENTER_VERTICAL);
        arrowLeft.setLayoutParams(params);

        addView(arrowLeft);
    }

    private void createOriginalPriceText() {
        originPriceText = new ZalrirexTextView(getContext());
        originPriceText.setId(View.generateViewId());
        originPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_small));
        originPriceText.setTextColor(AppUtils.getColor(R.color.gray_b));
        originPriceText.setMaxLines(1);
        originPriceText.setEllipsize(TextUtils.TruncateAt.END);
        // ORs in the strike-through flag so the paint keeps its other flags.
        originPriceText.setPaintFlags( originPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originPriceText.setPadding(AppUtils.dpToPx(6),0,0,AppUtils.dpToPx(1));
        originPriceText.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, priceText.getId());
        params.addRule(ALIGN_BOTTOM, priceText.getId());
        originPriceText.setLayoutParams(params);
        container.addView(originPriceText);
    }

    private void createPriceText() {
        priceText = new ZalrirexTextView(getContext());
        priceText.setId(View.generateViewId());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        priceText.setTextColor(AppUtils.getColor(R.color.white));
        priceText.setMaxLines(1);
        priceText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The 7 dp bottom margin is the gap between the price row and the card's bottom edge,
        // since the card wraps its content.
        params.setMargins(AppUtils.dpToPx(7), AppUtils.dpToPx(2), 0, AppUtils.dpToPx(7));
        params.addRule(BELOW, nameText.getId());
        priceText.setLayoutParams(params);
        container.addView(priceText);
    }

    private GradientDrawable createBackground() {
        // An 8 dp corner radius over a translucent dark fill, built as a new drawable for each
        // card.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.dpToPx(8));
        background.setColor(AppUtils.getColor(R.color.translucent_super_dark_black));
        return background;
    }

    private void createStateText() {
        stateText = new ZalrirexTextView(getContext());
        stateText.setId(View.generateViewId());
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        stateText.setTextColor(AppUtils.getColor(R.color.white));
        stateText.setMaxLines(1);
        stateText.setEllipsize(TextUtils.TruncateAt.END);
        stateText.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(2), 0, 0);
        // Placed over the price's slot. setData makes the price INVISIBLE rather than GONE, so
        // this anchor keeps its position and size and the cart icon's bottom alignment still
        // holds.
        params.addRule(ALIGN_TOP, priceText.getId());
        params.addRule(ALIGN_LEFT, priceText.getId());
        stateText.setLayoutParams(params);

        container.addView(stateText);
    }

    private void createArrowRight() {
        arrowRight = new ZalrirexImageView(getContext());
        arrowRight.setId(View.generateViewId());
        arrowRight.setBackgroundResource(R.drawable.ic_outfit_arrow_right);
        arrowRight.setVisibility(GONE);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(6), AppUtils.dpToPx(12));
        params.addRule(RIGHT_OF, container.getId());
        params.addRule(CENTER_VERTICAL);
        arrowRight.setLayoutParams(params);

        addView(arrowRight);
    }

    private void createShoppingCartDialog() {
        // Built once per item view with the full-height style; nothing in this class shows it.
        shoppingCartDialog = new ShoppingCartDialog(getContext(), R.style.FullHeightDialog);
    }

    private void createNameText() {
        nameText = new ZalrirexTextView(getContext());
        nameText.setId(View.generateViewId());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        nameText.setTextColor(AppUtils.getColor(R.color.gray_b));
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(7), AppUtils.dpToPx(5), AppUtils.dpToPx(7), 0);

        nameText.setLayoutParams(params);
        container.addView(nameText);
    }

    private void createArrowUp() {
        arrowUp = new ZalrirexImageView(getContext());
        arrowUp.setId(View.generateViewId());
        arrowUp.setBackgroundResource(R.drawable.ic_outfit_arrow_up);
        arrowUp.setVisibility(GONE);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(12), AppUtils.dpToPx(6));
        params.addRule(CENTER_HORIZONTAL);
        arrowUp.setLayoutParams(params);

        addView(arrowUp);
    }

    /**
     * True only for enabled items that are not sold out, or enabled items flagged unavailable. An
     * enabled sold-out item that is not unavailable gives false, an enabled unavailable one gives
     * true even if also sold out, and any disabled item gives false.
     */
    public boolean isPurchasable(RecommendationProduct item) {
        if (item.isEnabled && !item.isSoldOut() ||
                item.isEnabled && item.isUnavailable()) {
            return true;
        }

        return false;
    }

    public ShoppingCartDialog getShoppingCartDialog() {
        return shoppingCartDialog;
    }

    public void setData(RecommendationProduct item) {
        // Any exception, such as one from a null item, is swallowed, leaving whatever was set
        // before it.
        try {
            nameText.setText(item.name);
            // Cart icon visibility is decided before the state checks, so it applies even when a
            // state label replaces the price.
            cartIcon.setVisibility(isPurchasable(item) ? VISIBLE : GONE);

            // Unavailable is tested before sold out, so an item that is both shows the coming-soon
            // label; either branch returns before any price is written.
            if (item.isUnavailable()) {
                priceText.setVisibility(INVISIBLE);
                stateText.setVisibility(VISIBLE);
                stateText.setText(AppUtils.getString(R.string.recommendation_coming_soon));
                return;
            }

            if (item.isSoldOut()) {
                priceText.setVisibility(INVISIBLE);
                stateText.setVisibility(VISIBLE);
                stateText.setText(AppUtils.getString(R.string.recommendation_sold_out));
                return;
            }

            priceText.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign),
                    item.price, AppUtils.getDimenPx(R.dimen.font_xxx_small)));

            int originPrice = item.originPrice;

            // The original price shows only when it is positive and above the current price: a
            // price of 590 with an original of 790 shows a struck 790, while an original of 0 or
            // 500 stays hidden.
            if (originPrice > 0) {
                if (originPrice > item.price) {
                    originPriceText.setVisibility(VISIBLE);
                    originPriceText.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign),
                            item.originPrice, AppUtils.getDimenPx(R.dimen.font_xxx_small)));
                }
            }
        } catch (Exception e) {

        }

    }

    // 1: up, 2: right, 3: down, 4: left
    public void setDirection(int direction) {
        // Only reveals the requested arrow and never hides the others, so calling twice with
        // different values shows two arrows; values outside 1 to 4 change nothing.
        switch (direction) {
            case 4:
                arrowLeft.setVisibility(VISIBLE);
                arrowLeft.setBackgroundResource(R.drawable.ic_outfit_arrow_left);
                break;

            case 1:
                arrowUp.setVisibility(VISIBLE);
                arrowUp.setBackgroundResource(R.drawable.ic_outfit_arrow_up);
                break;

            case 2:
                arrowRight.setVisibility(VISIBLE);
                arrowRight.setBackgroundResource(R.drawable.ic_outfit_arrow_right);
                break;

            case 3:
                arrowDown.setVisibility(VISIBLE);
                arrowDown.setBackgroundResource(R.drawable.ic_outfit_arrow_down);
                break;
        }
    }
}
