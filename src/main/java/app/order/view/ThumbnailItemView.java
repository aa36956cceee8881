/*
 * A selectable thumbnail tile that shows a product image with a title and switches between two
 * layouts. In the collapsed layout the square image has a label below and a zoom icon at its top
 * right; in the expanded layout a small image sits beside the title in one row. Sizes come from
 * the content width at construction, and the children are built in an order where later views
 * anchor to the thumbnail id. setExpanded rewrites the layout params of the thumbnail, label and
 * selection overlay and then reapplies the selection backgrounds. setImageAndTitle loads the image
 * through Glide only when the URL changes.
 */
package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import app.util2.AppUtils;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class ThumbnailItemView
    extends RelativeLayout {

  private ZalrirexImageView thumbnail;
  private ZalrirexImageView zoomIcon;
  private RelativeLayout zoomContainer;
  private ZalrirexTextView titleText;
  private RelativeLayout selectContainer;
  
  /**
   * Square edge of the image in collapsed mode, in pixels, computed in initSizes.
   */
  private int imageSize = 0;
  private int collapsedHeight = 0;
  /**
   * In expanded mode this is the row height, and selectedIconSize is the thumbnail edge.
   */
  private int expandedHeight = AppUtils.dpToPx(37);
  private int selectedIconSize = AppUtils.dpToPx(33);
  private int labelPadding = AppUtils.dpToPx(40);
  /**
   * Stays 0 until setExpanded(true) measures the title.
   */
  private int expandedWidth = 0;
  private int labelHeight = AppUtils.dpToPx(40);
  private int zoomIconSize = AppUtils.dpToPx(17);
  private int cornerRadius = AppUtils.dpToPx(5);
  private int strokeWidth = AppUtils.dpToPx(1);
  /**
   * Last URL handed to Glide; a repeated URL skips the reload.
   */
  private String imageUrl = "";
  private boolean expanded = false;
  /**
   * Kept so setExpanded can reapply the selection backgrounds.
   */
  private boolean selected = false;

  public ThumbnailItemView(Context context) {
    super(context);
    initSizes();
  }

  private void initSizes() {
    // For example, with a content width of 1080px at density 3: (1080 - 120 - 90) / 3 = 290px.
    // collapsedHeight is then 290 + 120 = 410px.
    imageSize = AppUtils.ceilToInt((DisplayConfig.contentWidths
        .width - AppUtils.dpToPx(40) - AppUtils.dpToPx(30)) / 3.0);
    collapsedHeight = imageSize + labelHeight;

    // The thumbnail must exist before the zoom container and label, whose rules use its id.
    // selectContainer is added last, so it draws above the other children.
    applyBackground();
    addThumbnail();
    addZoomContainer();
    addZoomIcon();
    addLabel();
    addSelectContainer();

    // Called after all children exist, because it sets backgrounds on selectContainer and
    // titleText.
    setSelect(false);
  }

  private GradientDrawable createSolidBackground(int color) {
    GradientDrawable shape = new GradientDrawable();
    shape.setShape(GradientDrawable.RECTANGLE);
    shape.setCornerRadius(cornerRadius);
    shape.setColor(AppUtils.getColor(color));
    return shape;
  }

  private void applyBackground() {
    setBackground(createSolidBackground(R.color.gray_light));
  }

  private void addThumbnail() {
    thumbnail = new ZalrirexImageView(getContext());
    thumbnail.setId(View.generateViewId());
    LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
    thumbnail.setLayoutParams(layoutParams);
    addView(thumbnail);
  }

  /**
   * Only the bottom corners are rounded, matching the Glide transform that rounds only the image's
   * top corners.
   */
  private GradientDrawable createBottomRoundedBackground(int color) {

    GradientDrawable shape = new GradientDrawable();
    shape.setShape(GradientDrawable.RECTANGLE);

    // Set corner radii: top-left, top-right, bottom-right, bottom-left
    float[] radii = new float[] { 0, 0,  // top-left
        0, 0,  // top-right
        cornerRadius, cornerRadius,  // bottom-right
        cornerRadius, cornerRadius   // bottom-left
    };
    shape.setCornerRadii(radii);
    shape.setColor(AppUtils.getColor(color));
    return shape;
  }

  /**
   * Spans the whole collapsed tile and holds no children; its only job is to draw the selection
   * stroke set in setSelect.
   */
  private void addSelectContainer() {
    selectContainer = new RelativeLayout(getContext());
    selectContainer.setId(View.generateViewId());
    LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, collapsedHeight);
    selectContainer.setLayoutParams(layoutParams);
    addView(selectContainer);
  }

  /**
   * No fill colour is set, so only the outline draws over the tile.
   */
  private GradientDrawable createStrokeBackground(boolean isSelected) {

    GradientDrawable shape = new GradientDrawable();
    shape.setCornerRadius(cornerRadius);
    shape.setStroke(strokeWidth, AppUtils.getColor(isSelected ? R.color.zalrirex_brown : R.color.gray_light));
    return shape;
  }

  private void addLabel() {
    titleText = new ZalrirexTextView(getContext());
    titleText.setId(View.generateViewId());
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
    titleText.setTextColor(AppUtils.getColor(R.color.deep_black));
    titleText.setGravity(Gravity.CENTER);
    titleText.setMaxLines(1);
    titleText.setEllipsize(TextUtils.TruncateAt.END);
    LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, labelHeight);
    layoutParams.addRule(RelativeLayout.BELOW, thumbnail.getId());
    titleText.setLayoutParams(layoutParams);
    addView(titleText);
  }

  private void addZoomContainer() {
    zoomContainer = new RelativeLayout(getContext());
    zoomContainer.setId(View.generateViewId());
    LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(25), AppUtils.dpToPx(25));
    // ALIGN_RIGHT on the thumbnail keeps the zoom area at the image's right edge.
    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, thumbnail.getId());
    zoomContainer.setLayoutParams(layoutParams);
    addView(zoomContainer);
  }

  private void addZoomIcon() {
    zoomIcon = new ZalrirexImageView(getContext());
    zoomIcon.setId(View.generateViewId());
    zoomIcon.setBackgroundResource(R.drawable.ic_zoom_new);
    LayoutParams layoutParams = new RelativeLayout.LayoutParams(zoomIconSize, zoomIconSize);
    layoutParams.setMargins(0, AppUtils.dpToPx(5), AppUtils.dpToPx(5), 0);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    zoomIcon.setLayoutParams(layoutParams);
    zoomContainer.addView(zoomIcon);
  }

  /**
   * The title must already be set, because measure(0, 0) uses unspecified specs to get its natural
   * one-line width. expandedWidth = 37dp + text width + 40dp; for example, 200px of text at
   * density 3 gives 111 + 200 + 120 = 431px. Collapsing restores the sizes used at construction.
   */
  public void setExpanded(boolean makeBig) {
    expanded = makeBig;

    LayoutParams layoutParams = new RelativeLayout.LayoutParams(makeBig ? selectedIconSize : imageSize, makeBig ? selectedIconSize : imageSize);
    if (expanded) {
      layoutParams.setMargins(AppUtils.dpToPx(2), 0, 0, 0);
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    }
    thumbnail.setLayoutParams(layoutParams);

    zoomContainer.setVisibility(expanded ? View.GONE : View.VISIBLE);

    if (expanded) {
      titleText.measure(0, 0);
      expandedWidth = expandedHeight + titleText.getMeasuredWidth() + labelPadding;
      layoutParams = new RelativeLayout.LayoutParams((titleText.getMeasuredWidth() + AppUtils.dpToPx(20)), ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10), 0);
      layoutParams.addRule(RelativeLayout.RIGHT_OF, thumbnail.getId());
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    } else {
      layoutParams = new RelativeLayout.LayoutParams(imageSize, labelHeight);
      layoutParams.addRule(RelativeLayout.BELOW, thumbnail.getId());
    }
    titleText.setLayoutParams(layoutParams);

    layoutParams = new RelativeLayout.LayoutParams(makeBig ? expandedWidth : imageSize, (makeBig ? expandedHeight : collapsedHeight));
    selectContainer.setLayoutParams(layoutParams);

    setSelect(selected);
  }

  /**
   * Exceptions are swallowed. After this call the view fields are null, so the setters here must
   * not be called again.
   */
  public void recycle() {
    try {
      if (thumbnail != null) {
        thumbnail.release();
        thumbnail = null;
      }
      if (zoomIcon != null) {
        zoomIcon.release();
        zoomIcon = null;
      }

      if (zoomContainer != null) {
        zoomContainer.removeAllViews();
        zoomContainer = null;
      }
      if (titleText != null) {
        titleText.setText(null);
        titleText = null;
      }
      if (selectContainer != null) {
        selectContainer.removeAllViews();
        selectContainer = null;
      }
      removeAllViews();
    } catch (Exception ignore) {

    }
  }

  /**
   * Loads at most once per distinct URL. When memory is low, RGB_565 decoding is used and the
   * memory cache is skipped, and the bitmap is sized to imageSize. A null or empty title keeps the
   * current text, and any exception is swallowed.
   */
  public void setImageAndTitle(String url, String title) {
    try {
      if (!imageUrl.equals(url)) {
        imageUrl = url;
        Glide.with(getContext().getApplicationContext())
            .asBitmap()
            .load(AppUtils.toWebpUrl(imageUrl))
            .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
            .override(imageSize, imageSize)
            .priority(Priority.IMMEDIATE)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
            .skipMemoryCache(!AppUtils.hasEnoughMemory())
            .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.MultiTransformation<>(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(cornerRadius, 0, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.TOP)) ))
            .into(thumbnail);
      }
      if (title != null && !title.isEmpty()) {
        titleText.setText(title);
      }
    } catch (Exception ignore) {
    }
  }

  /**
   * Reflects the title width measured by the last setExpanded(true) call, or 0 before that.
   */
  public int getExpandedWidth() {
    return expandedWidth;
  }

  public String getUrl() {
    return imageUrl;
  }

  public void setSelect(boolean select) {
     selected = select;

    selectContainer.setBackground(createStrokeBackground(selected));
    titleText.setBackground(createBottomRoundedBackground(selected ? R.color.white : R.color.gray_light));
    setBackground(createSolidBackground(selected ? R.color.white : R.color.gray_light));
  }

  public void setZoomOnClickListener(OnClickListener listener) {
    zoomContainer.setOnClickListener(listener);
    zoomIcon.setOnClickListener(listener);
  }

  /**
   * The same tag goes on both views, so a shared listener can read it from whichever one was
   * tapped.
   */
  public void setZoomTag(int tag) {
    zoomContainer.setTag(tag);
    zoomIcon.setTag(tag);
  }
}
