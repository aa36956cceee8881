/*
 * A full-screen dark overlay that pages sideways through images, each zoomable by pinch or double
 * tap, with a title, a row of dots and a close button drawn over the pager. setZoomItems or
 * setImageUrls fill the parallel lists tags, images and titles, then build one page per image.
 * Each page starts a Glide bitmap load into its SubsamplingScaleImageView, and the page list goes
 * to ZoomPagerAdapter. A page change resets the zoom on every page, updates the title and dot, and
 * reports a tag or index to PageSelectedListener. reset empties pages and loads so the overlay can
 * be refilled; release also drops the child views, after which later calls that touch the pager or
 * indicator end in their catch blocks.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ui.view.SpeedViewPager;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.HorizontalZoom;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import state.ScreenInfo;

public class HorizontalZoomLayout extends RelativeLayout {

    private ScreenInfo settings;
    private SpeedViewPager viewPager;
    private ZoomPagerAdapter adapter;
    /**
     * One inflated page per image, in the same order as targets, so index i in both lists refers
     * to the same page.
     */
    private ArrayList<View> views;
    /**
     * Glide targets kept only so each page's load can be cancelled by index in reset and release.
     */
    private ArrayList<Target<Bitmap>> targets;

    private ZalrirexImageView closeButton;
    private ZalrirexTextView titleView;
    private PageIndicatorView pointIndicator;

    /**
     * Filled only by setZoomItems and cleared by setImageUrls; when it is empty, the listener
     * receives the page index instead of a tag.
     */
    private ArrayList<Integer> tags;
    private ArrayList<String> images;
    private ArrayList<String> titles;

    /**
     * Written and read only inside setCurrentIndex.
     */
    private int currentIndex = 0;

    private PageSelectedListener pageSelectedListener;

    /**
     * Scratch field that each setup method overwrites with a new instance before use, so no two
     * children share one LayoutParams.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public HorizontalZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        views = new ArrayList<>();
        targets = new ArrayList<>();
        tags = new ArrayList<>();
        images = new ArrayList<>();
        titles = new ArrayList<>();
        setupLayout();
    }

    /**
     * The order matters: settings must be set before setupTitle reads the screen height, and the
     * pager is added first so the close button, title and dots draw above it.
     */
    private void setupLayout() {
        settings = AppUtils.getScreenSize();
        setupBackground();
        setupPager();
        setupCloseButton();
        setupTitle();
        setupIndicator();
    }

    private void setupCloseButton() {
        closeButton = new ZalrirexImageView(getContext());
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setBackgroundResource(R.drawable.ic_close_white);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(30f), AppUtils.dpToPx(30f));
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(7), 0, 0);
        closeButton.setLayoutParams(layoutParams);
        addView(closeButton);
    }

    private void setupBackground() {
        // Passing a null listener still marks the view clickable, so taps on the overlay are
        // consumed instead of reaching views behind it.
        setOnClickListener(null);
        setBackgroundColor(AppUtils.getColor(R.color.dark_black));
    }

    private void setupIndicator() {
        pointIndicator = new PageIndicatorView(getContext());
        pointIndicator.setSelectColor(R.color.white);
        pointIndicator.setUnSelectColor(R.color.light_black);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(15f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointIndicator.setLayoutParams(layoutParams);
        addView(pointIndicator);
    }

    private void setupTitle() {
        titleView = new ZalrirexTextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        titleView.setTextColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin is 11% of screen height, rounded up, which lifts the title above the
        // dots. For example, a height of 1920 gives 211.2, so the margin is 212 px.
        layoutParams.setMargins(0, 0, 0, AppUtils.ceilToInt(settings.height / 100d * 11d));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleView.setLayoutParams(layoutParams);
        addView(titleView);
    }

    private void setupPager() {
        viewPager = new SpeedViewPager(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Any exception, such as a page index past the end of titles, is swallowed and
                // skips the remaining steps for that page change.
                try {
                    // Zoom is reset on all pages, so a page the user scrolls back to shows
                    // unzoomed.
                    pauseImages();
                    titleView.setText(titles.get(i));
                    pointIndicator.setPoint(i);
                    if (pageSelectedListener != null) {
                        // With tags [10, 20, 30], selecting page 1 reports 20. After setImageUrls,
                        // tags is empty, so selecting page 2 reports 2.
                        pageSelectedListener.onPageSelected(tags.size() > 0 && i < tags.size() ? tags.get(i) : i);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        addView(viewPager);
    }

    /**
     * Tears down everything: each page's decoded image and Glide load, then the child views
     * themselves. The close button, title, indicator and pager fields are left null.
     */
    public void release() {
        for (int i = 0; i < views.size(); i++) {
            SubsamplingScaleImageView imageView = views.get(i).findViewById(R.id.horizontal_zoom_image_view_touch);
            // The zoom view's bitmap is recycled first, then the matching Glide target at the same
            // index is cleared.
            imageView.recycle();
            Glide.with(getContext().getApplicationContext()).clear(targets.get(i));
        }

        if (closeButton != null) {
            closeButton.setBackgroundResource(0);
            closeButton = null;
        }

        if (titleView != null) {
            titleView.setText(null);
            titleView = null;
        }

        if (pointIndicator != null) {
            pointIndicator.clearDots();
            pointIndicator = null;
        }

        if (viewPager != null) {
            // The adapter is detached before the pager's children are removed, so the pager does
            // not ask the old adapter for pages.
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            viewPager = null;
        }
        adapter = null;

        for (int i = 0; i < views.size(); i++) {
            views.set(i, null);
        }
        views.clear();
        targets.clear();
        removeAllViews();
    }

    /**
     * Empties pages, loads, images and titles but keeps the child views and pager, so new items
     * can be loaded. It does not clear tags; both setters clear it themselves. An exception
     * partway through leaves the rest of the cleanup undone.
     */
    public void reset() {
        try {
            for (int i = 0; i < views.size(); i++) {
                SubsamplingScaleImageView imageView = views.get(i).findViewById(R.id.horizontal_zoom_image_view_touch);
                imageView.recycle();
                Glide.with(getContext().getApplicationContext()).clear(targets.get(i));
            }

            images.clear();
            titles.clear();

            if (pointIndicator != null) {
                pointIndicator.clearDots();
            }

            if (viewPager != null) {
                viewPager.setAdapter(null);
                viewPager.removeAllViews();
            }
            adapter = null;

            for (int i = 0; i < views.size(); i++) {
                views.set(i, null);
            }
            views.clear();
            targets.clear();
        } catch (Exception e) {

        }
    }

    /**
     * Returns every page to its minimum scale and centre, including pages that are off screen.
     */
    public void pauseImages() {
        for (int i = 0; i < views.size(); i++) {
            SubsamplingScaleImageView imageView = views.get(i).findViewById(R.id.horizontal_zoom_image_view_touch);
            imageView.resetScaleAndCenter();
        }
    }

    /**
     * Rebuilds the overlay from model items. Each item's tag, image URL and title land at the same
     * index in the three lists, and pages are built in that order.
     */
    public void setZoomItems(ArrayList<HorizontalZoom> items, GestureDetector detector) {
        try {
            reset();
            tags.clear();
            images.clear();
            titles.clear();
            for (int i = 0; i < items.size(); i++) {
                tags.add(items.get(i).tag);
                images.add(items.get(i).colorImage);
                titles.add(items.get(i).colorTitle);
            }
            for (int i = 0; i < images.size(); i++) {
                // The page is inflated without a parent because the adapter attaches it to the
                // pager in instantiateItem.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_horizontal_zoom_view_pager_design, null);
                SubsamplingScaleImageView imageView = view.findViewById(R.id.horizontal_zoom_image_view_touch);
                // Both the pinch limit and the double-tap zoom level are 5x.
                imageView.setMaxScale(5f);
                imageView.setDoubleTapZoomScale(5f);
                // Loads go through the application context. The URL passes through toWebpUrl
                // first. When memory is low, the bitmap is decoded as RGB_565 and the memory cache
                // is skipped.
                targets.add(Glide.with(getContext().getApplicationContext())
                        .asBitmap()
                        .load(AppUtils.toWebpUrl(images.get(i)))
                        .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                        .skipMemoryCache(!AppUtils.hasEnoughMemory())
                        .into(new Target<Bitmap>() {
                            // Glide stores the request here through setRequest and reads it back
                            // through getRequest, which is how clear(target) finds the load to
                            // cancel.
                            private Request request;

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                WeakReference<Bitmap> bitmapRef = new WeakReference<>(bitmap);
                                // The bitmap goes to the zoom view as a cached bitmap source.
                                imageView.setImage(ImageSource.cachedBitmap(bitmapRef.get()));
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {

                            }

                            @Override
                            public void onDestroy() {

                            }

                            @Override
                            public void setRequest(Request request) {
                                this.request = request;
                            }

                            @Override
                            public Request getRequest() {
                                return request;
                            }

                            @Override
                            public void removeCallback(SizeReadyCallback cb) {

                            }

                            @Override
                            public void getSize(SizeReadyCallback cb) {
                                // Reporting SIZE_ORIGINAL makes Glide decode at the image's full
                                // size rather than fitting it to a view, leaving scaling to the
                                // zoom view.
                                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {

                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {

                            }
                        }));
                // Every touch is forwarded to the shared detector. When the detector returns true,
                // the event counts as consumed and the zoom view's own touch handling does not
                // receive it.
                imageView.setOnTouchListener((view1, motionEvent) -> detector.onTouchEvent(motionEvent));
                views.add(view);
            }
            // The adapter holds the same list object as views.
            adapter = new ZoomPagerAdapter(views);
            viewPager.setAdapter(adapter);
            // One dot per image. The dots stay visible even for a single image, unlike
            // setImageUrls.
            pointIndicator.populateDots(images.size(), false);
            pointIndicator.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Builds pages from plain URLs, used as given. Each title is an empty string so that titles
     * stays as long as images and onPageSelected can index it. Because tags is cleared, the
     * listener receives page indexes. images is not cleared here because reset already emptied it.
     */
    public void setImageUrls(ArrayList<String> items, GestureDetector detector) {
        try {
            reset();
            tags.clear();
            for (int i = 0; i < items.size(); i++) {
                images.add(items.get(i));
                titles.add("");
            }
            for (int i = 0; i < images.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_horizontal_zoom_view_pager_design, null);
                SubsamplingScaleImageView imageView = view.findViewById(R.id.horizontal_zoom_image_view_touch);
                imageView.setMaxScale(5f);
                imageView.setDoubleTapZoomScale(5f);
                targets.add(Glide.with(getContext().getApplicationContext())
                        .asBitmap()
                        .load(images.get(i))
                        .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                        .into(new Target<Bitmap>() {
                            private Request request;

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // A failure while handing over the bitmap is swallowed, leaving
                                // that page blank.
                                try {
                                    WeakReference<Bitmap> bitmapRef = new WeakReference<>(bitmap);
                                    imageView.setImage(ImageSource.cachedBitmap(bitmapRef.get()));
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {

                            }

                            @Override
                            public void onDestroy() {

                            }

                            @Override
                            public void setRequest(Request request) {
                                this.request = request;
                            }

                            @Override
                            public Request getRequest() {
                                return request;
                            }

                            @Override
                            public void removeCallback(SizeReadyCallback cb) {

                            }

                            @Override
                            public void getSize(SizeReadyCallback cb) {
                                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {

                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {

                            }
                        }));
                imageView.setOnTouchListener((view1, motionEvent) -> detector.onTouchEvent(motionEvent));
                views.add(view);
            }
            adapter = new ZoomPagerAdapter(views);
            viewPager.setAdapter(adapter);
            pointIndicator.populateDots(images.size(), false);
            // INVISIBLE hides a single dot but keeps its space in the layout.
            pointIndicator.setVisibility(images.size() == 1 ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Uses tag as the page index unless color is non-empty and exactly equals an image URL. In
     * that case the last matching index wins: with images [a, b, a] and color a, page 2 is
     * selected. If nothing matches, tag is used.
     */
    public void selectItem(int tag, String color) {
        try {
            int selectedIndex = tag;
            if (color != null && !color.isEmpty()) {
                for (int i = 0; i < images.size(); i++) {
                    String url = images.get(i);
                    if (url.equals(color)) {
                        selectedIndex = i;
                    }
                }
            }
            // When this changes the page, the pager's listener also runs, updating the title and
            // reporting the tag.
            viewPager.setCurrentItem(selectedIndex);
            pointIndicator.setPoint(selectedIndex);
        } catch (Exception e) {

        }
    }

    /**
     * The title is set only when asked for and when the index exists in titles. The listener here
     * gets the raw index, not a tag. If the pager actually changes page, its own listener also
     * reports, with the tag.
     */
    public void setCurrentIndex(int index, boolean shouldSetText) {
        try {
            this.currentIndex = index;
            if (shouldSetText && titles.size() > currentIndex) {
                titleView.setText(titles.get(currentIndex));
            }
            viewPager.setCurrentItem(currentIndex);
            pointIndicator.setPoint(currentIndex);

            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(index);
            }
        } catch (Exception e) {

        }
    }

    public void setPageSelectedResult(PageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public interface PageSelectedListener {
        void onPageSelected(int tag);
    }

    /**
     * Serves pages that were built in advance rather than creating them. instantiateItem attaches
     * the stored view and returns it as its own key, so isViewFromObject compares by identity.
     * destroyItem only detaches the view, which stays in the list to be attached again later.
     */
    public class ZoomPagerAdapter extends PagerAdapter {
        public ZoomPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        /**
         * Shadows the outer views field and holds the list passed to the constructor.
         */
        private ArrayList<View> views;

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

    }
}
