/*
 * Builds a white product tile in code: a content column holding the product image, a spacer, a
 * one-line title, a price row (price, struck-through original price and a hidden badge) and a
 * hidden cart button. The constructor runs initViews(), whose steps must keep their order because
 * each view is placed with RelativeLayout rules that read the ID of a view made earlier. bind()
 * sizes the image to a given width, keeping the item's aspect ratio, then loads it and sets or
 * hides the title. reset() blanks the tile for reuse, release() detaches and drops the views, and
 * initView() rebuilds them afterwards.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.FocusGridItem;
import tw.com.zalrirex.shopping.enum_package.ScopeType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class ProductModelView extends RelativeLayout {
    private ZalrirexTextView titleView;
    private ZalrirexTextView priceView;
    private ZalrirexTextView originalPriceView;
    private ZalrirexTextView limitedView;

    private ZalrirexLoadImageView productImage;
    private ZalrirexImageView addImage;
    private RelativeLayout contentLayout;
    private RelativeLayout priceLayout;
    private RelativeLayout spacerLayout;
    private RelativeLayout addLayout;

    private String imageUrl;
    /**
     * Half of the content width left after two side margins and a 13 dp gap. Example: if the
     * content is 1080 px wide, each margin is 48 px and dpToPx(13) is 39, the value before
     * ceilToInt is (1080 - 135) / 2 = 472.5.
     */
    private int imageWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(13))) / 2d);

    /**
     * Both are dp values passed through dpToPx when used: addSize is the side of the square cart
     * area, and bottomMargin is the gap under the price row.
     */
    private int addSize = 32;
    private int bottomMargin = 10;

    /**
     * Each entry is set to GONE by reset().
     */
    private ArrayList<ZalrirexLoadImageView> imageViews = new ArrayList<>();

    public ProductModelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Results are not used
        AppUtils.dpToPx(6);
        AppUtils.dpToPx(14);

        initViews();
    }

    /**
     * Tears the tile down: the content and add layouts lose their children, the image is released,
     * the cart icon is recycled and the texts are cleared before each field is nulled, then this
     * layout's own children are removed. contentLayout ends null, which is the flag initView()
     * checks before rebuilding. Fields not handled here keep their old objects until initViews()
     * assigns new ones.
     */
    public void release() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (productImage != null) {
            productImage.release();
            productImage = null;
        }
        if (addLayout != null) {
            addLayout.removeAllViews();
            addLayout = null;
        }
        if (addImage != null) {
            addImage.recycle();
            addImage = null;
        }
        if (titleView != null) {
            titleView.setText(null);
            titleView = null;
        }
        if (priceView != null) {
            priceView.setText(null);
            priceView = null;
        }
        removeAllViews();
    }

    /**
     * Builds the tile's views where release() has dropped them; a new tile has them from its
     * constructor.
     */
    public void initView() {
        if (contentLayout == null) {
            initViews();
        }
    }

    /**
     * contentLayout must exist before anything is added to it. The spacer sits BELOW the image,
     * the title BELOW the spacer, and the price row and cart area BELOW the title. The original
     * price is RIGHT_OF the price and the badge RIGHT_OF the original price. So each anchor must
     * be created, with its generated ID, before the view that names it.
     */
    private void initViews() {
        initBackground();
        initContent();
        initImage();
        initSpacer();
        initTitle();
        initPriceLayout();
        initPrice();
        initOriginalPrice();
        initLimitedView();
        initAddLayout();
        initAddImage();
    }

    private void initAddImage(){
        addImage = new ZalrirexImageView(getContext());
        addImage.setId(View.generateViewId());
        addImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addImage.setBackgroundResource(R.drawable.ic_cart_deep_gray);
        // The 28 dp icon sits at the bottom-right of the 32 dp add area, lifted 4 dp.
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(28), AppUtils.dpToPx(28));
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(4));
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addImage.setLayoutParams(layoutParams);
        addLayout.addView(addImage);
    }

    private void initAddLayout(){
        addLayout = new RelativeLayout(getContext());
        addLayout.setId(View.generateViewId());
        // Starts GONE until setAddRelativeLayoutShow(true); its right edge lines up with the
        // image's.
        addLayout.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(addSize), AppUtils.dpToPx(addSize));
        layoutParams.addRule(BELOW, titleView.getId());
        layoutParams.addRule(ALIGN_RIGHT, productImage.getId());
        addLayout.setLayoutParams(layoutParams);
        contentLayout.addView(addLayout);
    }

    private void initSpacer(){
        spacerLayout = new RelativeLayout(getContext());
        spacerLayout.setId(View.generateViewId());
        // An empty row of tile width whose 10 dp top margin spaces the title from the image, until
        // bind() anchors the title straight to the image.
        LayoutParams layoutParams = new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0,0);
        layoutParams.addRule(BELOW, productImage.getId());
        spacerLayout.setLayoutParams(layoutParams);
        contentLayout.addView(spacerLayout);
    }

    private void initContent(){
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(View.generateViewId());
        // Starts at the computed tile width; bind() later switches it to MATCH_PARENT.
        contentLayout.setLayoutParams(new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT));
        addView(contentLayout);
    }

    private void initImage() {
        productImage = new ZalrirexLoadImageView(getContext());
        productImage.setId(View.generateViewId());
        productImage.setLayoutParams(new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT));
        contentLayout.addView(productImage);
    }

    private void initLimitedView() {
        limitedView = new ZalrirexTextView(getContext());
        limitedView.setId(View.generateViewId());
        // The dimension resource comes back in px and is then applied as a dip size.
        limitedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_small));
        limitedView.setTextColor(AppUtils.getColor(R.color.white));
        limitedView.setMaxLines(1);
        limitedView.setEllipsize(TextUtils.TruncateAt.END);
        limitedView.setGravity(Gravity.CENTER);
        limitedView.setBackgroundColor(AppUtils.getColor(R.color.latte_brown));
        limitedView.setPadding(AppUtils.dpToPx(4), AppUtils.dpToPx(2), AppUtils.dpToPx(4), AppUtils.dpToPx(2));
        limitedView.setText(AppUtils.getString(R.string.app_limited));
        // Only setLimitType(APP) or setLimitedTextViewDisplay(true) makes the badge visible.
        limitedView.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(5), 0, 0, 0);
        layoutParams.addRule(RIGHT_OF, originalPriceView.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        limitedView.setLayoutParams(layoutParams);
        priceLayout.addView(limitedView);
    }

    private void initPriceLayout(){
        priceLayout = new RelativeLayout(getContext());
        priceLayout.setId(View.generateViewId());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, titleView.getId());
        // 2 dp above the row and bottomMargin dp below it, which sets the space under the tile's
        // content.
        layoutParams.setMargins(0, AppUtils.dpToPx(2), 0, AppUtils.dpToPx(bottomMargin));
        priceLayout.setLayoutParams(layoutParams);
        contentLayout.addView(priceLayout);
    }

    private void initOriginalPrice() {
        originalPriceView = new ZalrirexTextView(getContext());
        originalPriceView.setId(View.generateViewId());
        originalPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        originalPriceView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        originalPriceView.setMaxLines(1);
        originalPriceView.setEllipsize(TextUtils.TruncateAt.END);
        originalPriceView.setGravity(Gravity.RIGHT);
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's existing flags and adds the
        // line-through.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceView.setPadding(AppUtils.dpToPx(5), 0,0, AppUtils.dpToPx(1));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF, priceView.getId());
        // RIGHT_OF plus ALIGN_BOTTOM rests the smaller struck price beside the large price, on its
        // bottom edge.
        layoutParams.addRule(ALIGN_BOTTOM, priceView.getId());
        originalPriceView.setLayoutParams(layoutParams);
        priceLayout.addView(originalPriceView);
    }

    private void initPrice() {
        priceView = new ZalrirexTextView(getContext());
        priceView.setId(View.generateViewId());
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large));
        priceView.setTextColor(AppUtils.getColor(R.color.red));
        priceView.setMaxLines(1);
        priceView.setEllipsize(TextUtils.TruncateAt.END);
        priceView.setGravity(Gravity.RIGHT);
        priceView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        priceLayout.addView(priceView);
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void initTitle() {
        titleView = new ZalrirexTextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        titleView.setTextColor(AppUtils.getColor(R.color.light_black));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(6),0,0);
        // bind() replaces these params and anchors the title to the image instead of the spacer.
        layoutParams.addRule(BELOW, spacerLayout.getId());
        titleView.setLayoutParams(layoutParams);
        contentLayout.addView(titleView);
    }

    /**
     * Only APP makes the badge visible, with the enum's value as its text. NONE and every other
     * value clear the text but leave visibility unchanged, and a null type changes nothing.
     */
    private void setLimitType(ScopeType dateType){
        if (dateType != null) {
            switch (dateType) {
                case APP:
                    limitedView.setVisibility(View.VISIBLE);
                    limitedView.setText(dateType.getValue());
                    break;

                case NONE:
                    limitedView.setText("");
                    break;
                default:
                    limitedView.setText("");
                    break;
            }
        }
    }

    private void setLimitedTextViewDisplay(boolean canShow) {
        if (canShow) {
            limitedView.setVisibility(View.VISIBLE);
        } else {
            limitedView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes into the existing params without requestLayout(), so the new width shows on the next
     * layout pass.
     */
    public void resizeTitle() {
        titleView.getLayoutParams().width = imageWidth;
    }

    /**
     * Returns the tile to a blank state before it is bound again. The image is hidden but still
     * takes space; the title, price and original price are emptied; the badge and cart area are
     * hidden. The image click listener is dropped and the image params are restored to tile width
     * with wrap height. Any exception, such as one from a view nulled by release(), is swallowed
     * and the remaining steps are skipped.
     */
    public void reset() {
        try {
            productImage.setVisibility(View.INVISIBLE);
            addLayout.setVisibility(View.GONE);
            titleView.setText("");
            priceView.setText("");
            originalPriceView.setVisibility(View.GONE);
            originalPriceView.setText("");
            limitedView.setVisibility(View.GONE);

            productImage.setOnClickListener(null);
            productImage.setLayoutParams(new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT));
            for (int index = 0; index < imageViews.size(); ++index) {
                imageViews.get(index).setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The image height keeps the item's aspect ratio at the given width. Example: imgWidth 473
     * with a 600 x 800 item gives a ratio of about 0.788 and a height of about 630.7, which the
     * int cast makes 630. The image is centred horizontally and loaded at the same size. Any
     * exception ends the bind silently, leaving the steps already done in place.
     */
    public void bind(FocusGridItem focusGridItem, int index, double imgWidth, boolean isHideProductTitle) {
        try {
            double widthRatio = imgWidth / focusGridItem.width;
            double imgHeight = (focusGridItem.height * widthRatio);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgHeight);

            layoutParams.addRule(CENTER_HORIZONTAL);

            productImage.setLayoutParams(layoutParams);

            imageUrl = focusGridItem.img;

            productImage.setVisibility(VISIBLE);

            productImage.setDataModel(imageUrl, imgWidth, imgHeight);

            // A hidden title still gets params BELOW the image, with no margin. RelativeLayout
            // resolves a rule that names a GONE view through that view's own rule, so the price
            // row and cart area move up under the image.
            if (isHideProductTitle) {
                titleView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                titleParams.setMargins(0, 0, 0, 0);
                titleParams.addRule(BELOW, productImage.getId());
                titleParams.addRule(CENTER_HORIZONTAL);
                titleView.setLayoutParams(titleParams);

            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(focusGridItem.title);
                RelativeLayout.LayoutParams titleParams = new LayoutParams((int) imgWidth, LayoutParams.WRAP_CONTENT);
                titleParams.setMargins(0, AppUtils.dpToPx(4), 0, 0);
                titleParams.addRule(BELOW, productImage.getId());
                titleParams.addRule(CENTER_HORIZONTAL);
                titleView.setLayoutParams(titleParams);
            }

            // For index 2 and up, the title text is also set in the hidden case; at indices 0 and
            // 1 a hidden title keeps its previous text.
            if (index > 1) {
                titleView.setText(focusGridItem.title);
            }

            // Widens the content column to the whole tile, replacing the fixed imageWidth set by
            // initContent().
            contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        } catch (Exception e) {
        }
    }

    public void setAddImageViewLight(boolean light) {
        if (light) {
            addImage.setBackgroundResource(R.drawable.ic_cart_red);
        } else {
            addImage.setBackgroundResource(R.drawable.ic_cart_deep_gray);
        }
    }

    public void setViewOnClickListener(OnClickListener listener) {
        productImage.setOnClickListener(listener);
    }

    /**
     * One listener serves the title, the price row and both cart views, so a tap on any of them is
     * handled alike; the image gets its own listener through setViewOnClickListener().
     */
    public void setAddImageViewOnClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
        priceLayout.setOnClickListener(listener);
        addLayout.setOnClickListener(listener);
        addImage.setOnClickListener(listener);
    }

    public void setAddRelativeLayoutShow(boolean show){
        if (show){
            addLayout.setVisibility(VISIBLE);
        } else {
            addLayout.setVisibility(GONE);
        }
    }

}
