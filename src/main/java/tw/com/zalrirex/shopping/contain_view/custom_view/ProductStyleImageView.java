/*
 * Builds a product photo panel: a full-width image loaded through Glide, with recommendation
 * markers and product labels placed over it at coordinates given for the source image. Nothing is
 * built in the constructor; the first update call creates the child views, starts the image load
 * and adds the labels, and later calls reload only when the path changes. Labels and markers are
 * positioned after layout by mapping each label's source coordinates into the displayed image
 * width that computeImageWidth derives. The Glide target, the loaded path and the initialized flag
 * are shared state that update and release keep consistent. Release cancels the load and empties
 * the view, and the next update rebuilds everything.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;

import app.event.RecommendationCallbackEvent;
import app.order.view.BuyAllBar;
import app.order.view.RecommendationItemView;
import app.util2.AppUtils;
import app.util2.PhoneValidator;

import popup.TimeUtil;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ImagePath;
import tw.com.zalrirex.shopping.api.model.ProductStyleImageInfo;
import tw.com.zalrirex.shopping.api.model.RecommendationLabel;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

import config.DisplayConfig;

import java.lang.ref.WeakReference;

/**
 * Child views are stacked in the order image, recommend bar, point group and label group, so later
 * layers draw over earlier ones.
 */
public class ProductStyleImageView extends RelativeLayout {

    private ZalrirexImageView imageView;
    private BuyAllBar recommendAnimView;
    private RelativeLayout labelGroup;
    private RelativeLayout pointGroup;
    /**
     * Set by the first update and cleared by release. It decides whether update builds the views
     * or only refreshes them.
     */
    private boolean initialized = false;
    /**
     * Display height of the image view, computed in initViews. It is also the container height
     * used when placing labels.
     */
    private int imageHeight = 0;
    /**
     * Path passed to the most recent loadImage call. update compares it with the incoming path to
     * skip reloading the same image.
     */
    private String loadedPath = "";
    /**
     * Target of the current Glide request. It is kept so the request can be cleared before a
     * reload or on release.
     */
    private Target<Bitmap> glideTarget = null;

