/*
 * Takes the decoded bitmap for one entry of a PostBorderView row, resizes that entry's cell to the
 * bitmap's proportions at the item's width, and shows the image in the entry's image view. GIF
 * paths are loaded again as a full Glide request into the image view instead of showing the single
 * decoded bitmap. The owner's layoutParams field is overwritten here before being applied. An
 * ItemClickListener that reads back this target's list and index is attached. Only onResourceReady
 * and getSize do work; the other Target callbacks are empty.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.api.model.ImageLinkBase;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

class BitmapTarget implements Target<Bitmap> {

    final int itemWidth;
    final RelativeLayout layout;
    final ZalrirexImageView imageView;
    final ArrayList<ImageLinkBase> list;
    final int index;
    final PostBorderView postBorderView;

    BitmapTarget(PostBorderView postBorderView, int itemWidth, RelativeLayout layout, ZalrirexImageView imageView, ArrayList<ImageLinkBase> list, int index) {
        this.postBorderView = postBorderView;
        this.itemWidth = itemWidth;
        this.layout = layout;
        this.imageView = imageView;
        this.list = list;
        this.index = index;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        try {
            // Height follows the bitmap's aspect ratio at the item's width
            double ratio = (double) bitmap.getWidth() / (double) this.itemWidth;
            // For example, an 800x600 bitmap with itemWidth 400 gives ratio 2.0 and height 300.
            int height = AppUtils.ceilToInt((double) bitmap.getHeight() / ratio);
            // Changes the height on the cell's existing params, which setData created with
            // itemWidth as a square placeholder height.
            this.layout.getLayoutParams().height = height;
            // Reuses the owner's shared layoutParams field: the image fills the cell's width at
            // the computed height, centered horizontally.
            postBorderView.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            postBorderView.layoutParams.setMargins(0, 0, 0, 0);
            postBorderView.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.imageView.setLayoutParams(postBorderView.layoutParams);
            if (AppUtils.isGifUrl(this.list.get(this.index).path)) {
                Glide.with(this.postBorderView.getContext().getApplicationContext())
                        .load(this.list.get(this.index).path).diskCacheStrategy(DiskCacheStrategy.DATA)

                        .into(this.imageView);
            } else {
                // The bitmap parameter still holds a strong reference here, so get() returns the
                // bitmap itself.
                WeakReference<Bitmap> weakReference = new WeakReference<>(bitmap);
                this.imageView.setImageBitmap(weakReference.get());
            }
            // The listener reads list and index from this target when clicked, so it opens this
            // entry's href.
            this.imageView.setOnClickListener(new ItemClickListener(this));
            postBorderView.setAlphaAnimation(this.imageView);
        }
        catch (Exception exception) {
            // Any exception ends the callback silently; steps that already ran stay applied.
            return;
        }
    }

    @Override
    public void getSize(SizeReadyCallback callback) {
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the bitmap arrives at its source
        // size before the ratio math.
        callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
    }

    @Override
    public Request getRequest() {
        // setRequest stores nothing, so Glide never finds an earlier request on this target to
        // reuse or clear.
        return null;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void setRequest(Request request) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void removeCallback(SizeReadyCallback callback) {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onLoadStarted(Drawable drawable) {

    }
}
