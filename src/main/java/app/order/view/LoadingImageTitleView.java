package app.order.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * A category tile: a picture loaded from the network, with a grey placeholder until it arrives,
 * and its title centred under it.
 */
public class LoadingImageTitleView extends RelativeLayout {
    private ZalrirexImageView imageView;
    private ZalrirexTextView titleView;
    private int imageWidth;

    public LoadingImageTitleView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        imageView = new ZalrirexImageView(getContext());
        imageView.setId(View.generateViewId());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(imageView);

        titleView = new ZalrirexTextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(BELOW, imageView.getId());
        titleParams.setMargins(0, AppUtils.dpToPx(6), 0, 0);
        titleView.setLayoutParams(titleParams);
        addView(titleView);
    }

    /**
     * textSizeRes is a dimension resource holding the size in dp.
     */
    public void setTitleTextSize(int textSizeRes) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes));
    }

    /**
     * Shows the title and loads the picture into a box of width x height pixels.
     */
    public void loadWithTitle(String url, String title, int width, int height) {
        imageWidth = width;
        titleView.setText(title);
        imageView.setLayoutParams(new LayoutParams(width, height));
        if (url == null || url.isEmpty()) {
            Glide.with(getContext().getApplicationContext()).clear(imageView);
            imageView.setImageDrawable(new ColorDrawable(AppUtils.getColor(R.color.gray_light)));
            return;
        }
        Glide.with(getContext().getApplicationContext())
                .load(AppUtils.toWebpUrl(url))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(new ColorDrawable(AppUtils.getColor(R.color.gray_light)))
                .override(width, height)
                .into(imageView);
    }

    /**
     * Makes the picture box square at the tile's width.
     */
    public void updateImageSize() {
        imageView.setLayoutParams(new LayoutParams(imageWidth, imageWidth));
    }

    /**
     * Cancels the picture's request and drops the picture.
     */
    public void clear() {
        Glide.with(getContext().getApplicationContext()).clear(imageView);
        imageView.release();
    }
}