    public ProductStyleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        // The image height must be computed first, because addImageView and addRecommendAnimView
        // both size themselves from it.
        imageHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.height - (
                AppUtils.getDimenPx(R.dimen.main_tab_bar_height) + AppUtils.getDimenPx(R.dimen.product_title_height)));
        addImageView();
        addRecommendAnimView();
        addPointGroup();
        addLabelGroup();
    }

    /**
     * Returns a center crop only for bitmaps at least 910 pixels tall, whose URL does not contain
     * "sp" and is not a special URL. Every other bitmap is returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap resource, String url, boolean isSpecialUrl) {

        // This local height is content height minus toolbar height plus 2dp. It differs from the
        // field of the same name, which subtracts the tab bar and title heights instead.
        int imageHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.height -
                AppUtils.getDimenPx(R.dimen.tool_bar_height) + AppUtils.dpToPx(2f));

        if (resource.getHeight() >= 920 - 10 && !url.contains("sp")) {
            if (isSpecialUrl) {
                return resource;
            } else {
                return AppUtils.cropBitmapCenter(resource, imageHeight, DisplayConfig.contentWidths.width);
            }
        }
        return resource;
    }

    /**
     * Rebuilds the markers and labels from scratch, so calling it again does not duplicate
     * children.
     */
    private void addRecommendationLabels(ProductStyleImageInfo data) {
        labelGroup.removeAllViews();
        pointGroup.removeAllViews();
        pointGroup.setVisibility(View.VISIBLE);
        labelGroup.setVisibility(View.VISIBLE);

        if (data.recommendationLabels.size() > 0) {

            // Each label with a real product adds one marker to pointGroup and one product view to
            // labelGroup, so the two groups stay index-aligned.
            for (int i = 0; i < data.recommendationLabels.size(); i++) {

                // A product id of 0 means the label gets neither a marker nor a product view.
                if (data.recommendationLabels.get(i).product.id == 0) {
                    continue;
                }

                // Carries the source image dimensions that computeImageWidth and the placement
                // offsets need.
                ImagePath imagePath = new ImagePath();
                imagePath.width = data.width;
                imagePath.height = data.height;

                ZalrirexImageView pointView = new ZalrirexImageView(getContext());
                pointView.setBackground(createCornerBackground());
                placeImageView(pointView, data.recommendationLabels.get(i),
                        DisplayConfig.contentWidths.width,
                        imageHeight, imagePath);
                pointGroup.addView(pointView);

                RecommendationItemView productView = new RecommendationItemView(getContext());
                productView.setData(data.recommendationLabels.get(i).product);
                placeProductView(productView, data.recommendationLabels.get(i),
                        DisplayConfig.contentWidths.width,
                        imageHeight, imagePath);

                // Captured for the click listener, so each listener posts the event for its own
                // label.
                RecommendationLabel label = data.recommendationLabels.get(i);

                productView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is posted only when the product can be bought; clicks on other
                        // products do nothing.
                        if (productView.isPurchasable(label.product)) {

                            RecommendationCallbackEvent event = new RecommendationCallbackEvent(
                                    label,
                                    productView.getShoppingCartDialog()
                            );

                            event.postEvent();
                        }
                    }
                });

                labelGroup.addView(productView);
            }


            // INVISIBLE rather than GONE keeps the children measured and laid out, so the
            // placement listeners still receive nonzero sizes while the groups are hidden. The
            // recommend bar is shown instead, even when every label was skipped for a zero product
            // id.
            pointGroup.setVisibility(View.INVISIBLE);
            labelGroup.setVisibility(View.INVISIBLE);
            recommendAnimView.setVisibility(View.VISIBLE);
        } else {
            recommendAnimView.setVisibility(View.GONE);
        }
    }

    /**
     * Positions a product view once it has a measured size. Its offsets depend on the view's own
     * width and height, so it cannot run before layout.
     */
    private void placeProductView(RecommendationItemView productView, RecommendationLabel label, int originalImageWidth, int originalImageHeight, ImagePath imagePath) {

        productView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Before the first real layout the width is 0; returning leaves the
                            // listener registered so the next layout pass tries again.
                            if (productView.getWidth() == 0) {
                                return;
                            }

                            // Maps the label's source x into display space. Example: container
                            // 1080 by 1600, source 800 by 2000, gives a displayed width of 640 and
                            // offsetX 160, so left 400 becomes 320. The ratio is 1080/640 =
                            // 1.6875, so the scaled x is 540.
                            int reComputeImageWidth = computeImageWidth(originalImageWidth, originalImageHeight, imagePath);
                            double offsetX = imagePath.width - reComputeImageWidth;
                            int correctLabelLeft = label.left - AppUtils.ceilToInt(offsetX / 2d);
                            double ratio = (double) originalImageWidth / (double) reComputeImageWidth;
                            int y = 0;
                            int x = correctLabelLeft;

                            productView.setDirection(label.direction);

                            // The direction gives the side of the view that touches the anchor
                            // point. 1 puts the top edge on it, centered horizontally; 2 puts the
                            // right edge on it, centered vertically; 3 puts the bottom edge on it,
                            // centered horizontally; 4 puts the left edge on it, centered
                            // vertically. Any other value leaves y at 0 and x unscaled.
                            switch (label.direction) {
                                case 1:
                                    y = AppUtils.ceilToInt(label.top * ratio);
                                    x = AppUtils.ceilToInt(correctLabelLeft * ratio - (productView.getWidth() / 2));
                                    break;
                                case 2:
                                    y = AppUtils.ceilToInt(label.top * ratio - (productView.getHeight() / 2));
                                    x = AppUtils.ceilToInt(correctLabelLeft * ratio - productView.getWidth());
                                    break;
                                case 3:
                                    y = AppUtils.ceilToInt(label.top * ratio - productView.getHeight());
                                    x = AppUtils.ceilToInt(correctLabelLeft * ratio - (productView.getWidth() / 2));
                                    break;
                                case 4:
                                    y = AppUtils.ceilToInt(label.top * ratio - (productView.getHeight() / 2));
                                    x = AppUtils.ceilToInt(correctLabelLeft * ratio);
                                    break;
                            }

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(x, y, 0, 0);
                            productView.setLayoutParams(params);
                            // The listener is removed only after a successful placement, so later
                            // layouts don't move the view again.
                            productView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Same mapping as placeProductView, but the marker has a fixed 16dp size. It needs no
     * measurement, so a post to the next message-loop turn is enough.
     */
    private void placeImageView(ZalrirexImageView imageView, RecommendationLabel label, int originalImageWidth, int originalImageHeight, ImagePath imagePath) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int imageSize = AppUtils.dpToPx(16f);
                int reComputeImageWidth = computeImageWidth(originalImageWidth, originalImageHeight, imagePath);
                double offsetX = imagePath.width - reComputeImageWidth;
                int correctLabelLeft = label.left - AppUtils.ceilToInt(offsetX / 2d);
                double ratio = (double) originalImageWidth / (double) reComputeImageWidth;
                int y = 0;
                int x = correctLabelLeft;

                switch (label.direction) {
                    case 1:
                        y = AppUtils.ceilToInt(label.top * ratio);
                        x = AppUtils.ceilToInt(correctLabelLeft * ratio - (imageSize / 2));
                        break;
                    case 2:
                        y = AppUtils.ceilToInt(label.top * ratio - (imageSize / 2));
                        x = AppUtils.ceilToInt(correctLabelLeft * ratio - imageSize);
                        break;
                    case 3:
                        y = AppUtils.ceilToInt(label.top * ratio - imageSize);
                        x = AppUtils.ceilToInt(correctLabelLeft * ratio - (imageSize / 2));
                        break;
                    case 4:
                        y = AppUtils.ceilToInt(label.top * ratio - (imageSize / 2));
                        x = AppUtils.ceilToInt(correctLabelLeft * ratio);
                        break;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
                params.setMargins(x, y, 0, 0);
                imageView.setLayoutParams(params);
            }
        });
    }

    // Width of the image as displayed inside the container, never wider than the source image.
    private int computeImageWidth(int containerWidth, int containerHeight, ImagePath imagePath) {
        // Example with container 1080 by 1600. A source of 800 by 2000 gives ratio 1.25 and width
        // 800/1.25 = 640. A source of 1080 by 1200 gives ratio 0.75, takes the branch for a
        // shorter source, and gives 1080*0.75 = 810.
        int imageWidth;
        double ratio = imagePath.height / (double) containerHeight;

        if (ratio > 1.0) {
            if (imagePath.width < containerWidth) {
                imageWidth = AppUtils.ceilToInt(imagePath.width / ratio);
            } else {
                imageWidth = AppUtils.ceilToInt(containerWidth * ratio);
            }
        } else {
            if (imagePath.width < containerWidth) {
                imageWidth = AppUtils.ceilToInt(containerWidth * ratio);
            } else {
                if (imagePath.height < containerHeight) {
                    imageWidth = AppUtils.ceilToInt(containerWidth * ratio);
                } else {
                    imageWidth = AppUtils.ceilToInt(imagePath.width / ratio);
                }
            }
        }

        // Clamps the result so the display width is never larger than the source width.
        if (imagePath.width < imageWidth) {
            imageWidth = imagePath.width;
        }

        return imageWidth;
    }

    /**
     * Records the path before the request starts, so update sees it even while the load is still
     * pending.
     */
    private void loadImage(ZalrirexImageView imageView, String imagePath) {
        loadedPath = imagePath;
        String url = AppUtils.toWebpUrl(imagePath);
        double targetHeight = DisplayConfig.contentWidths.height -
                AppUtils.getDimenPx(R.dimen.tool_bar_height) + AppUtils.dpToPx(2f);

        glideTarget = Glide
                .with(getContext().getApplicationContext())
                .asBitmap()
                .load(url)
                .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(!AppUtils.hasEnoughMemory())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(DisplayConfig.contentWidths.width, AppUtils.ceilToInt(targetHeight))
                .into(new Target<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            boolean isSpecialUrl = PhoneValidator.isSpecialUrl(url);
                            Bitmap scaledBitmap = scaleBitmap(resource, url, isSpecialUrl);
                            WeakReference<Bitmap> weakReference = new WeakReference<>(scaledBitmap);

                            // Repeats the condition in scaleBitmap. Cropped bitmaps use
                            // CENTER_CROP; special-URL and shorter bitmaps use FIT_CENTER.
                            if (resource.getHeight() >= 920 - 10 && !url.contains("sp")) {
                                if (url != null && isSpecialUrl) {
                                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    imageView.setImageBitmap(weakReference.get());
                                } else {
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setImageBitmap(weakReference.get());
                                }
                            } else {
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setImageBitmap(weakReference.get());
                            }


                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                    }

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                    }

                    // Holds the request Glide assigns through setRequest and reads back through
                    // getRequest when clearing the target.
                    private Request request;

                    @Override
                    public Request getRequest() {
                        return request;
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void setRequest(Request request) {
                        this.request = request;
                    }

                    @Override
                    public void onDestroy() {
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback callback) {
                    }

                    @Override
                    public void getSize(SizeReadyCallback callback) {
                    }
                });
    }

    /**
     * Full-width gray placeholder of imageHeight that shows until the bitmap arrives.
     */
    private void addImageView() {
        imageView = new ZalrirexImageView(getContext());
        imageView.setId(View.generateViewId());
        imageView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        imageView.setLayoutParams(params);
        addView(imageView);
    }

    private void addLabelGroup() {
        labelGroup = new RelativeLayout(getContext());
        labelGroup.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelGroup.setLayoutParams(params);
        addView(labelGroup);
    }

    private void addPointGroup() {
        pointGroup = new RelativeLayout(getContext());
        pointGroup.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pointGroup.setLayoutParams(params);
        addView(pointGroup);
    }

    /**
     * The corner radius matches the 16dp marker side set in placeImageView, which gives each
     * marker a fully rounded translucent background.
     */
    private GradientDrawable createCornerBackground() {
        GradientDrawable cornerDrawable = new GradientDrawable();
        cornerDrawable.setCornerRadius(AppUtils.dpToPx(16f));
        cornerDrawable.setColor(AppUtils.getColor(R.color.transparent_white));
        return cornerDrawable;
    }

    private void addRecommendAnimView() {
        recommendAnimView = new BuyAllBar(getContext());
        recommendAnimView.setHeight(imageHeight);
        // A collapsedSize-dp square placed one side margin from the left. Its bottom edge sits one
        // side margin above the bottom of the image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(recommendAnimView.collapsedSize), AppUtils.dpToPx(recommendAnimView.collapsedSize));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), imageHeight - (AppUtils.dpToPx(recommendAnimView.collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
        recommendAnimView.setLayoutParams(params);
        addView(recommendAnimView);
    }

    /**
     * Returns null after release, until the next update rebuilds the view.
     */
    public RelativeLayout getLabelGroupRelativeLayout() {
        return labelGroup;
    }

    public RelativeLayout getPointGroupRelativeLayout() {
        return pointGroup;
    }

    public BuyAllBar getRecommendAnimView() {
        return recommendAnimView;
    }

    /**
     * After release, the next update runs initViews again because initialized is false. If this
     * runs before the first update, the null groups throw an exception, which is swallowed.
     */
    public void release() {
        try {

            initialized = false;

            if (glideTarget != null) {
                // Cancels any pending load, so its callback cannot set a bitmap on the released
                // image view.
                Glide.with(getContext().getApplicationContext()).clear(glideTarget);
                glideTarget = null;
            }

            if (imageView != null) {
                imageView.recycle();
                Glide.with(getContext().getApplicationContext()).clear(imageView);
                TimeUtil.release(imageView);
            }

            recommendAnimView = null;

            pointGroup.removeAllViews();
            pointGroup = null;

            labelGroup.removeAllViews();
            labelGroup = null;

            removeAllViews();
        } catch (Exception ignored) {
        }
    }

    public void update(ProductStyleImageInfo data, int imageCount) {
        try {
            if (!initialized) {
                initialized = true;

                initViews();
                loadImage(imageView, data.path);
                addRecommendationLabels(data);
            } else {
                // Reloads when no path has been recorded or the path differs. An unchanged path
                // keeps the current bitmap.
                if (loadedPath.equals("") || !loadedPath.equals(data.path)) {
                    // Cancel the previous load before starting a new one.
                    if (glideTarget != null) {
                        // Clearing the old target first stops its late result from overwriting the
                        // new image.
                        Glide.get(getContext().getApplicationContext())
                                .getRequestManagerRetriever()
                                .get(getContext().getApplicationContext())
                                .clear(glideTarget);
                    }
                    loadImage(imageView, data.path);
                }
                // Labels are added on later calls only for image index 0 with labels present, and
                // only while labelGroup is still empty, so repeated updates do not re-add them.
                if (imageCount == 0 && data.recommendationLabels.size() > 0) {
                    if (labelGroup.getChildCount() == 0) {
                        addRecommendationLabels(data);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Requires a prior update, since imageView is created in initViews; before that, it is null.
     */
    public void setImageOnClickListener(View.OnClickListener onClickListener) {
        imageView.setOnClickListener(onClickListener);
    }
}
