/*
 * Builds a gray-backed header: a full-width image with a centered title beneath it. bind creates
 * the child views, loads the image at screen width and sets the title text. clearViews releases
 * the image, empties the inner layout and drops every reference. The builder order matters,
 * because the inner layout is placed below the image by its id and the title is added into that
 * inner layout.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class RecommendStyleTitleView extends RelativeLayout {
    SingleImageView imageView;
    RelativeLayout contentLayout;
    ZalrirexTextView titleView;

    public RecommendStyleTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on every bind and adds a fresh set of children. Views from an earlier bind are only
     * removed by clearViews.
     */
    private void buildViews() {
        initBackground();
        addImageView();
        addContentLayout();
        addTitleView();
    }

    private void initBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void addImageView(){
        imageView = new SingleImageView(getContext());
        imageView.setId(generateViewId());
        RelativeLayout.LayoutParams photoGalleryParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(photoGalleryParams);
        addView(imageView);
    }

    private void addTitleView(){
        titleView = new ZalrirexTextView(getContext());
        titleView.setId(generateViewId());
        titleView.setGravity(Gravity.CENTER);
        // Adds no extra spacing and multiplies the font's own line spacing by 1.5.
        titleView.setLineSpacing(0, 1.5f);
        RelativeLayout.LayoutParams photoGalleryParams = new RelativeLayout.LayoutParams(AppUtils.getScreenSize().width, LayoutParams.WRAP_CONTENT);
        photoGalleryParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoGalleryParams.setMargins(0, AppUtils.dpToPx(10f), 0, AppUtils.dpToPx(10f));
        titleView.setLayoutParams(photoGalleryParams);
        contentLayout.addView(titleView);
    }

    private void addContentLayout(){
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(generateViewId());
        RelativeLayout.LayoutParams photoGalleryParams = new RelativeLayout.LayoutParams(AppUtils.getScreenSize().width, LayoutParams.WRAP_CONTENT);
        // Requires addImageView to have run first, since imageView's id anchors this layout.
        photoGalleryParams.addRule(RelativeLayout.BELOW, imageView.getId());
        photoGalleryParams.setMargins(0, AppUtils.dpToPx(15f), 0, AppUtils.dpToPx(15f));
        contentLayout.setLayoutParams(photoGalleryParams);
        addView(contentLayout);
    }

    public void clearViews() {
        if(imageView != null) {
            imageView.release();
            imageView = null;
        }
        if(contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        // The title lives inside contentLayout, whose children were just removed, so only its
        // reference is dropped here.
        titleView = null;
        removeAllViews();
    }

    public void bind(String imageUrl, String title) {
        buildViews();

        imageView.loadFitImage(AppUtils.getScreenSize().width, imageUrl);
        titleView.setText(title);
    }
}
