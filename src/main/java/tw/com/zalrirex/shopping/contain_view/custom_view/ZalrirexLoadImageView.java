/*
 * Shows one remote or local image inside a RelativeLayout that stacks a main image view under a
 * centred loading icon, loading pictures through Glide and fading them in unless animation is
 * disabled. Most public setters convert the URL, clear the main view, show the icon, store the URL
 * as the main view's tag, then start a Glide request into a custom Target. The Target's
 * onResourceReady hides the icon and sets the bitmap. The tag is the shared state: five of the
 * seven setters skip a reload when it already holds the requested URL, and the same five drop a
 * finished result whose URL no longer matches it. release() drops both child views, after which
 * the null-checked setters return without loading.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

import logging.Logger;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

import app.util2.AppUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import state.ScreenInfo;

/**
 * 自定義View：顯示網路圖片
 *
 */

public class ZalrirexLoadImageView extends RelativeLayout {

    /**
     * Used as the log tag for every Logger call in this class; the catch blocks of loadImageSized
     * and setDataAspect log nothing.
     */
    private String TAG = "ZalrirexLoadImageView";
    /**
     * Read once in initViews. Its width drives the corner radius and the crop and fill sizes in
     * the callbacks. release() sets it to null.
     */
    private ScreenInfo screenSize;

    // 主要顯示商品圖片的ImageView
    private ZalrirexImageView mainImageView;
    // 暫時用來顯示Loading Icon的ImageView
    private ZalrirexImageView loadingImageView;
    /**
     * Scratch reference that several methods overwrite: both add methods, setDataModel and the
     * setDataFill callback. It holds only the last object assigned, and each child view keeps its
     * own params object.
     */
    private android.widget.RelativeLayout.LayoutParams imageLayoutParams;

    /**
     * Checked by every onResourceReady before calling setAlphaAnimation; only disableAnimation
     * changes it.
     */
    private boolean animationDisabled = false;
    /**
     * Read only by loadBlurredImage, where a false value keeps the corner radius at 0.
     */
    private boolean blurEnabled = false;

    public ZalrirexLoadImageView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Both constructors run initViews, so the two child views exist before any setter can be
     * called.
     */
    public ZalrirexLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The main view is added before the loading icon. RelativeLayout draws later children on top,
     * so the icon shows over the main image while a load runs.
     */
    private void initViews() {
        screenSize = AppUtils.getScreenSize();
        addMainImageView();
        addLoadingImageView();
    }

