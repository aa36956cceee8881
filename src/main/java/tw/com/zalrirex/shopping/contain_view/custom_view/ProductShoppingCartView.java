/*
 * Builds a white product row in code: a 72 dp product image on the left, a price block and event
 * badge to its right, a close button at the top-right and a hidden info button beside it. The
 * constructor runs initViews() once. Views are placed with RelativeLayout rules that name earlier
 * views' IDs, so the order of the init steps is fixed. Setters fill in the price, original price,
 * badge and image and attach listeners. Alongside the views, the class keeps the chosen color,
 * size and color index, and composes the selection text returned by getInfo().
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.order.view.FilletImageView;
import app.util2.AppUtils;

import logging.Logger;

public class ProductShoppingCartView extends RelativeLayout {
    private RelativeLayout rootLayout;
    private RelativeLayout priceLayout;
    private ZalrirexTextView currencyView;
    private ZalrirexTextView placeholderView;
    private ZalrirexTextView priceView;
    private ZalrirexTextView originalPriceView;
    private ZalrirexTextView eventView;
    /**
     * Scratch params shared by the init methods; each assigns a fresh instance before using it, so
     * no two views share one params object.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private FilletImageView productImage;
    private RelativeLayout closeLayout;
    private ZalrirexImageView closeImage;
    private RelativeLayout detailLayout;
    private ZalrirexImageView detailImage;

    private String colorName = "";
    private String sizeName = "";
    /**
     * Default selection text, a choose-color-and-size prompt, returned by getInfo() until
     * setColorText() or setSize() replaces it.
     */
    private String infoText = AppUtils.getString(R.string.please_choose) + " " + AppUtils.getString(R.string.shopping_cart_dialog_color) + " " + AppUtils.getString(R.string.shopping_cart_dialog_size);
    private int colorIndex = 0;
    /**
     * 72 dp in px; used for the square image and, together with the doubled side margin, for the
     * row height.
     */
    private double imageSize = AppUtils.dpToPx(72);

    public ProductShoppingCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Clears the image, the texts and the icon backgrounds and nulls the fields, then
     * removeAllViews() detaches rootLayout and every child under it. initViews() runs only from
     * the constructor, so these fields stay null afterwards.
     */
    public void release() {
        if (productImage != null) {
            productImage.clear();
            productImage = null;
        }
        if (rootLayout != null) {
            rootLayout = null;
        }
        if (priceLayout != null) {
            priceLayout = null;
        }
        if (currencyView != null) {
            currencyView.setText(null);
            currencyView = null;
        }
        if (priceView != null) {
            priceView.setText(null);
            priceView = null;
        }
        if (originalPriceView != null) {
            originalPriceView.setText(null);
            originalPriceView = null;
        }
        if (closeLayout != null) {
            closeLayout = null;
        }
        if (closeImage != null) {
            closeImage.setBackgroundResource(0);
            closeImage = null;
        }
        if (detailLayout != null) {
            detailLayout = null;
        }
        if (detailImage != null) {
            detailImage.setBackgroundResource(0);
            detailImage = null;
        }
        removeAllViews();

    }

    /**
     * The image precedes the price block, which sits RIGHT_OF it, and the badge, which sits BELOW
     * the price block. The placeholder and currency texts precede the price anchored to the
     * currency, which in turn precedes the struck original price. The close area precedes the
     * detail area placed LEFT_OF it.
     */
    private void initViews() {
        initRoot();
        initImage();
        initPriceLayout();
        initPriceTexts();
        initPrice();
        initOriginalPrice();
        initEvent();
        initCloseLayout();
        initCloseIcon();
        initDetailLayout();
        initDetailIcon();
    }

    private void initEvent() {
        eventView = new ZalrirexTextView(getContext());
        eventView.setId(View.generateViewId());
        eventView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        eventView.setTextColor(AppUtils.getColor(R.color.white));
        eventView.setMaxLines(1);
        eventView.setIncludeFontPadding(false);
        eventView.setGravity(Gravity.CENTER);
        eventView.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(3), AppUtils.dpToPx(5), AppUtils.dpToPx(3));
        eventView.setBackgroundResource(R.drawable.design_radius_red);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(5), 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        layoutParams.addRule(RelativeLayout.BELOW, priceLayout.getId());
        eventView.setLayoutParams(layoutParams);
        rootLayout.addView(eventView);
    }

    private void initRoot() {
        Context context = getContext();
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        // The height is the image plus two margins; e.g. if dpToPx(72) is 216 and the doubled
        // margin is 60, the height is 276 px.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.ceilToInt(imageSize + AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)));
        rootLayout.setLayoutParams(layoutParams);
        addView(rootLayout);
    }

    private void initCloseIcon(){
        Context context = getContext();
        closeImage = new ZalrirexImageView(context);
        closeImage.setId(View.generateViewId());
        closeImage.setBackgroundResource(R.drawable.ic_close_gray);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18));
        // The 18 dp icon sits inside a 50 dp area at the top-right, 15 dp down and 17 dp in from
        // the right.
        layoutParams.setMargins(0, AppUtils.dpToPx(15), AppUtils.dpToPx(17), AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeImage.setLayoutParams(layoutParams);
        closeLayout.addView(closeImage);
    }

    private void initCloseLayout(){
        Context context = getContext();
        closeLayout = new RelativeLayout(context);
        closeLayout.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(50), AppUtils.dpToPx(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.setLayoutParams(layoutParams);
        rootLayout.addView(closeLayout);
    }

    private void initDetailIcon(){
        Context context = getContext();
        detailImage = new ZalrirexImageView(context);
        detailImage.setBackgroundResource(R.drawable.ic_info);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18));
        layoutParams.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        layoutParams.addRule(CENTER_HORIZONTAL);
        detailImage.setLayoutParams(layoutParams);
        detailLayout.addView(detailImage);
    }

    private void initDetailLayout(){
        Context context = getContext();
        detailLayout = new RelativeLayout(context);
        detailLayout.setId(View.generateViewId());
        // Starts GONE; it is 40 x 35 dp and placed LEFT_OF the close area.
        detailLayout.setVisibility(View.GONE);
            layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(40), AppUtils.dpToPx(35));
            layoutParams.addRule(LEFT_OF, closeLayout.getId());

        detailLayout.setLayoutParams(layoutParams);
        rootLayout.addView(detailLayout);
    }

    private void initImage() {
        productImage = new FilletImageView(getContext());
        productImage.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(imageSize), AppUtils.ceilToInt(imageSize));
        layoutParams.setMargins(AppUtils.dpToPx(20), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0);
        productImage.setLayoutParams(layoutParams);
        rootLayout.addView(productImage);
    }

    /**
     * The invisible "A", in the price's font size, gives the price block its height and a
     * baseline; INVISIBLE, unlike GONE, keeps it in layout. The currency sign aligns to that
     * baseline and the price aligns to the currency. So the small sign and the large digits share
     * one baseline, and the sign keeps its place even when the price is GONE.
     */
    private void initPriceTexts() {
        placeholderView = new ZalrirexTextView(getContext());
        placeholderView.setId(View.generateViewId());
        placeholderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxxx_large));
        placeholderView.setTextColor(AppUtils.getColor(R.color.red));
        placeholderView.setText("A");
        placeholderView.setVisibility(INVISIBLE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(4));
        placeholderView.setLayoutParams(layoutParams);
        priceLayout.addView(placeholderView);

        currencyView = new ZalrirexTextView(getContext());
        currencyView.setId(View.generateViewId());
        currencyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        currencyView.setTextColor(AppUtils.getColor(R.color.red));
        currencyView.setMaxLines(1);
        currencyView.setEllipsize(TextUtils.TruncateAt.END);
        currencyView.setText(AppUtils.getString(R.string.dollar_sign));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, placeholderView.getId());
        currencyView.setLayoutParams(layoutParams);
        priceLayout.addView(currencyView);
    }

    private void initOriginalPrice() {
        originalPriceView = new ZalrirexTextView(getContext());
        originalPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        originalPriceView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        originalPriceView.setMaxLines(1);
        originalPriceView.setEllipsize(TextUtils.TruncateAt.END);
        // Keeps the paint's existing flags and adds the line-through.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, AppUtils.dpToPx(2));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, priceView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, priceView.getId());
        originalPriceView.setLayoutParams(layoutParams);
        priceLayout.addView(originalPriceView);
    }

    private void initPriceLayout(){
        priceLayout = new RelativeLayout(getContext());
        priceLayout.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(5), 0, 0);
        // The block's top lines up with the image's top, then is shifted 5 dp down and 10 dp
        // right.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, productImage.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, productImage.getId());
        priceLayout.setLayoutParams(layoutParams);
        rootLayout.addView(priceLayout);
    }

    private void initPrice(){
        priceView = new ZalrirexTextView(getContext());
        priceView.setId(View.generateViewId());
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxxx_large));
        priceView.setTextColor(AppUtils.getColor(R.color.red));
        priceView.setMaxLines(1);
        priceView.setEllipsize(TextUtils.TruncateAt.END);
        priceView.setPadding(AppUtils.dpToPx(2), AppUtils.dpToPx(2),0,0);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, currencyView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, currencyView.getId());
        priceView.setLayoutParams(layoutParams);
        priceLayout.addView(priceView);
    }

    /**
     * Builds the select_already text plus the color, adding " - " and the size when a size is
     * stored, then stores the color. Example: with sizeName "M", setColorText("Red") gives the
     * resource text followed by "Red - M". colorText should be non-null, because setSize() later
     * calls isEmpty() on colorName.
     */
    public void setColorText(String colorText) {
        if (!sizeName.isEmpty()){
            infoText = AppUtils.getString(R.string.select_already) + colorText + " - " + sizeName;
        } else {
            infoText = AppUtils.getString(R.string.select_already) + colorText;
        }
        colorName =colorText;
    }

    /**
     * When a color is stored, the separator is added only for a non-empty size, so setSize("")
     * after "Red" leaves the text ending in "Red". With no color stored, the size alone follows
     * the prefix. size must be non-null, because it is read with isEmpty() here and in
     * setColorText().
     */
    public void setSize(String size) {
        if (!colorName.isEmpty()){
            infoText = AppUtils.getString(R.string.select_already) + colorName + ((size.isEmpty()?"":" - ") + size);
        } else {
            infoText = AppUtils.getString(R.string.select_already) + size;
        }
        sizeName = size;
    }

    public void setImageViewOnClickListener(OnClickListener v) {
        productImage.setOnClickListener(v);
    }

    public void setActivitiesViewOnClickListener(OnClickListener v) {
        eventView.setOnClickListener(v);
    }

    public void setDetailImageOnClickListener(OnClickListener v) {
        detailLayout.setOnClickListener(v);
        detailImage.setOnClickListener(v);
    }

    /**
     * Installs a touch listener, not a click listener, on both the 50 dp area and the icon, so the
     * caller receives raw touch events.
     */
    public void setCloseOnClickListener(OnTouchListener v) {
        closeLayout.setOnTouchListener(v);
        closeImage.setOnTouchListener(v);
    }

    /**
     * Null or empty text hides the badge; any other text is shown as given.
     */
    public void setEvent(String eventViewText) {
        if (eventViewText != null && !eventViewText.isEmpty()) {
            eventView.setText(eventViewText);
            eventView.setVisibility(View.VISIBLE);
        } else {
            eventView.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty input hides the original price. Otherwise the text must parse as an integer,
     * since Integer.valueOf throws NumberFormatException out of this method; the value is then
     * formatted with the dollar sign by formatSmallPrice.
     */
    public void setOriginalPrice(String originalPrice) {
        if (originalPrice != null && !originalPrice.equals("")) {
            originalPriceView.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), Integer.valueOf(originalPrice)));
            originalPriceView.setVisibility(View.VISIBLE);
        } else {
            originalPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * The price is shown exactly as passed, with no formatting; the currency sign is a separate
     * view.
     */
    public void setPrice(String price) {
        if (price != null && !price.equals("")) {
            priceView.setText(price);
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }
    }

    /**
     * colorIndex is stored only when setData() returns normally; on an exception the error is
     * logged and the previous index is kept.
     */
    public void setImage(String imageUrl, int colorIndex) {
        try {
            productImage.setData(imageUrl);
            this.colorIndex = colorIndex;
        } catch (Exception e) {
            Logger.log("ShoppingCartView-Image", e.toString());
        }
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public String getInfo() {
        return infoText;
    }
}
