/*
 * Builds, in code, a price bar with two parts: a left block showing a one-line title and a price
 * group, and a fixed-width action label on the right. init sizes the parts from the screen width
 * and runs setup steps in an order the layout rules need, because later views refer to the ids of
 * earlier ones. All setup methods reuse one layoutParams field, but each gives its view a fresh
 * instance. The public setters fill in the title, price, original price and action text. Price
 * views start hidden and become visible only once a positive amount arrives.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import state.ScreenInfo;

public class OrderPriceBar extends RelativeLayout {

    /**
     * Spans the left share of the bar at full height and holds the placeholder, the title and
     * rightContainer, so rules among those three resolve inside it.
     */
    private RelativeLayout leftContainer;
    /**
     * Nested inside leftContainer rather than added to the bar, so it can align to titleText,
     * which is a sibling there.
     */
    private RelativeLayout rightContainer;

    private ZalrirexTextView titleText;
    private ZalrirexTextView priceText;
    private ZalrirexTextView currencyText;
    private ZalrirexTextView addText;

    /**
     * Working field that each setup step overwrites with a new instance before assigning it to one
     * view; no view shares params with another.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public OrderPriceBar(Context context) {
        super(context);
        init();
    }

    private RelativeLayout originalPriceContainer;
    private ZalrirexTextView originalPriceText;
    private RelativeLayout strikeLine;
    private RelativeLayout dividerContainer;

    private ScreenInfo screenInfo;

    /**
     * Width of leftContainer: 69.5% of the screen width, rounded up; a 1080 px screen gives 1080 /
     * 100 * 69.5 = 750.6, so 751 px.
     */
    private int containerWidth;
    /**
     * Fixed width of the price group in dp, converted to pixels when rightContainer is created.
     */
    private int rightWidthDp = 95;

    /**
     * Screen info must be read first because every percentage width below derives from it.
     */
    private void init() {

        screenInfo = AppUtils.getScreenSize();

        containerWidth = AppUtils.ceilToInt((double) screenInfo.width / 100 * 69.5);

        // Order matters: the title needs leftContainer, rightContainer aligns to titleText's id,
        // price sits left of the original-price container and currency left of price, and the add
        // text and strike line sit right of leftContainer's id.
        setupBackground();
        setupLeftContainer();
        setupTitle();

        setupRightContainer();
        setupOriginalPriceContainer();
        setupOriginalPrice();
        setupPrice();
        setupCurrency();

        setupDivider();
        setupAddText();
        setupStrikeLine();
    }

    private void setupAddText() {

        addText = new ZalrirexTextView(getContext());
        addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addText.setGravity(Gravity.CENTER);
        addText.setTextColor(AppUtils.getColor(R.color.white));
        addText.setBackgroundColor(AppUtils.getColor(R.color.zalrirex_brown));

        // Local width for the action label, 30.5% of the screen, rounded up; on 1080 px that is
        // 329.4, so 330 px. It shadows the field of the same name.
        int containerWidth = AppUtils.ceilToInt((double) screenInfo.width / 100 * 30.5);
        layoutParams = new RelativeLayout.LayoutParams(containerWidth, LayoutParams.MATCH_PARENT);
        // RIGHT_OF needs leftContainer's generated id, which is why setupLeftContainer runs before
        // this.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());
        addText.setLayoutParams(layoutParams);

        addText.setText(AppUtils.getString(R.string.post_order));

        addView(addText);
    }

    private void setupBackground() {

        setBackgroundColor(AppUtils.getColor(R.color.login_gray));
    }

    private void setupStrikeLine() {

        strikeLine = new RelativeLayout(getContext());
        strikeLine.setBackgroundColor(AppUtils.getColor(R.color.brown_white));
        strikeLine.setVisibility(GONE);

        // Same 30.5% width as the action label, so this 1 px line lies along the label's bottom
        // edge.
        int containerWidth = AppUtils.ceilToInt((double) screenInfo.width / 100 * 30.5);
        int height = AppUtils.dpToPx(1);
        layoutParams = new RelativeLayout.LayoutParams(containerWidth, height);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        strikeLine.setLayoutParams(layoutParams);

        addView(strikeLine);
    }

    private void setupCurrency() {

        currencyText = new ZalrirexTextView(getContext());
        currencyText.setId(generateViewId());
        currencyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_small));
        currencyText.setTextColor(AppUtils.getColor(R.color.red));
        currencyText.setText("$");
        currencyText.setVisibility(GONE);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the "$" sign directly left of the price, so the group reads currency, price,
        // original price from left to right.
        layoutParams.addRule(RelativeLayout.LEFT_OF, priceText.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        currencyText.setLayoutParams(layoutParams);

        rightContainer.addView(currencyText);
    }

    private void setupOriginalPriceContainer() {

        originalPriceContainer = new RelativeLayout(getContext());
        originalPriceContainer.setId(generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 10 dp right margin keeps the rightmost item, the struck-through original price, off
        // the container edge.
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(10), 0);
        // Anchored at the bottom right, so the price and currency chained to its left share this
        // bottom line.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        originalPriceContainer.setLayoutParams(layoutParams);

        rightContainer.addView(originalPriceContainer);
    }

    private void setupOriginalPrice() {

        originalPriceText = new ZalrirexTextView(getContext());
        originalPriceText.setId(generateViewId());
        originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_small));
        originalPriceText.setTextColor(AppUtils.getColor(R.color.gray));
        // ORs the strike-through flag into the current flags so any flags already set on the paint
        // stay on.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText.setVisibility(GONE);

        // The 8 dp left padding separates the original price from the current price beside it.
        originalPriceText.setPadding(AppUtils.dpToPx(8), 0, 0, 0);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        originalPriceText.setLayoutParams(layoutParams);

        originalPriceContainer.addView(originalPriceText);
    }

    private void setupRightContainer() {

        rightContainer = new RelativeLayout(getContext());

        // ALIGN_BOTTOM uses titleText's id, so setupTitle must have run; the group's bottom lines
        // up with the title's bottom.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(rightWidthDp), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleText.getId());
        rightContainer.setLayoutParams(layoutParams);

        leftContainer.addView(rightContainer);
    }

    private void setupPrice() {

        priceText = new ZalrirexTextView(getContext());
        priceText.setId(generateViewId());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
        priceText.setTextColor(AppUtils.getColor(R.color.red));
        // The 10 dp top padding adds height above the price digits.
        priceText.setPadding(AppUtils.dpToPx(2), AppUtils.dpToPx(10), 0, 0);
        priceText.setVisibility(GONE);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Needs originalPriceContainer's id, so setupOriginalPriceContainer must precede this.
        layoutParams.addRule(RelativeLayout.LEFT_OF, originalPriceContainer.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        priceText.setLayoutParams(layoutParams);

        rightContainer.addView(priceText);
    }

    private void setupLeftContainer() {

        leftContainer = new RelativeLayout(getContext());
        // A generated id lets the add text and strike line refer to this container in RIGHT_OF
        // rules.
        leftContainer.setId(generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(
                containerWidth,
                LayoutParams.MATCH_PARENT
        );
        leftContainer.setLayoutParams(layoutParams);

        addView(leftContainer);
    }

    private void setupTitle() {

        // Invisible placeholder that reserves the height of the large price text
        ZalrirexTextView alignView = new ZalrirexTextView(getContext());
        alignView.setId(generateViewId());
        alignView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
        alignView.setTextColor(AppUtils.getColor(R.color.red));
        alignView.setText("ALIGN");
        alignView.setVisibility(INVISIBLE);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alignView.setLayoutParams(layoutParams);

        leftContainer.addView(alignView);

        titleText = new ZalrirexTextView(getContext());
        titleText.setId(generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        titleText.setTextColor(AppUtils.getColor(R.color.dark_black));
        // Single line, cut with an ellipsis at the end, and capped at 48% of the screen width;
        // 1080 px gives 518.4, so 519 px.
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setMaxWidth(AppUtils.ceilToInt((double) screenInfo.width / 100 * 48));

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered vertically in leftContainer, with a 10 dp left inset from the bar's edge.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        titleText.setLayoutParams(layoutParams);

        leftContainer.addView(titleText);
    }

    private void setupDivider() {

        dividerContainer = new RelativeLayout(getContext());
        dividerContainer.setBackgroundColor(AppUtils.getColor(R.color.gray_white));

        // 70% of the screen width, rounded up (756 px on a 1080 px screen), and 1 dp tall. With no
        // position rules it sits at the bar's top-left.
        int containerWidth = AppUtils.ceilToInt((double) screenInfo.width / 100 * 70);
        layoutParams = new RelativeLayout.LayoutParams(containerWidth, AppUtils.dpToPx(1));
        dividerContainer.setLayoutParams(layoutParams);

        addView(dividerContainer);
    }

    public void setAddText(String text) {

        // Any exception from setting the text is caught and ignored, so the previous label stays.
        try {
            addText.setText(text);
        }
        catch (Exception exception) {
        }
    }

    public void setAddTextOnClickListener(OnClickListener clickListener) {

        addText.setOnClickListener(clickListener);
    }

    public void setOriginalPrice(int price) {

        try {
            // Visibility only switches on here. A zero or negative price still updates the text,
            // but never hides a view that an earlier call made visible.
            if (price > 0)
                originalPriceText.setVisibility(VISIBLE);

            // If formatting throws, the catch leaves the old text in place, although visibility
            // may already have changed above.
            originalPriceText.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), price));
        }
        catch (Exception exception) {
        }
    }

    public void setPrice(int price) {

        try {
            // The price and its "$" sign become visible together, and only for a positive amount.
            if (price > 0) {
                priceText.setVisibility(VISIBLE);
                currencyText.setVisibility(VISIBLE);
            }

            priceText.setText(AppUtils.formatNumberWithComma(price));
        }
        catch (Exception exception) {
        }
    }

    public void setPriceTitle(String title) {

        try {
            // A failure while setting the title is swallowed, like the other setters.
            titleText.setText(title);
        }
        catch (Exception e) {
        }
    }
}
