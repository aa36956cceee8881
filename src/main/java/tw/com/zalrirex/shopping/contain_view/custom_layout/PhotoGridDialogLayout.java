/*
 * Shows magazine images in a three-column GridView, with a scroll-to-top button inside a
 * bottom-right indicator that slides in once the grid has scrolled past its first twelve items.
 * The constructor builds the grid, the hidden indicator and its button. setData then attaches the
 * scroll listener and the adapter, so both are null until it runs. Each cell is sized from
 * DisplayConfig.contentWidths.width, its height follows the image's own aspect ratio, and Glide
 * loads the URL from AppUtils.toWebpUrl at that size. clearGrid detaches the adapter and removes
 * every child view.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;

import java.util.ArrayList;

import config.DisplayConfig;
import app.util2.AppUtils;
import app.util2.SlideAnimations;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineImageInfo;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

public class PhotoGridDialogLayout extends RelativeLayout {
    private GridView gridView;
    private PhotoGridAdapter adapter;
    /**
     * Shared field: it first holds the grid's full-size params, and the adapter later overwrites
     * it with cell params. The grid keeps the object it was given, so overwriting the field does
     * not resize the grid.
     */
    private RelativeLayout.LayoutParams gridLayoutParams;

    private RelativeLayout indicatorLayout;
    private ZalrirexImageView topButton;

    /**
     * Created in setData; scrollToTop reads its flag to decide whether the indicator needs hiding.
     */
    private ScrollListener scrollListener;

    public PhotoGridDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // The indicator must exist before addTopButton, which adds the button into it; being added
        // after the grid, it draws above the grid.
        addGridView();
        addIndicatorLayout();
        addTopButton();
    }

    private void scrollToTop() {
        try {
            // The jump is posted to the grid, so it runs on the UI thread after work already
            // queued there. The try covers only the posting, not the later run.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(0);

                    // Hides the indicator only if the listener has shown it, and resets the flag
                    // so the next scroll past item 12 slides it in again.
                    if (scrollListener.scrolling == true) {
                        scrollListener.resetScrolling();
                        SlideAnimations.slideOutAndHide(indicatorLayout);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    private void addGridView() {
        gridView = new GridView(getContext());
        gridView.setId(View.generateViewId());
        // Three columns with 2dp gaps; the transparent selector means tapped cells show no
        // highlight.
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(AppUtils.dpToPx(2));
        gridView.setHorizontalSpacing(AppUtils.dpToPx(2));
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalScrollBarEnabled(false);
        gridLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(gridLayoutParams);

        addView(gridView);
    }

    private void addTopButton() {
        topButton = new ZalrirexImageView(getContext());
        topButton.setId(View.generateViewId());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);

        LayoutParams params = new LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(params);

        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        indicatorLayout.addView(topButton);
    }

    private void addIndicatorLayout() {
        indicatorLayout = new RelativeLayout(getContext());
        indicatorLayout.setId(View.generateViewId());
        // Invisible until the scroll listener slides it in. It is anchored bottom-right, with the
        // side margin from R.dimen.margin_on_both_sides and a 10dp bottom gap.
        indicatorLayout.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorLayout.setLayoutParams(params);

        addView(indicatorLayout);
    }

    /**
     * 清空gridView
     */
    public void clearGrid() {
        // Once the grid is null, nothing in this class recreates it, so setData and
        // setGridItemClickListener are meant to be called only before this.
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        // Removes the grid and the indicator, and with it the button, from this layout.
        removeAllViews();
    }

    public void setData(ArrayList<MagazineImageInfo> images) {
        try {
            // A fresh listener on each call starts with its flag false. setOnScrollListener
            // replaces the previous one, because a GridView holds a single scroll listener.
            scrollListener = new ScrollListener(indicatorLayout);
            gridView.setOnScrollListener(scrollListener);
            // The adapter keeps a reference to the caller's list, not a copy.
            adapter = new PhotoGridAdapter(images);
            gridView.setAdapter(adapter);
        } catch (Exception e) {

        }
    }

    /**
     * The position passed to the listener is an index into the list given to setData, and
     * getItemId returns that same position.
     */
    public void setGridItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    /**
     * The flag is true from the moment the indicator slides in until it slides out, so each
     * animation runs once per crossing of the threshold rather than on every scroll callback.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        RelativeLayout indicatorLayout;
        boolean scrolling = false;

        public ScrollListener(RelativeLayout indicatorLayout) {
            this.indicatorLayout = indicatorLayout;
        }

        public void resetScrolling() {
            this.scrolling = false;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The threshold of 12 is four rows of three. Example: once item 12 is the first
            // visible cell, the indicator slides in; scrolling back until item 11 or lower is
            // first slides it out.
            if (firstVisibleItem >= 12 && scrolling == false) {
                scrolling = true;
                SlideAnimations.slideIn(indicatorLayout);
            } else if (firstVisibleItem < 12 && scrolling == true) {
                scrolling = false;
                SlideAnimations.slideOutAndHide(indicatorLayout);
            }
        }
    }

    public class PhotoGridAdapter extends BaseAdapter {
        private ArrayList<MagazineImageInfo> images = new ArrayList<>();

        public PhotoGridAdapter (ArrayList<MagazineImageInfo> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public MagazineImageInfo getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            ZalrirexImageView imageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated and configured only when no recycled view is offered; a
            // recycled view keeps its holder in its tag.
            if (convertView == null) {
                // Inflated without a parent, so the root's layout attributes from the XML are
                // ignored and the GridView supplies its own.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_photo_grid_grid_design, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.imageView = convertView.findViewById(R.id.photo_grid_magazine_grid_image_view);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Initial cell size is 33.34% of DisplayConfig.contentWidths.width for the width
                // and 40% for the height. For a width of 1080 that is 360.072 and 432.0 before
                // AppUtils.ceilToInt, and bindImage replaces these params on every bind.
                gridLayoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 33.34), AppUtils.ceilToInt(((DisplayConfig.contentWidths.width / 100.0) * 40)));
                viewHolder.imageView.setLayoutParams(gridLayoutParams);

                convertView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            // The tag is only ever set above, so every view from this adapter carries a holder.
            if (holder != null) {
                bindImage(holder.imageView, position);
            }

            return convertView;
        }

        private void bindImage(ZalrirexImageView imageView, int position) {
            // Cell height keeps the image's aspect ratio at the cell width. Example: an 800 x 1200
            // image on a 1080 content width gives 360.072 x 1.5 = 540.108 before
            // AppUtils.ceilToInt.
            double height = this.images.get(position).height;
            double width = this.images.get(position).width;
            int imageHeight = AppUtils.ceilToInt(((DisplayConfig.contentWidths.width / 100.0) * 33.34) * (height / width));
            gridLayoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 33.34), imageHeight);
            imageView.setLayoutParams(gridLayoutParams);

            // Uses the application context, so the request follows the application's lifecycle
            // rather than the activity's. When AppUtils.hasEnoughMemory is false, the bitmap is
            // decoded as RGB_565 and the next step skips Glide's memory cache.
            RequestBuilder<?> requestBuilder = Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(this.images.get(position).path))
                    .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565);

            requestBuilder = requestBuilder.skipMemoryCache(!AppUtils.hasEnoughMemory());

            // Decodes at exactly the cell size computed above and plays the slide_in animation
            // when the image appears.
            requestBuilder
                    .override(AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 33.34), imageHeight)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in))
                    .into(imageView);
        }
    }
}
