/*
 * Shows a magazine page image under two overlay layers and fills them from a MagazineDetail.
 * bindDetail runs once until recycle resets the loaded flag. It builds the image view, a layer of
 * round point markers and a layer of product item views through setupDialog, then starts a Glide
 * bitmap load that may crop the image before showing it. For each recommendation label it adds a
 * marker and an item view whose margins map the label's source-image coordinates to screen pixels
 * through computeDisplayWidth. recycle clears the Glide requests and the child layers so the next
 * bindDetail rebuilds everything.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SizeReadyCallback;

import com.bumptech.glide.request.transition.Transition;

import app.order.view.RecommendationItemView;
import app.event.CountEvent;
import app.event.FlagEvent;
import app.event.LabelEvent;

import tracking.CountTracker;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import popup.OnActionListener;
import popup.OnCancelListener;
import popup.TimeUtil;

import config.DisplayConfig;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ImagePath;
import tw.com.zalrirex.shopping.api.model.MagazineDetail;
import tw.com.zalrirex.shopping.api.model.MagazineImageInfo;
import tw.com.zalrirex.shopping.api.model.RecommendationLabel;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

import app.util2.AppUtils;
import app.util2.PhoneValidator;

import java.lang.ref.WeakReference;

public class MagazineImageView extends RelativeLayout {

    /**
     * Holds one marker per label with a nonzero product id; created by setupDialog and set to null
     * by recycle.
     */
    private RelativeLayout pointGroup;
    /**
     * Holds one RecommendationItemView per marker; same lifetime as pointGroup.
     */
    private RelativeLayout labelGroup;
    private ZalrirexImageView imageView;
    /**
     * Index given to bindDetail; the dialog's cancel callback reads it when the cancel happens,
     * not when the dialog is built.
     */
    private int position = 0;
    /**
     * Makes bindDetail a one-shot: later calls return at once until recycle sets this back to
     * false.
     */
    private boolean loaded = false;
    /**
     * Target of the current Glide load, kept so recycle can clear it by reference.
     */
    private Target<Bitmap> imageTarget;

    /**
     * Builds no children, so the getters return null until the first bindDetail.
     */
    public MagazineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children are added image first, then points, then labels, so the labels draw above the
     * markers and the markers draw above the image. Any failure in doShowDialog is swallowed here,
     * so bindDetail still goes on to load the image and the labels.
     */
    private void setupDialog() {
        createImageView();
        createPointGroup();
        createLabelGroup();

        try {
            doShowDialog();
        } catch (Exception ignore) {
        }
    }

    /**
     * Anchors a TimeUtil popup on the image view with cancel and outside touch turned off. Cancel
     * posts a CountEvent with the current position, and the positive and negative actions post
     * FlagEvent true and false.
     */
    private void doShowDialog() {
        // getContext() must be an Activity; otherwise the cast throws and setupDialog skips the
        // dialog while the image still loads.
        new TimeUtil.Builder((Activity) getContext())
                .setTargetView(imageView)
                .setCancelable(false)
                .setOutsideTouchable(false)
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(View targetView) {
                        new CountEvent(position).postEvent();
                    }
                })
                .setOnActionListener(new OnActionListener() {
                    @Override
                    public void onPositive(View targetView) {
                        new FlagEvent(true).postEvent();
                    }

                    @Override
                    public void onNegative(View targetView) {
                        new FlagEvent(false).postEvent();
                    }
                }).show();
    }

    /**
     * Returns either a center crop sized to the content area or the same bitmap. The target height
     * is content height minus tool bar height plus 2 dp, rounded up. For example, 1920 minus 168
     * plus 6 gives 1758 px. imageUrl and isSpecialUrl only decide whether to crop.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, String imageUrl, boolean isSpecialUrl) {
        double screenHeight = DisplayConfig.contentWidths.height;
        double toolBarHeight = AppUtils.getDimenPx(R.dimen.tool_bar_height);
        double offsetPx = AppUtils.dpToPx(2);
        int screenAbsHeight = AppUtils.ceilToInt(screenHeight - toolBarHeight + offsetPx);

        Bitmap srcBitmap;
        // Crops only when the decoded bitmap is at least 910 px tall, the url lacks "sp" and
        // isSpecialUrl is false. Every other case returns the input bitmap unchanged.
        if (bitmap.getHeight() >= 910 && !imageUrl.contains("sp"))//確認是否可裁切
            if (!isSpecialUrl)
                srcBitmap = AppUtils.cropBitmapCenter(bitmap, screenAbsHeight, DisplayConfig.contentWidths.width);
            else
                srcBitmap = bitmap;
        else
            srcBitmap = bitmap;

        return srcBitmap;
    }

    /**
     * Item margins depend on the item's own measured size, so the work waits for a global layout
     * pass. While the width is still 0 the listener stays registered and retries on the next pass.
     * Once it runs, the listener removes itself so the margins are set only once.
     */
    private void positionProductView(
            RecommendationItemView productView,
            RecommendationLabel recommendationLabel,
            int screenAbsWidth, int screenAbsHeight,
            ImagePath imagePath) {
        productView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    if (productView.getWidth() == 0) return;

                    int displayWidth = computeDisplayWidth(screenAbsWidth, screenAbsHeight, imagePath);
                    // The source image is trimmed evenly on both sides to displayWidth, so half
                    // the trimmed width is taken off the label's left. Example: image width 1200,
                    // displayWidth 1000, label left 600 gives leftPx 500. The scaleFactor is then
                    // 1080 / 1000 = 1.08, so the point lands at 540 px.
                    int leftPx = recommendationLabel.left - AppUtils.ceilToInt((imagePath.width - displayWidth) / 2.0);
                    double scaleFactor = screenAbsWidth / (double) displayWidth;
                    int leftMargin = leftPx;
                    int topMargin = 0;

                    productView.setDirection(recommendationLabel.direction);

                    // Direction chooses which edge of the item sits on the label point. 1 centres
                    // it horizontally with its top at the point, 2 puts its right edge there
                    // centred vertically, 3 centres it horizontally with its bottom there, and 4
                    // puts its left edge there centred vertically. Any other value leaves the
                    // unscaled leftPx and a top of 0. The halving of the width and height uses
                    // integer division.
                    switch (recommendationLabel.direction) {
                        case 1: {
                            topMargin = AppUtils.ceilToInt((recommendationLabel.top * scaleFactor));
                            leftMargin = AppUtils.ceilToInt((leftPx * scaleFactor) - (productView.getWidth() / 2));
                        }
                        break;
                        case 2: {
                            topMargin = AppUtils.ceilToInt((recommendationLabel.top * scaleFactor) - (productView.getHeight() / 2));
                            leftMargin = AppUtils.ceilToInt((leftPx * scaleFactor) - productView.getWidth());
                        }
                        break;
                        case 3: {
                            topMargin = AppUtils.ceilToInt((recommendationLabel.top * scaleFactor) - productView.getHeight());
                            leftMargin = AppUtils.ceilToInt((leftPx * scaleFactor) - (productView.getWidth() / 2));
                        }
                        break;
                        case 4: {
                            topMargin = AppUtils.ceilToInt((recommendationLabel.top * scaleFactor) - (productView.getHeight() / 2));
                            leftMargin = AppUtils.ceilToInt((leftPx * scaleFactor));
                        }
                        break;
                    }

                    // Fresh WRAP_CONTENT params replace those given by addView; only the left and
                    // top margins carry the position inside labelGroup.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(leftMargin, topMargin, 0, 0);
                    productView.setLayoutParams(layoutParams);
                    productView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Uses the same coordinate mapping and direction cases as positionProductView, but with a
     * fixed 16 dp size. No measurement is needed, so a posted Runnable is enough instead of a
     * layout listener.
     */
    private void positionPointView(
            ZalrirexImageView pointView, RecommendationLabel recommendationLabel,
            int screenAbsWidth, int screenAbsHeight,
            ImagePath imagePath) {
        pointView.post(new Runnable() {
            @Override
            public void run() {
                int viewSize = AppUtils.dpToPx(16);
                int displayWidth = computeDisplayWidth(screenAbsWidth, screenAbsHeight, imagePath);
                int leftPx = recommendationLabel.left - AppUtils.ceilToInt((imagePath.width - displayWidth) / 2.0);
                double scaleFactor = screenAbsWidth / (double) displayWidth;
                int leftMargin = leftPx;
                int topMargin = 0;

                switch (recommendationLabel.direction) {
                    case 1: {
                        leftMargin = AppUtils.ceilToInt((leftPx * scaleFactor) - (viewSize / 2));
                        topMargin = AppUtils.ceilToInt((recommendationLabel.top * scaleFactor));
                    }
                    break;
                    case 2: {
                        leftMargin = AppUtils.ceilToInt((leftPx * scaleFactor) - viewSize);
                        topMargin = AppUtils.ceilToInt((recommendationLabel.top * scaleFactor) - (viewSize / 2));
                    }
                    break;
                    case 3: {
                        leftMargin = AppUtils.ceilToInt((leftPx * scaleFactor) - (viewSize / 2));
                        topMargin = AppUtils.ceilToInt((recommendationLabel.top * scaleFactor) - viewSize);
                    }
                    break;
                    case 4: {
                        leftMargin = AppUtils.ceilToInt((leftPx * scaleFactor));
                        topMargin = AppUtils.ceilToInt((recommendationLabel.top * scaleFactor) - (viewSize / 2));
                    }
                    break;
                }

                // The 16 dp square matches the 16 dp corner radius of createPointBackground, so
                // the marker draws round.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewSize, viewSize);
                layoutParams.setMargins(leftMargin, topMargin, 0, 0);
                pointView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * ratio is the source height over the available height. When ratio is above 1, a narrow image
     * is divided by it and a wide one multiplies the screen width by it. Otherwise the screen
     * width is multiplied unless both source sides reach the screen. Example: a 900x900 source on
     * a 1080x1800 area gives ratio 0.5, so 1080 * 0.5 = 540. Example: a 1000x3600 source gives
     * ratio 2.0 and 1000 / 2 = 500.
     */
    private int computeDisplayWidth(int screenWidth, int screenHeight, ImagePath imagePath) {
        //先算出當前imageView的長寬比例
        double imageRatio = imagePath.height / (double) screenHeight;
        int width = 0;

        if (imageRatio > 1) {//長寬需要縮小
            if (imagePath.width < screenWidth)
                width = AppUtils.ceilToInt(imagePath.width / imageRatio);
            else
                width = AppUtils.ceilToInt(screenWidth * imageRatio);
        } else {
            if (imagePath.width < screenWidth)
                width = AppUtils.ceilToInt(screenWidth * imageRatio);
            else if (imagePath.height < screenHeight)
                width = AppUtils.ceilToInt(screenWidth * imageRatio);
            else
                width = AppUtils.ceilToInt(imagePath.width / imageRatio);
        }

        // The result never exceeds the source width. For example, a 1200x3600 source gives 1080 *
        // 2 = 2160, which is clamped to 1200.
        return imagePath.width < width ? imagePath.width : width;
    }

    /**
     * Requests the WebP form of the path at the content width and the same cropped height as
     * scaleBitmap. When hasEnoughMemory is true it decodes ARGB_8888 and uses the memory cache.
     * Otherwise it decodes RGB_565 and skips the memory cache. Both the source and the result are
     * disk-cached.
     */
    private void loadImage(final ZalrirexImageView view, MagazineImageInfo imageInfo) {
        final String imageUrl = AppUtils.toWebpUrl(imageInfo.path);
        double screenHeight = DisplayConfig.contentWidths.height;
        double toolBarHeight = AppUtils.getDimenPx(R.dimen.tool_bar_height);
        double offsetPx = AppUtils.dpToPx(2);
        int screenAbsHeight = AppUtils.ceilToInt(screenHeight - toolBarHeight + offsetPx);

        imageTarget = Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(imageUrl)
                .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(!AppUtils.hasEnoughMemory())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(DisplayConfig.contentWidths.width, screenAbsHeight)
                .into(new Target<Bitmap>() {
                    // Glide stores and reads its request through setRequest and getRequest. This
                    // is how clear(imageTarget) in recycle finds the request to cancel.
                    private Request request;

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        try {
                            boolean isSpecialUrl = PhoneValidator.isSpecialUrl(imageUrl);

                            Bitmap imageBitmap = scaleBitmap(bitmap, imageUrl, isSpecialUrl);
                            WeakReference<Bitmap> resourceReference = new WeakReference<>(imageBitmap);

                            if (bitmap.getHeight() >= 910 && !imageUrl.contains("sp"))//確認是否可裁切
                                if (imageUrl != null && isSpecialUrl) {
                                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    view.setImageBitmap(resourceReference.get());
                                } else {
                                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    view.setImageBitmap(resourceReference.get());
                                }
                            else {
                                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                view.setImageBitmap(resourceReference.get());
                            }
                        } catch (Exception ignore) {
                        }
                    }

                    // Start, stop, clear, failure and destroy are ignored, so a failed load leaves
                    // the image view as it was.
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public Request getRequest() {
                        return request;
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                    }

                    @Override
                    public void setRequest(Request request) {
                        this.request = request;
                    }

                    @Override
                    public void onDestroy() {
                    }

                    // The request has an override size, so Glide starts it without asking the
                    // target; that is why the empty getSize and removeCallback do not stall the
                    // load.
                    @Override
                    public void getSize(SizeReadyCallback callback) {
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback callback) {
                    }
                });
    }

    /**
     * The image view fills this layout and gets a generated id so it has a unique identity among
     * siblings.
     */
    private void createImageView() {
        imageView = new ZalrirexImageView(getContext());
        imageView.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
    }

    private void createLabelGroup() {
        labelGroup = new RelativeLayout(getContext());
        labelGroup.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        labelGroup.setLayoutParams(layoutParams);
        addView(labelGroup);
    }

    private void createPointGroup() {
        pointGroup = new RelativeLayout(getContext());
        pointGroup.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        pointGroup.setLayoutParams(layoutParams);
        addView(pointGroup);
    }

    /**
     * Marker background: a transparent_white fill with 16 dp rounded corners.
     */
    private GradientDrawable createPointBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dpToPx(16));
        gradientDrawable.setColor(AppUtils.getColor(R.color.transparent_white));

        return gradientDrawable;
    }

    public ZalrirexImageView getImageView() {
        return imageView;
    }

    /**
     * Returns null before the first bindDetail and after recycle.
     */
    public RelativeLayout getLabelGroupRelativeLayout() {
        return labelGroup;
    }

    public RelativeLayout getPointGroupRelativeLayout() {
        return pointGroup;
    }

    /**
     * Resets loaded first so the next bindDetail rebuilds the children. It then releases the image
     * view's bitmap, clears Glide by view and by stored target, and releases the TimeUtil tied to
     * the image view before dropping both layers and all children. All steps share one try, so a
     * throw ends the rest silently.
     */
    public void recycle() {
        try {
            loaded = false;
            if (imageView != null) {
                imageView.recycle();
                Glide.with(getContext().getApplicationContext()).clear(imageView);
                Glide.with(getContext().getApplicationContext()).clear(imageTarget);
                imageTarget = null;

                TimeUtil.release(imageView);
            }

            pointGroup.removeAllViews();
            pointGroup = null;
            labelGroup.removeAllViews();
            labelGroup = null;
            removeAllViews();
        } catch (Exception ignore) {
        }
    }

    /**
     * Order matters: setupDialog must create the children before loadImage and the loop use them.
     * The height here leaves out the 2 dp offset used for the bitmap size.
     */
    public void bindDetail(final MagazineDetail detail, int position) {
        try {
            if (loaded) return;
            loaded = true;

            setupDialog();
            this.position = position;

            loadImage(imageView, detail.imageInfo);

            pointGroup.removeAllViews();
            labelGroup.removeAllViews();
            pointGroup.setVisibility(View.VISIBLE);
            labelGroup.setVisibility(View.VISIBLE);

            // With no labels the method returns here, so both layers stay VISIBLE but empty.
            if (detail.recommendationLabels.size() <= 0) return;

            double screenHeight = DisplayConfig.contentWidths.height;
            double toolBarHeight = AppUtils.getDimenPx(R.dimen.tool_bar_height);
            int screenAbsHeight = AppUtils.ceilToInt(screenHeight - toolBarHeight);

            for (int i = 0; i < detail.recommendationLabels.size(); i++) {
                // A label whose product id is 0 gets neither a marker nor an item view.
                if (detail.recommendationLabels.get(i).product.id == 0) continue;

                // The source dimensions come from imageInfo and are copied into a new ImagePath
                // for each label.
                ImagePath imagePath = new ImagePath();
                imagePath.width = detail.imageInfo.width;
                imagePath.height = detail.imageInfo.height;

                ZalrirexImageView pointView = new ZalrirexImageView(getContext());
                pointView.setBackground(createPointBackground());

                positionPointView(pointView, detail.recommendationLabels.get(i),
                        DisplayConfig.contentWidths.width, screenAbsHeight, imagePath);

                pointGroup.addView(pointView);

                final RecommendationItemView itemView = new RecommendationItemView(getContext());
                itemView.setData(detail.recommendationLabels.get(i).product);

                positionProductView(itemView, detail.recommendationLabels.get(i),
                        DisplayConfig.contentWidths.width, screenAbsHeight, imagePath);

                // Captured as final so the click listener keeps this iteration's label.
                final RecommendationLabel label = detail.recommendationLabels.get(i);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks only act on purchasable products: they track countId as a string
                        // and post a LabelEvent carrying the item's shopping cart dialog.
                        if (itemView.isPurchasable(label.product)) {
                            new CountTracker().track(label.countId + "");

                            LabelEvent labelEvent = new LabelEvent(label, itemView.getShoppingCartDialog());
                            labelEvent.postEvent();
                        }
                    }
                });

                labelGroup.addView(itemView);
            }

            // INVISIBLE rather than GONE keeps the items measured and laid out. This lets
            // positionProductView's listener see a nonzero width and place them while hidden.
            pointGroup.setVisibility(View.INVISIBLE);
            labelGroup.setVisibility(View.INVISIBLE);
        } catch (Exception ignore) {
        }
    }
}