    /**
     * Decodes the URL as a bitmap at width by height, truncated to int by the casts: 300.9 becomes
     * 300. It center-crops the bitmap and rounds only its top corners. A GIF URL is then loaded a
     * second time straight into the view, so it can animate.
     */
    private void loadModelImage(final ZalrirexImageView imageView, final String url, double width, double height) {
        try {
            int radius = 0;
            if (AppUtils.hasEnoughMemory()) {
                // The radius is 1.5 percent of screenSize.width. For example, a width of 1080
                // gives 16.2 before AppUtils.ceilToInt. The radius stays 0 when
                // AppUtils.hasEnoughMemory() is false.
                double blurDegree = screenSize.width / 100.0 * 1.5;
                radius = AppUtils.ceilToInt(blurDegree);
            }
            // radius is reassigned above, so it is not effectively final and the anonymous Target
            // cannot read it; this final copy carries the same value into the GIF branch.
            final int gifRadius = radius;
            // PREFER_RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory
            // when AppUtils.hasEnoughMemory() is false. skipMemoryCache(true) keeps this bitmap
            // out of Glide's memory cache.
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .override((int)width, (int)height)
                    .format(AppUtils.hasEnoughMemory() ?
                            DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .priority(Priority.IMMEDIATE)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                            new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP))))
                    .into(new Target<Bitmap>() {
                        // Runs on success. It returns early after release(), which nulls
                        // loadingImageView, and ignores a result whose URL is no longer the view's
                        // tag.
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            try {
                                if (imageView == null || loadingImageView == null) {
                                    return;
                                }
                                // The icon is hidden before the tag comparison, so a result for an
                                // older URL hides it as well.
                                loadingImageView.setVisibility(View.GONE);
                                // Appending "" turns a null tag into the string "null", so a view
                                // that never had a tag never matches a real URL.
                                String tagUrl = imageView.getTag() + "";
                                if (tagUrl.equals(url)) {
                                    WeakReference<Bitmap> weakBitmap;
                                    // Gif image
                                    if (AppUtils.isGifUrl(url)) {
                                        // GIF branch: the decoded first-frame bitmap is not used.
                                        // A second request without asBitmap is started and rounds
                                        // all four corners with gifRadius. DiskCacheStrategy.DATA
                                        // stores the unmodified source. Because it uses
                                        // into(imageView), Glide tracks this request on the view,
                                        // which release() later clears.
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        imageView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
                                                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                                                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
                                        Glide.with(getContext().getApplicationContext())
                                                .load(url)
                                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                                .override((int)width, (int)height)
                                                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                                                        new RoundedCornersTransformation(gifRadius, 0, RoundedCornersTransformation.CornerType.ALL))))
                                                .into(imageView);
                                    } else {
                                        // 一般的image
                                        weakBitmap = new WeakReference<>(bitmap);
                                        // The bitmap parameter still holds a strong reference, so
                                        // get() returns that same bitmap here.
                                        imageView.setImageBitmap(weakBitmap.get());
                                        imageView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
                                                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                                                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
                                        if (!animationDisabled) {
                                            setAlphaAnimation(imageView);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onStart() {}

                        // Nothing runs on failure, so the loading icon stays visible and the main
                        // view stays empty.
                        @Override
                        public void onLoadFailed(Drawable drawable) {}

                        @Override
                        public void onStop() {}

                        @Override
                        public void onLoadStarted(Drawable drawable) {}

                        // Returning null means Glide sees no earlier request on this target, so a
                        // load from a previous call is not cancelled when a new one starts. The
                        // tag comparison in onResourceReady is what keeps a late older result from
                        // replacing a newer one.
                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {}

                        @Override
                        public void setRequest(Request request) {}

                        @Override
                        public void onDestroy() {}

                        @Override
                        public void removeCallback(SizeReadyCallback callback) {}

                        // Never calls back. The request starts only because override() gives Glide
                        // a size up front, so width and height must be positive after the int
                        // cast.
                        @Override
                        public void getSize(SizeReadyCallback callback) {}
                    });
        } catch (Exception ex) {
            Logger.log(TAG, "loadingModelImage(" + url + ")：" + ex.toString());
        }
    }

    /**
     * Loads the URL at the source's own size, with no crop, no override and no rounding. It shows
     * the bitmap under the same tag rule as the other loaders.
     */
    private void loadImage(final ZalrirexImageView imageView, final String url) {
        try {
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format(AppUtils.hasEnoughMemory() ?
                            DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .priority(Priority.IMMEDIATE)
                    .skipMemoryCache(true)
                    .into(new Target<Bitmap>() {
                        @Override
                        public void getSize(SizeReadyCallback callback) {
                            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the bitmap is
                            // decoded at the source's full dimensions.
                            callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }

                        /**
                         * The method that will be called when the resource load has finished.
                         *
                         * @param bitmap          the loaded resource.
                         * @param glideAnimation
                         *
                         */
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            try {
                                if (imageView == null || loadingImageView == null) {
                                    return;
                                }
                                loadingImageView.setVisibility(View.GONE);
                                String tagUrl = imageView.getTag() + "";
                                if (tagUrl.equals(url)) {
                                    WeakReference<Bitmap> weakBitmap = new WeakReference<>(bitmap);
                                    imageView.setImageBitmap(weakBitmap.get());
                                    if (!animationDisabled) {
                                        setAlphaAnimation(imageView);
                                    }
                                }
                            } catch (Exception x) {
                            }
                        }

                        @Override
                        public void onStart() {}

                        @Override
                        public void onLoadFailed(Drawable drawable) {}

                        @Override
                        public void onStop() {}

                        @Override
                        public void onLoadStarted(Drawable drawable) {}

                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {}

                        @Override
                        public void setRequest(Request request) {}

                        @Override
                        public void onDestroy() {}

                        @Override
                        public void removeCallback(SizeReadyCallback callback) {}
                    });
        } catch (Exception e) {
            Logger.log(TAG, "loadingImage(" + url + ")：" + e.toString());
        }
    }

    /**
     * Loads at exactly imageWidth by imageHeight. It center-crops and then rounds all four
     * corners. The radius is non-zero only when blurEnabled is set and memory is sufficient; with
     * a screen width of 1080 it is 16.2 before rounding.
     */
    private void loadBlurredImage(final ZalrirexImageView imageView, final String url, int imageWidth, int imageHeight) {
        try {
            int radius = 0;
            if (AppUtils.hasEnoughMemory() && blurEnabled) {
                double blurDegree = screenSize.width / 100.0 * 1.5;
                radius = AppUtils.ceilToInt(blurDegree);
            }
            // Glide applies the transformations in the order given. CenterCrop fills the override
            // size first, so the rounded corners fall on the final frame edges.
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format(AppUtils.hasEnoughMemory() ?
                            DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .override(imageWidth, imageHeight)
                    .priority(Priority.IMMEDIATE)
                    .skipMemoryCache(true)
                    .apply(new RequestOptions()
                            .transform(
                                    new CenterCrop(),
                                    new RoundedCornersTransformation(radius, 0))
                    )
                    .into(new Target<Bitmap>() {
                        /**
                         * The method that will be called when the resource load has finished.
                         *
                         * @param bitmap          the loaded resource.
                         * @param glideAnimation
                         *
                         */
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            try {
                                if (imageView == null || loadingImageView == null) {
                                    return;
                                }
                                loadingImageView.setVisibility(View.GONE);
                                String tagUrl = imageView.getTag() + "";
                                if (tagUrl.equals(url)) {
                                    // The scale type is not restored afterwards, so FIT_CENTER
                                    // carries over to later loads into the same view until another
                                    // method sets it.
                                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    WeakReference<Bitmap> weakBitmap = new WeakReference<>(bitmap);
                                    imageView.setImageBitmap(weakBitmap.get());
                                    if (!animationDisabled) {
                                        setAlphaAnimation(imageView);
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onStart() {}

                        @Override
                        public void onLoadFailed(Drawable drawable) {}

                        @Override
                        public void onStop() {}

                        @Override
                        public void onLoadStarted(Drawable drawable) {}

                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {}

                        @Override
                        public void setRequest(Request request) {}

                        @Override
                        public void onDestroy() {}

                        @Override
                        public void removeCallback(SizeReadyCallback callback) {}

                        // Does not call back; the override size above is what lets the request
                        // start.
                        @Override
                        public void getSize(SizeReadyCallback callback) {}
                    });
        } catch (Exception ex) {
            Logger.log(TAG, "loadingImage(" + url + ")：" + ex.toString());
        }
    }


    /**
     * Same display path as loadImage, but at a fixed decode size. It differs in one way: Glide's
     * memory cache is used whenever AppUtils.hasEnoughMemory() is true.
     */
    private void loadImageSized(final ZalrirexImageView imageView, final String url, int imageWidth, int imageHeight) {
        try {
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format(AppUtils.hasEnoughMemory() ?
                            DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .override(imageWidth, imageHeight)
                    .priority(Priority.IMMEDIATE)
                    .skipMemoryCache(!AppUtils.hasEnoughMemory())
                    .into(new Target<Bitmap>() {
                        /**
                         * The method that will be called when the resource load has finished.
                         *
                         * @param bitmap          the loaded resource.
                         * @param glideAnimation
                         *
                         */
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            try {
                                if (imageView == null || loadingImageView == null) {
                                    return;
                                }
                                loadingImageView.setVisibility(View.GONE);
                                String tagUrl = imageView.getTag() + "";
                                if (tagUrl.equals(url)) {
                                    WeakReference<Bitmap> weakBitmap = new WeakReference<>(bitmap);
                                    imageView.setImageBitmap(weakBitmap.get());
                                    if (!animationDisabled) {
                                        setAlphaAnimation(imageView);
                                    }
                                }
                            } catch (Exception x) {
                            }
                        }

                        @Override
                        public void onStart() {}

                        @Override
                        public void onLoadFailed(Drawable drawable) {}

                        @Override
                        public void onStop() {}

                        @Override
                        public void onLoadStarted(Drawable drawable) {}

                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {}

                        @Override
                        public void setRequest(Request request) {}

                        @Override
                        public void onDestroy() {}

                        @Override
                        public void removeCallback(SizeReadyCallback callback) {}

                        // Does not call back; the request relies on override(imageWidth,
                        // imageHeight), so both values must be positive.
                        @Override
                        public void getSize(SizeReadyCallback callback) {}
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Creates the main view, which fills this layout and center-crops by default. Several loaders
     * later replace its scale type and layout params.
     */
    private void addMainImageView() {
        // 主要的圖片
        mainImageView = new ZalrirexImageView(getContext());
        mainImageView.setId(View.generateViewId());
        mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        mainImageView.setLayoutParams(imageLayoutParams);
        addView(mainImageView);
    }

    /**
     * Fades the view from fully transparent to opaque. The duration is parsed from a string
     * resource, so a non-numeric value throws NumberFormatException. The callers catch that after
     * the bitmap is already set, so the image shows without the fade.
     */
    private void setAlphaAnimation(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(Integer.valueOf(AppUtils.getString(R.string.alpha_duration)));
        view.startAnimation(alphaAnimation);
    }

    /**
     * The icon is a square whose sides both use loading_icon_height. It stays GONE until a setter
     * makes it visible.
     */
    private void addLoadingImageView() {
        // Loading Icon
        loadingImageView = new ZalrirexImageView(getContext());
        loadingImageView.setId(View.generateViewId());
        loadingImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The drawable is set as the background, so it is stretched to the view bounds, and the
        // FIT_XY scale type does not apply to it.
        loadingImageView.setBackgroundResource(R.drawable.ic_clothes);
        loadingImageView.setVisibility(View.GONE);
        imageLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                AppUtils.getDimenPx(R.dimen.loading_icon_height),
                AppUtils.getDimenPx(R.dimen.loading_icon_height));
        imageLayoutParams.addRule(CENTER_IN_PARENT);
        loadingImageView.setLayoutParams(imageLayoutParams);
        addView(loadingImageView);
    }

    // 清空tag，讓下次設定同一張圖片時會重新讀取
    public void resetTag() {
        // Leaves the current bitmap on screen; only the skip check in the setters is affected.
        if (mainImageView != null) {
            mainImageView.setTag("");
        }
    }

    /**
     * Leaves the tag untouched, so a later setData with the same URL still matches the tag and
     * does not reload.
     */
    public void recycleMainImage() {
        if (mainImageView != null) {
            mainImageView.release();
        }
    }

    /**
     * Tears down the children. Afterwards the null-checked setters return at once. Pending
     * callbacks also return early, because each one checks mainImageView or loadingImageView
     * before using screenSize.
     */
    public void release() {

        // 圖片設置參數
        imageLayoutParams = null;

        screenSize = null;

        // 主要圖片
        if (mainImageView != null) {
            mainImageView.release();
            // Clears requests Glide tracks on this view, such as the GIF load from loadModelImage.
            // The custom Targets used elsewhere are not bound to the view.
            Glide.with(getContext().getApplicationContext()).clear(mainImageView);
            mainImageView = null;
        }

        // Loading圖片
        if (loadingImageView != null) {
            loadingImageView.release();
            loadingImageView = null;
        }

        // 移除這個元件上的所有內容
        removeAllViews();
    }

    /**
     * Empties both the bitmap and the tag, so the next setter reloads even for the same URL.
     */
    public void clearImage() {
        if (mainImageView != null) {
            mainImageView.setImageBitmap(null);
            mainImageView.setTag("");
        }
    }

    /**
     * Loads through loadBlurredImage at width by height. The current layout params of the main
     * view are kept as they are.
     */
    public void setDataWithSize(String url, int width, int height) {
        try {
            if (mainImageView == null || loadingImageView == null) {
                return;
            }
            String tagUrl = mainImageView.getTag() + "";
            // Compares against the converted URL because the converted form is what is stored as
            // the tag below; comparing the raw URL would reload every time.
            if (!tagUrl.equals(AppUtils.toWebpUrl(url))) {
                mainImageView.setImageBitmap(null);
                loadingImageView.setVisibility(View.VISIBLE);
                // url is replaced so the tag and the request both use the same converted string
                // that the callback later compares.
                url = AppUtils.toWebpUrl(url);
                mainImageView.setTag(url);
                loadBlurredImage(mainImageView, url, width, height);
            }
        } catch (Exception e) {
            Logger.log(TAG, "init(" + url + ")：" + e.toString());
        }
    }

    /**
     * Resets the main view to fill this layout and then loads through loadModelImage at the given
     * size.
     */
    public void setDataModel(String url, double width, double height) {
        try {
            if (mainImageView == null || loadingImageView == null) {
                return;
            }
            String tagUrl = mainImageView.getTag() + "";
            if (!tagUrl.equals(AppUtils.toWebpUrl(url))) {
                mainImageView.setImageBitmap(null);
                loadingImageView.setVisibility(View.VISIBLE);
                url = AppUtils.toWebpUrl(url);
                mainImageView.setTag(url);
                // The layout is reset here because setDataFill and setDataAspect may have left a
                // fixed height or width on the main view.
                imageLayoutParams = new RelativeLayout.LayoutParams(
                        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
                mainImageView.setLayoutParams(imageLayoutParams);
                loadModelImage(mainImageView, url, width, height);
            }
        } catch (Exception e) {
            Logger.log(TAG, "setDataModel(" + url + ")：" + e.toString());
        }
    }

    /**
     * Loads at the source's original size through loadImage when the converted URL differs from
     * the tag.
     */
    public void setData(String url) {
        try {
            if (mainImageView == null || loadingImageView == null) {
                return;
            }
            String tagUrl = mainImageView.getTag() + "";
            if (!tagUrl.equals(AppUtils.toWebpUrl(url))) {
                mainImageView.setImageBitmap(null);
                loadingImageView.setVisibility(View.VISIBLE);
                url = AppUtils.toWebpUrl(url);
                mainImageView.setTag(url);
                loadImage(mainImageView, url);
            }
        } catch (Exception e) {
            Logger.log(TAG, "init(" + url + ")：" + e.toString());
        }
    }

    public void setDataCut(String url) {
        try {
            if (mainImageView == null || loadingImageView == null) {
                return;
            }
            // No tag is compared here, so every call reloads. The tag is emptied so a later setData
            // loads again. The result is shown even if another URL was requested for this view since.
            mainImageView.setImageBitmap(null);
            mainImageView.setTag("");
            loadingImageView.setVisibility(View.VISIBLE);
            // This request has no override, priority or skipMemoryCache, so Glide's memory cache
            // is used, unlike most loaders here.
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format(AppUtils.hasEnoughMemory() ?
                            DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .into(new Target<Bitmap>() {
                        @Override
                        public void getSize(SizeReadyCallback callback) {
                            callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }

                        /**
                         * The method that will be called when the resource load has finished.
                         *
                         * @param bitmap          the loaded resource.
                         * @param glideAnimation
                         *
                         */
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            try {
                                // Checks the fields rather than a passed view, so after release()
                                // it returns before reading the nulled screenSize.
                                if (mainImageView == null || loadingImageView == null) {
                                    return;
                                }
                                loadingImageView.setVisibility(View.GONE);
                                WeakReference<Bitmap> weakBitmap = new WeakReference<>(bitmap);
                                // With a screen width of 1080, the two size arguments are 299.916
                                // and 704.916 before AppUtils.ceilToInt.
                                mainImageView.setImageBitmap(AppUtils.cropBitmapToHeight(
                                        weakBitmap.get(),
                                        AppUtils.ceilToInt(screenSize.width / 100.0 * 27.77),
                                        AppUtils.ceilToInt(screenSize.width / 100.0 * 65.27)));
                                if (!animationDisabled) {
                                    setAlphaAnimation(mainImageView);
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onStart() {}

                        @Override
                        public void onLoadFailed(Drawable drawable) {}

                        @Override
                        public void onStop() {}

                        @Override
                        public void onLoadStarted(Drawable drawable) {}

                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {}

                        @Override
                        public void setRequest(Request request) {}

                        @Override
                        public void onDestroy() {}

                        @Override
                        public void removeCallback(SizeReadyCallback callback) {}
                    });
        } catch (Exception e) {
            Logger.log(TAG, "setDataCut(" + url + ")：" + e.toString());
        }
    }

    /**
     * Loads at original size and then sizes the main view to the screen width minus both side
     * margins, with a height that keeps the bitmap's aspect ratio. There is no null check, so a
     * call after release() throws, and the error is logged.
     */
    public void setDataFill(String url) {
        try {
            mainImageView.setImageBitmap(null);
            mainImageView.setTag("");
            loadingImageView.setVisibility(View.VISIBLE);
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format(AppUtils.hasEnoughMemory() ?
                            DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .into(new Target<Bitmap>() {
                        @Override
                        public void getSize(SizeReadyCallback callback) {
                            callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }
                        /**
                         * The method that will be called when the resource load has finished.
                         *
                         * @param bitmap          the loaded resource.
                         * @param glideAnimation
                         *
                         */
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            try {
                                if (mainImageView == null || loadingImageView == null) {
                                    return;
                                }
                                loadingImageView.setVisibility(View.GONE);
                                // Example: a screen width of 1080 and a margin of 32 give 1016. An
                                // 800 by 600 bitmap then gives a sizeRate of 1.27 and a height of
                                // 762.0. displayMeasurement is a double, so the division is not
                                // truncated.
                                double displayMeasurement =
                                AppUtils.ceilToInt(screenSize.width
                                        - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
                                double sizeRate = displayMeasurement
                                        / bitmap.getWidth();
                                // The bitmap height is scaled by the exact ratio and rounded up
                                // afterwards.
                                int finalHeight =
                                        AppUtils.ceilToInt(bitmap.getHeight() * sizeRate);
                                WeakReference<Bitmap> weakBitmap = new WeakReference<>(bitmap);
                                mainImageView.setImageBitmap(weakBitmap.get());
                                // FIT_XY stretches the bitmap to the view. The computed height
                                // keeps that stretch at the bitmap's own ratio.
                                mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                // The new params are built inside the callback, so the view's
                                // height changes only once the bitmap arrives.
                                imageLayoutParams = new RelativeLayout.LayoutParams(
                                        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                                        finalHeight);
                                mainImageView.setLayoutParams(imageLayoutParams);
                                if (!animationDisabled) {
                                    setAlphaAnimation(mainImageView);
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onStart() {}

                        @Override
                        public void onLoadFailed(Drawable drawable) {}

                        @Override
                        public void onStop() {}

                        @Override
                        public void onLoadStarted(Drawable drawable) {}

                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {}

                        @Override
                        public void setRequest(Request request) {}

                        @Override
                        public void onDestroy() {}

                        @Override
                        public void removeCallback(SizeReadyCallback callback) {}
                    });
        } catch (Exception e) {
            Logger.log(TAG, "setDataFill(" + url + ")：" + e.toString());
        }
    }

    /**
     * Passes Integer.MIN_VALUE for both sizes, which Glide reads as SIZE_ORIGINAL, so the image
     * loads at full size.
     */
    public void setImageWithFallback(String uri, int errorDrawableRes) {
        setImageUri(uri, errorDrawableRes, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Loads a URI into the main view at width by height with a center crop. It shows
     * errorDrawableRes as the background if loading fails. Unlike the URL setters, it never shows
     * or hides the loading icon.
     */
    public void setImageUri(final String uri, final int errorDrawableRes, final int width, final int height) {
        try {
            // Also runs without a null check, so after release() it throws and is logged. The tag
            // stores uri as given, without AppUtils.toWebpUrl, so it is compared with the raw
            // string.
            String tagUrl = mainImageView.getTag() + "";
            if (!tagUrl.equals(uri)) {
                mainImageView.setImageBitmap(null);
                mainImageView.setTag(uri);
                // DiskCacheStrategy.ALL keeps both the source and the transformed result on disk.
                // The memory cache is still skipped.
                RequestOptions glideOption = RequestOptions.centerCropTransform();
                Glide.with(getContext().getApplicationContext())
                        .asBitmap()
                        .load(Uri.parse(uri))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .apply(glideOption)
                        .into(new Target<Bitmap>() {
                            @Override
                            public void getSize(SizeReadyCallback callback) {
                                // Hands the caller's size straight to Glide; Integer.MIN_VALUE
                                // requests the original size.
                                callback.onSizeReady(width, height);
                            }

                            /**
                             * The method that will be called when the resource load has finished.
                             *
                             * @param bitmap          the loaded resource.
                             * @param glideAnimation
                             *
                             */
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                                try {
                                    // Only the newest URI is shown: a result whose URI is no
                                    // longer the tag is dropped.
                                    if (mainImageView != null && uri.equals(mainImageView.getTag() + "")) {
                                        WeakReference<Bitmap> weakBitmap = new WeakReference<>(bitmap);
                                        mainImageView.setImageBitmap(weakBitmap.get());
                                    }
                                } catch (Exception ex) {}
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                try {
                                    // Sets a background and not an image. Nothing in this class
                                    // clears that background on a later successful load, so it
                                    // remains behind later images.
                                    mainImageView.setBackgroundResource(errorDrawableRes);
                                } catch (Exception ex) {}
                            }

                            @Override
                            public void onStart() {}

                            @Override
                            public void onStop() {}

                            @Override
                            public void onLoadStarted(Drawable drawable) {}

                            @Override
                            public Request getRequest() {
                                return null;
                            }

                            @Override
                            public void onLoadCleared(Drawable drawable) {}

                            @Override
                            public void setRequest(Request request) {}

                            @Override
                            public void onDestroy() {}

                            @Override
                            public void removeCallback(SizeReadyCallback callback) {}
                        });
            }
        } catch (Exception ex) {
            Logger.log(TAG, "setLocalImage(" + uri + ")：" + ex.toString());
        }
    }

    // 讀取圖片，並且設定出符合原比例的ImageView大小
    public void setDataAspect(String url, int originalWidth, int originalHeight, int imageViewWidth) {
        // originalWidth must be non-zero because it is the divisor. The view gets a fixed width of
        // imageViewWidth and a height scaled from the original ratio, and the bitmap is decoded at
        // that same size.
        try {
            if (mainImageView == null || loadingImageView == null) {
                return;
            }
            String tagUrl = mainImageView.getTag() + "";
            if (!tagUrl.equals(AppUtils.toWebpUrl(url))) {
                mainImageView.setImageBitmap(null);
                loadingImageView.setVisibility(View.VISIBLE);
                url = AppUtils.toWebpUrl(url);
                mainImageView.setTag(url);
                // The product and quotient are computed in double, so AppUtils.ceilToInt rounds the
                // exact quotient up: 1000 * 360 / 750 gives 480, and 1001 * 360 / 750 gives 481.
                int imageHeight = AppUtils.ceilToInt((double) originalHeight * imageViewWidth / originalWidth);
                // These fixed params replace MATCH_PARENT, so the view keeps this size until
                // setDataModel or setDataFill replaces it.
                RelativeLayout.LayoutParams aspectLayoutParams = new RelativeLayout.LayoutParams(imageViewWidth, imageHeight);
                mainImageView.setLayoutParams(aspectLayoutParams);
                loadImageSized(mainImageView, url, imageViewWidth, imageHeight);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * One-way switch: no method in this class sets animationDisabled back to false.
     */
    public void disableAnimation() {
        animationDisabled = true;
    }
}
