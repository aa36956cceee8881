/*
 * Builds, entirely in code, a white bar with two entries centered side by side: a fitting guide
 * entry and a size chart entry, each an icon followed by a label, and both hidden at first.
 * setData shows each entry only when the product's size info carries the matching image list. It
 * also switches the fitting label to a baby variant when the main category is "baby", and asks
 * AppUtils to preload the images. The public fittingLayout and sizeChartLayout fields let the host
 * attach click handlers to each entry. Any exception while applying data is swallowed, so whatever
 * was already applied stays in place.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class SizeChartView extends RelativeLayout {

    /**
     * Holds fittingIcon and fittingText, and stays GONE until setData finds fitting images.
     */
    public RelativeLayout fittingLayout;
    public RelativeLayout sizeChartLayout;
    /**
     * Wraps both entries and is centered in this view, so the pair stays centered whatever its
     * combined width is.
     */
    private RelativeLayout centerLayout;

    private ZalrirexImageView fittingIcon;
    private ZalrirexTextView fittingText;
    private ZalrirexImageView sizeChartIcon;
    private ZalrirexTextView sizeChartText;

    public SizeChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * The order is required: centerLayout must exist before the entry layouts are added to it, and
     * each entry layout before its icon and text. fittingLayout needs its generated id before
     * sizeChartLayout anchors RIGHT_OF it, and each icon needs its id before its text anchors to
     * it.
     */
    private void initViews() {
        initBackground();
        initCenterLayout();
        initFittingLayout();
        initFittingIcon();
        initFittingText();
        initSizeChartLayout();
        initSizeChartIcon();
        initSizeChartText();
    }

    private void initCenterLayout() {
        centerLayout = new RelativeLayout(getContext());
        centerLayout.setId(View.generateViewId());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerLayout.setLayoutParams(layoutParams);
        addView(centerLayout);
    }

    private void initSizeChartIcon() {
        sizeChartIcon = new ZalrirexImageView(getContext());
        sizeChartIcon.setId(View.generateViewId());
        sizeChartIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        sizeChartIcon.setBackgroundResource(R.drawable.ic_product_size);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(21), AppUtils.dpToPx(21));
        // The 10dp right margin is the gap between the icon and the text that is placed RIGHT_OF
        // it.
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(10), 0);
        sizeChartIcon.setLayoutParams(layoutParams);
        sizeChartLayout.addView(sizeChartIcon);
    }

    private void initSizeChartLayout() {
        sizeChartLayout = new RelativeLayout(getContext());
        sizeChartLayout.setId(View.generateViewId());
        sizeChartLayout.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits to the right of the fitting entry, and the fitting entry's 60dp right margin sets
        // the space between them.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, fittingLayout.getId());
        sizeChartLayout.setLayoutParams(layoutParams);
        centerLayout.addView(sizeChartLayout);
    }

    private void initSizeChartText() {
        sizeChartText = new ZalrirexTextView(getContext());
        sizeChartText.setId(View.generateViewId());
        sizeChartText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        sizeChartText.setTextColor(AppUtils.getColor(R.color.brown_light));
        sizeChartText.setText(AppUtils.getString(R.string.product_size_chart));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, sizeChartIcon.getId());
        sizeChartText.setLayoutParams(layoutParams);
        sizeChartLayout.addView(sizeChartText);
    }

    private void initBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void initFittingIcon() {
        fittingIcon = new ZalrirexImageView(getContext());
        fittingIcon.setId(View.generateViewId());
        fittingIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        fittingIcon.setBackgroundResource(R.drawable.ic_icon_tryon);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(21), AppUtils.dpToPx(21));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(10), 0);
        fittingIcon.setLayoutParams(layoutParams);
        fittingLayout.addView(fittingIcon);
    }

    private void initFittingLayout() {
        fittingLayout = new RelativeLayout(getContext());
        fittingLayout.setId(View.generateViewId());
        fittingLayout.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This 60dp right margin is the gap between the fitting entry and the size chart entry
        // that follows it.
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(60), 0);
        fittingLayout.setLayoutParams(layoutParams);
        centerLayout.addView(fittingLayout);
    }

    private void initFittingText() {
        fittingText = new ZalrirexTextView(getContext());
        fittingText.setId(View.generateViewId());
        fittingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        fittingText.setTextColor(AppUtils.getColor(R.color.brown_light));
        fittingText.setText(AppUtils.getString(R.string.product_size_guide));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, fittingIcon.getId());
        fittingText.setLayoutParams(layoutParams);
        fittingLayout.addView(fittingText);
    }

    /**
     * A null product changes nothing. This method only ever sets the entries to VISIBLE, so once
     * an entry is shown, a later call with missing images leaves it shown.
     */
    public void setData(ProductItem productItem){
        try{
            if(productItem!=null) {
                // The null and empty checks come before the compare, and equalsIgnoreCase means
                // "Baby" or "BABY" also selects the baby guide text.
                fittingText.setText(productItem.mainCategory!=null&&
                                !productItem.mainCategory.isEmpty()&&
                        productItem.mainCategory.equalsIgnoreCase("baby")?
                        AppUtils.getString(R.string.product_size_baby_guide):
                        AppUtils.getString(R.string.product_size_guide));
                if(productItem.sizeInfo!=null){
                    // A non-empty sizeImage list is what reveals the size chart entry.
                    // sizeMapImage is preloaded only under this same condition and has no check of
                    // its own.
                    if(productItem.sizeInfo.sizeImage!=null && !productItem.sizeInfo.sizeImage.isEmpty()) {
                        sizeChartLayout.setVisibility(View.VISIBLE);
                        AppUtils.preloadImages(productItem.sizeInfo.sizeImage);
                        AppUtils.preloadImages(productItem.sizeInfo.sizeMapImage);
                    }
                    // This check is independent of the size chart check, so either entry, both or
                    // neither can end up visible.
                    if(productItem.sizeInfo.fittingImage !=null && !productItem.sizeInfo.fittingImage.isEmpty()) {
                        fittingLayout.setVisibility(View.VISIBLE);
                        AppUtils.preloadImages(productItem.sizeInfo.fittingImage);
                    }
                }
            }
        }
        catch (Exception e){
            //do nothing
        }
    }
}
