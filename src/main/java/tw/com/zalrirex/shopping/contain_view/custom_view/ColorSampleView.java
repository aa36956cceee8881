/*
 * Shows a 40dp arrow title row and, below it, a row of rounded color thumbnails followed by a gray
 * label giving the total color count. setColorSample() rebuilds that row in three steps. It aligns
 * the row after the title text, fits as many thumbnails as 65 percent of the content width allows,
 * then loads each image with Glide. setSelect() only updates the title's label and value.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import app.order.view.ArrowItemView;

import java.util.ArrayList;

import com.bumptech.glide.load.MultiTransformation;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class ColorSampleView extends RelativeLayout {

    private ArrowItemView arrowTitleView;
    private RelativeLayout colorContainer;

    /**
     * Thumbnail edge in dp; it sizes the image views, the count label's height and the Glide
     * override.
     */
    private int sampleSize = 30;
    private ArrayList<ZalrirexImageView> sampleViews = new ArrayList<>();

    public ColorSampleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        applyBackground();
        createTitle();
        createContainer();
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createContainer() {
        colorContainer = new RelativeLayout(getContext());
        colorContainer.setId(View.generateViewId());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Initial 50dp left inset; setColorSample() replaces these params with a left margin
        // computed from the title width.
        layoutParams.setMargins(
                AppUtils.dpToPx(50),
                0,
                0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides)
        );
        layoutParams.addRule(BELOW, arrowTitleView.getId());
        colorContainer.setLayoutParams(layoutParams);
        addView(colorContainer);
    }

    private void createTitle() {
        arrowTitleView = new ArrowItemView(getContext());
        arrowTitleView.setId(View.generateViewId());
        arrowTitleView.setArrowSize(17);
        arrowTitleView.setImage(R.drawable.ic_arrow_right_lightgray);
        arrowTitleView.showArrow();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(40));
        arrowTitleView.setLayoutParams(layoutParams);
        addView(arrowTitleView);
    }

    public void setColorSample(ArrayList<String> urls) {
        sampleViews.clear();
        colorContainer.removeAllViews();
        // The row starts at the side margin plus the title text width plus 20dp, so the thumbnails
        // line up after the title.
        int startWidth = AppUtils.getDimenPx(R.dimen.margin_on_both_sides)
                + arrowTitleView.getTitleWidth() + AppUtils.dpToPx(20);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(startWidth, 0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        layoutParams.addRule(BELOW, arrowTitleView.getId());
        colorContainer.setLayoutParams(layoutParams);
        // Each thumbnail takes 30dp plus a 6dp gap. Example at 3px per dp with 702px available:
        // 702 / (90 + 18) = 6 thumbnails, then capped at the number of urls.
        int maxCount = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100 * 65) / (AppUtils.dpToPx(sampleSize) + AppUtils.dpToPx(6));
        if (maxCount > urls.size()) {
            maxCount = urls.size();
        }
        for (int i = 0; i < maxCount; i++) {
            ZalrirexImageView imageView = new ZalrirexImageView(getContext());
            imageView.setId(View.generateViewId());
            layoutParams = new LayoutParams(AppUtils.dpToPx(sampleSize), AppUtils.dpToPx(sampleSize));
            // The first thumbnail has no margin or rule and sits at the container's left edge.
            if (i > 0) {
                layoutParams.setMargins(AppUtils.dpToPx(6), 0, 0, 0);
                layoutParams.addRule(RIGHT_OF, sampleViews.get(i - 1).getId());
            }
            imageView.setLayoutParams(layoutParams);
            colorContainer.addView(imageView);
            sampleViews.add(imageView);
        }
        ZalrirexTextView colorCountView = new ZalrirexTextView(getContext());
        colorCountView.setId(View.generateViewId());
        colorCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        colorCountView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // The label counts all urls, not only the shown thumbnails; 8 colors with 6 shown still
        // reads 8, and in English a plural s is added above 1.
        colorCountView.setText(
                String.format(AppUtils.getString(R.string.have_color), urls.size())
                        + (AppUtils.isEnglish() && urls.size() > 1 ? "s" : "")
        );
        colorCountView.setPadding(AppUtils.dpToPx(4), 0, AppUtils.dpToPx(4), 0);
        colorCountView.setBackgroundResource(R.drawable.design_radius_light_gray);
        colorCountView.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(sampleSize));
        layoutParams.setMargins(AppUtils.dpToPx(8), 0, 0, 0);
        // Anchored to the last thumbnail, so an empty urls list throws here; callers must pass at
        // least one url.
        layoutParams.addRule(RIGHT_OF, sampleViews.get(sampleViews.size() - 1).getId());
        layoutParams.addRule(CENTER_VERTICAL);
        colorCountView.setLayoutParams(layoutParams);
        colorContainer.addView(colorCountView);
        for (int i = 0; i < sampleViews.size(); i++) {
            // Thumbnail i loads urls.get(i), so only as many urls as there are views are fetched.
            // The application context ties requests to the application lifecycle. When
            // hasEnoughMemory() is false, decoding drops to RGB_565 and the memory cache is
            // skipped.
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(urls.get(i)))
                    .format(
                            AppUtils.hasEnoughMemory()
                                    ? DecodeFormat.PREFER_ARGB_8888
                                    : DecodeFormat.PREFER_RGB_565
                    )
                    .skipMemoryCache(
                            !AppUtils.hasEnoughMemory()
                    )
                    .override(
                            AppUtils.dpToPx(sampleSize),
                            AppUtils.dpToPx(sampleSize)
                    )
                    .apply(
                            RequestOptions.bitmapTransform(
                                    new MultiTransformation<>(
                                            new RoundedCornersTransformation(
                                                    AppUtils.dpToPx(3),
                                                    0,
                                                    RoundedCornersTransformation.CornerType.ALL
                                            )
                                    )
                            )
                    )
                    .into(sampleViews.get(i));
        }
    }

    /**
     * Any failure while updating the title is swallowed and the title keeps its old text.
     */
    public void setSelect(String title) {
        try {
            arrowTitleView.setTitleAndValue(AppUtils.getString(R.string.select), title);
        } catch (Exception e) {
            // Do nothing.
        }
    }
}
