package app.order.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

/**
 * Image view whose picture is drawn with 5dp rounded (filleted) corners on all four sides.
 */
public class FilletImageView extends ZalrirexImageView {
    private String imageUrl = "";

    public FilletImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * An unchanged url is not loaded again. Decoding follows available memory, as in the other
     * image rows.
     */
    public void setData(String url) {
        if (url == null || url.equals(imageUrl)) {
            return;
        }
        imageUrl = url;
        Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(AppUtils.toWebpUrl(url))
                .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(!AppUtils.hasEnoughMemory())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(AppUtils.dpToPx(5), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(this);
    }

    /**
     * Cancels a pending load and drops the picture; the next setData loads again.
     */
    @Override
    public void clear() {
        Glide.with(getContext().getApplicationContext()).clear(this);
        imageUrl = "";
        super.clear();
    }
}
