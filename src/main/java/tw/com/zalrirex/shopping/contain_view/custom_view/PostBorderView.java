/*
 * A white RelativeLayout that shows either one image item sized to half the screen width (setItem)
 * or a horizontal row of images whose widths are percentages of the screen width (setData). Each
 * of these calls first runs reset, which tears down all child views and Glide loads and rebuilds
 * the inner container, so only the latest data is shown. The package-visible layoutParams field is
 * scratch space reused for every view's params and is also written by BitmapTarget callbacks, so
 * its value only matters right before it is applied. Tapping an image with a non-empty href opens
 * it through LinkOpener after a click throttle check.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import tracking.CountTracker;

import state.ScreenInfo;

import app.util2.AppUtils;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ImageLinkBase;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

public class PostBorderView extends RelativeLayout {
    /**
     * Image views for the current content, kept so clearViews can release them.
     */
    private ArrayList<ZalrirexImageView> imageViews;
    /**
     * Cells built by setData; the last one is the RIGHT_OF anchor for the next cell.
     */
    private ArrayList<RelativeLayout> itemLayouts;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Margin in dp, converted with dpToPx each time it is used.
     */
    private int margin;
    /**
     * Screen size, read again on every init.
     */
    private ScreenInfo displayInfo;
    /**
     * Parent of all item views; clearViews sets it to null and init creates a new one.
     */
    private RelativeLayout container;

    /**
     * Margin must be set before init because createContainer uses it, and the lists must exist
     * before any reset calls clearViews.
     */
    public PostBorderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.margin = 10;
        this.itemLayouts = new ArrayList<>();
        this.imageViews = new ArrayList<>();
        this.init();
    }

    private void init() {
        // Read first because createContainer sizes the container from displayInfo.width.
        this.displayInfo = AppUtils.getScreenSize();
        this.applyBackground();
        this.createContainer();
    }

    private void reset() {
        // clearViews sets container to null, so init must follow before setItem or setData touch
        // the container.
        this.clearViews();
        this.init();
    }

    private void addItemView(final ImageLinkBase link, boolean alignLeft, ZalrirexImageView imageView, int width, int height) {
        // For example, width 540 with 15dp at 45 px gives a view width of 495.
        int viewWidth = AppUtils.ceilToInt((double)width - AppUtils.dpToPx(15.0f));
        this.layoutParams = new RelativeLayout.LayoutParams(viewWidth, height);
        if (alignLeft) {
            // Left items get top and left margins; right items get top and right margins and are
            // pinned to the parent's right edge.
            this.layoutParams.setMargins(AppUtils.dpToPx(this.margin), AppUtils.dpToPx(this.margin), 0, 0);
        } else {
            this.layoutParams.setMargins(0, AppUtils.dpToPx(this.margin), AppUtils.dpToPx(this.margin), 0);
            this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        imageView.setLayoutParams(this.layoutParams);
        // Devices with less memory load a downscaled image
        double scale = AppUtils.hasEnoughMemory() ? 1.0 : 0.7;
        // With viewWidth 495 on a low-memory device, 495 * 0.7 = 346.5, which rounds up to 347.
        int loadWidth = AppUtils.ceilToInt(((double)width - AppUtils.dpToPx(15.0f)) * scale);
        int loadHeight = AppUtils.ceilToInt((double)height * scale);
        int cornerRadius = 0;
        if (AppUtils.hasEnoughMemory() && link.showRadius) {
            // 1.5% of screen width: a 1080 px screen gives 16.2, rounded up to 17; otherwise
            // corners stay at 0.
            cornerRadius = AppUtils.ceilToInt((double)this.displayInfo.width / 100.0 * 1.5);
        }
        // GIFs load from the original path with source data cached on disk; other images load the
        // WebP form of the URL as a bitmap, skip the memory cache, show a 10% thumbnail first, and
        // decode as RGB_565 when memory is low.
        if (AppUtils.isGifUrl(link.path)) {
            Glide.with((Context)this.getContext().getApplicationContext()).load(link.path).diskCacheStrategy(DiskCacheStrategy.DATA)

                    .placeholder(new ColorDrawable(AppUtils.getColor(R.color.gray_light)))

                    .override(loadWidth, loadHeight)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL))))

                    .into(imageView);
        } else {
            Glide.with((Context)this.getContext().getApplicationContext())
                    .asBitmap().load(AppUtils.toWebpUrl(link.path))
                    .format((AppUtils.hasEnoughMemory() ?  DecodeFormat.PREFER_ARGB_8888 :  DecodeFormat.PREFER_RGB_565))
                    .priority(Priority.IMMEDIATE)
                    .thumbnail(0.1f)
                    .skipMemoryCache(true)

                    .placeholder(new ColorDrawable(AppUtils.getColor(R.color.gray_light)))

                    .override(loadWidth, loadHeight)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL))))

                    .into(imageView);
        }
        // Same checks as ItemClickListener, but this listener also records link.countId before
        // opening the link.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if (link.href != null && !link.href.equals("") && ClickThrottle.allowSlowClick()) {
                        new CountTracker().track(link.countId);
                        (new LinkOpener()).open(PostBorderView.this.getContext(), link.href);
                    }
                }
                catch (Exception e) {
                    return;
                }
            }
        });
        // Added to imageViews so a later clearViews releases it and cancels its Glide load.
        this.imageViews.add(imageView);
        this.container.addView(imageView);
    }

    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createContainer() {
        this.container = new RelativeLayout(this.getContext());
        this.container.setId(View.generateViewId());
        // Screen width minus the margin on both sides. The height follows the children.
        this.layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(this.displayInfo.width - AppUtils.dpToPx(this.margin) * 2), RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.container.setLayoutParams(this.layoutParams);
        this.addView(this.container);
    }

    /**
     * Fades the view from transparent to opaque; the duration string resource must parse as an
     * integer or Integer.valueOf throws NumberFormatException.
     */
    final void setAlphaAnimation(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(Integer.valueOf(AppUtils.getString(R.string.alpha_duration)).intValue());
        view.startAnimation(alphaAnimation);
    }

    public void clearViews() {
        // For each view: drop its bitmap, call release, and cancel its Glide request; a failure on
        // one view is ignored so the loop still reaches the rest.
        for (int i = 0; i < this.imageViews.size(); ++i) {
            if (this.imageViews.get(i) == null) continue;
            try {
                this.imageViews.get(i).setImageBitmap(null);
                this.imageViews.get(i).release();
                Glide.with(this.getContext().getApplicationContext()).clear(this.imageViews.get(i));
            }
            catch (Exception exception) {
            }
            this.imageViews.set(i, null);
        }
        this.imageViews.clear();
        for (int j = 0; j < this.itemLayouts.size(); ++j) {
            if (this.itemLayouts.get(j) == null) continue;
            this.itemLayouts.get(j).removeAllViews();
            this.itemLayouts.set(j, null);
        }
        this.itemLayouts.clear();
        // After this the container is null, so this view shows nothing until setItem or setData
        // rebuild it through reset.
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }
        this.removeAllViews();
    }

    public void setItem(ImageLinkBase link, boolean alignLeft) {
        try {
            this.reset();
            // Half the screen width: 1080 px gives 540.
            int width = AppUtils.ceilToInt((double)this.displayInfo.width / 100.0 * 50.0);
            // Replaces the margin-reduced width set by createContainer with the item width.
            this.container.getLayoutParams().width = width;
            // Keeps the link's aspect ratio: with width 540, 45 px of padding and a 1000x1500
            // link, 495 / 1000 * 1500 = 742.5, which rounds up to 743.
            int height = AppUtils.ceilToInt(((double)width - AppUtils.dpToPx(15.0f)) / (double) link.width * (double) link.height);
            if (link.productInfo != null) {
                AppUtils.loadImage(link.productInfo.getImage());
            }
            ZalrirexImageView zalrirexImageView = new ZalrirexImageView(this.getContext());
            zalrirexImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.addItemView(link, alignLeft, zalrirexImageView, width, height);
            return;
        }
        catch (Exception exception) {
            // Any exception leaves the view as built so far.
            return;
        }
    }

    public void setData(final ArrayList<ImageLinkBase> list) {
        try {
            this.reset();
            // One percent of screen width; each entry's width is treated as a percentage, so 1080
            // px and width 25 give 270 px.
            final double percent = (double)this.displayInfo.width / 100.0;
            // The row spans the full screen width, unlike the margin-reduced default.
            this.container.getLayoutParams().width = AppUtils.ceilToInt(this.displayInfo.width);
            for (int i = 0; i < list.size(); ++i) {
                // Null entries get no cell; if the final entry is null, no cell gets MATCH_PARENT.
                if (list.get(i) == null) {
                    continue;
                }
                RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
                relativeLayout.setId(View.generateViewId());
                if (list.get(i).productInfo != null) {
                    AppUtils.loadImage(list.get(i).productInfo.getImage());
                }
                int itemWidth = AppUtils.ceilToInt(percent * (double)list.get(i).width);
                // Items start square. The last one uses MATCH_PARENT to fill the rest of the row.
                if (i != list.size() - 1) {
                    this.layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
                } else {
                    this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemWidth);
                }
                // Chaining each cell to the right of the previous one lays all cells out as a
                // single row.
                if (!this.itemLayouts.isEmpty()) {
                    this.layoutParams.addRule(RelativeLayout.RIGHT_OF, this.itemLayouts.get(this.itemLayouts.size() - 1).getId());
                }
                this.layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                relativeLayout.setLayoutParams(this.layoutParams);
                this.itemLayouts.add(relativeLayout);
                this.container.addView(relativeLayout);
                final ZalrirexImageView zalrirexImageView = new ZalrirexImageView(this.getContext());
                zalrirexImageView.setId(View.generateViewId());
                Glide.with(this.getContext().getApplicationContext())
                        .asBitmap().load(AppUtils.toWebpUrl(list.get(i).path))
                        .format((AppUtils.hasEnoughMemory() ?  DecodeFormat.PREFER_ARGB_8888 :  DecodeFormat.PREFER_RGB_565))
                        .priority(Priority.IMMEDIATE)
                        .skipMemoryCache(true)

                        .into(new BitmapTarget(this, itemWidth, relativeLayout, zalrirexImageView, list, i));
                // Tracked so clearViews can release it, although the cell holds it as its parent.
                this.imageViews.add(zalrirexImageView);
                relativeLayout.addView(zalrirexImageView);
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }
}
