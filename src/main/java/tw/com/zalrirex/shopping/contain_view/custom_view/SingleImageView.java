/*
 * Builds, in code, a white card with a thin top divider, an optional message line with a red tag,
 * and an image area, then fills the image area through Glide in one of several sizing modes: a
 * fixed 0.47 ratio crop, a fit to a given width, a fit to the content width under a message, a
 * focus grid with tappable link areas, or a crop to a height band. Each loader first resets to a
 * loading state with the loading icon showing, then decodes a bitmap. When the bitmap arrives, the
 * loader sizes mainImage and hides the icon. If hasEnoughMemory is true and the URL passes
 * isGifUrl, three of the loaders instead start a second Glide load into animatedImage and show
 * that view in place of mainImage. Those same three keep their target in imageTarget and clear the
 * previous request before starting a new one. release() empties the view, and later calls that
 * reach the nulled fields fail.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SizeReadyCallback;

import com.bumptech.glide.request.transition.Transition;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;
import app.util2.AppUtils;
import com.bumptech.glide.load.MultiTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import tracking.CountTracker;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import state.ScreenInfo;

import java.lang.ref.WeakReference;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.FocusGridItem;
import tw.com.zalrirex.shopping.api.model.MiniHomeFocus;
import tw.com.zalrirex.shopping.api.model.SliderBanner;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Child tree: divider and titleContainer (which holds messageBox, which holds focusTag and
 * messageText), then imageContainer (holding mainImage and loadingIcon), then animatedImage and
 * linkLayer added straight to this layout. RelativeLayout draws children in the order they were
 * added, so linkLayer is drawn over both images.
 */
public class SingleImageView extends RelativeLayout {

    /**
     * Scratch params slot reassigned by most init and load steps. Each assignment creates a new
     * instance, so views keep the params they were given. The exception is the GIF branches, where
     * the instance just set on mainImage also gets rules and is set on animatedImage.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ScreenInfo screenSize;
    private RelativeLayout divider;
    private RelativeLayout titleContainer, messageBox;
    private ZalrirexTextView focusTag, messageText;
    private RelativeLayout imageContainer;
    private ZalrirexImageView mainImage,animatedImage, loadingIcon;
    private RelativeLayout linkLayer;
    /**
     * Ratio of target width to source width, written by whichever loader ran last (sometimes
     * inside an asynchronous callback) and read right after it is written in the same call.
     */
    private double scale = 0;
    /**
     * Screen width minus margin_on_both_sides on each side, computed once in initSize;
     * setImageWithMessage uses it as the image width.
     */
    private int contentWidth = 0;
    /**
     * Read only where a loader chooses its corner radius: while false, every rounding loader uses
     * radius 0.
     */
    private boolean animateEnabled = false;
    /**
     * Most recent target from loadCroppedImage, loadFitImage or setFocusGrid. These targets keep
     * the Request that Glide hands them, so Glide's clear(imageTarget) can find and cancel the
     * previous load before the next one starts.
     */
    private Target<Bitmap> imageTarget;


    /**
     * Both constructors build the full child tree at once, so every view field is non-null until
     * release().
     */
    public SingleImageView(Context context) {
        super(context);
        initViews();
    }

    public SingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initMessageBox() {
        // Stays hidden until showMessage is called with show true.
        messageBox = new RelativeLayout(getContext());
        messageBox.setId(View.generateViewId());
        messageBox.setVisibility(View.GONE);
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageBox.setLayoutParams(layoutParams);
        titleContainer.addView(messageBox);
    }

    private void initTitleContainer() {
        titleContainer = new RelativeLayout(getContext());
        titleContainer.setId(View.generateViewId());
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored BELOW the divider's id, so initDivider has to run before this.
        layoutParams.addRule(RelativeLayout.BELOW,divider.getId());
        titleContainer.setLayoutParams(layoutParams);
        this.addView(titleContainer);
    }

    private void initMessageText() {
        messageText=new ZalrirexTextView(getContext());
        messageText.setId(View.generateViewId());
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppUtils.getDimenPx(R.dimen.font_large));
        messageText.setTextColor(AppUtils.getColor(R.color.dark_black));
        messageText.setGravity(Gravity.CENTER);
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
        // Anchored RIGHT_OF focusTag's id, so initFocusTag has to run first. The 10dp left margin
        // keeps the text apart from the red tag.
        layoutParams.addRule(RelativeLayout.RIGHT_OF,focusTag.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        messageText.setLayoutParams(layoutParams);
        messageBox.addView(messageText);
    }

    private void initLinkLayer() {
        linkLayer = new RelativeLayout(getContext());
        linkLayer.setId(View.generateViewId());
        // Starts as WRAP_CONTENT with no children, so it takes no room until setFocusGrid gives it
        // the grid's params and link areas.
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linkLayer.setLayoutParams(layoutParams);
        addView(linkLayer);
    }

    private void initFocusTag() {
        focusTag=new ZalrirexTextView(getContext());
        focusTag.setId(View.generateViewId());
        focusTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppUtils.getDimenPx(R.dimen.font_xx_small));
        focusTag.setTextColor(AppUtils.getColor(R.color.white));
        focusTag.setGravity(Gravity.CENTER);
        focusTag.setBackgroundColor(AppUtils.getColor(R.color.red));
        // The spaces on both sides of the word widen the red background around it.
        focusTag.setText(" " + AppUtils.getString(R.string.focus) + " ");
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        focusTag.setLayoutParams(layoutParams);
        messageBox.addView(focusTag);
    }

    private void initImageContainer() {
        imageContainer=new RelativeLayout(getContext());
        imageContainer.setId(View.generateViewId());
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed BELOW titleContainer, so the image area moves down when the message box becomes
        // visible.
        layoutParams.addRule(RelativeLayout.BELOW,titleContainer.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageContainer.setLayoutParams(layoutParams);
        this.addView(imageContainer);
    }

    private void initMainImage() {
        mainImage = new ZalrirexImageView(getContext());
        mainImage.setId(View.generateViewId());
        // A square of the screen width until a loader replaces these params with sizes worked out
        // from the image.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width),AppUtils.ceilToInt(screenSize.width));
        mainImage.setLayoutParams(layoutParams);
        this.imageContainer.addView(mainImage);
    }

    private void initAnimatedImage() {
        animatedImage = new ZalrirexImageView(getContext());
        animatedImage.setId(View.generateViewId());
        animatedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        animatedImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Only the GIF branches show this view. It is a direct child of this layout, not of
        // imageContainer, so those branches add BELOW titleContainer and CENTER_HORIZONTAL
        // themselves to place it over the image area.
        animatedImage.setVisibility(View.GONE);
        
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        animatedImage.setLayoutParams(layoutParams);
        this.addView(animatedImage);
    }

    private void initDivider() {
        divider=new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(1));
        divider.setLayoutParams(layoutParams);
        this.addView(divider);
    }

    private void initLoadingIcon() {
        loadingIcon=new ZalrirexImageView(getContext());
        loadingIcon.setId(View.generateViewId());
        loadingIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        loadingIcon.setBackgroundResource(R.drawable.ic_clothes);
        loadingIcon.setVisibility(View.GONE);
        // A square of loading_icon_height, centred in imageContainer over the area where the image
        // will appear.
        layoutParams=new RelativeLayout.LayoutParams(AppUtils.getDimenPx(R.dimen.loading_icon_height),AppUtils.getDimenPx(R.dimen.loading_icon_height));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIcon.setLayoutParams(layoutParams);
        imageContainer.addView(loadingIcon);
    }

    private void initSize() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Example: with a screen width of 1080 and a margin of 40, this is 1080 - 80 = 1000.0
        // before ceilToInt.
        contentWidth= AppUtils.ceilToInt(screenSize.width-AppUtils.getDimenPx(R.dimen.margin_on_both_sides)*2);
    }

    /**
     * Order matters: screenSize must be set before initSize and initMainImage read it, and each
     * anchored or nested view comes after its anchor or parent (divider, titleContainer,
     * messageBox, focusTag, imageContainer). Calling this again appends a second full set of
     * children and points the fields at the new ones.
     */
    public void initViews(){
        screenSize = AppUtils.getScreenSize();
        initSize();
        initDivider();
        initTitleContainer();
        initMessageBox();
        initFocusTag();
        initMessageText();
        initImageContainer();
        initMainImage();
        initAnimatedImage();
        initLoadingIcon();
        initLinkLayer();
    }

    /**
     * A later showMessage(true, ...) makes the divider visible again.
     */
    public void hideDivider(){
        divider.setVisibility(View.GONE);
    }

    /** 圖處理是否要動畫的處理 */
    public void setAnimateEnabled(boolean animate) {
        // The flag only feeds the corner radius. Whether a GIF plays is decided separately, by
        // hasEnoughMemory and isGifUrl.
        if(animate){
            animateEnabled = true;
        }else{
            animateEnabled = false;
        }
    }

    /**
     * Resets first: hides the box, empties the text and builds fresh params with no margins, so
     * with show false no margins remain. With show true it also forces the divider visible and
     * adds a top margin of margin_on_both_sides and a 10dp bottom margin. There is no try block
     * here, so calling it after release() throws.
     */
    public void showMessage(boolean show,String message){
        messageBox.setVisibility(View.GONE);
        messageText.setText("");
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(show){
            divider.setVisibility(View.VISIBLE);
            this.messageBox.setVisibility(View.VISIBLE);
            messageText.setText(message);
            layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides),0,AppUtils.dpToPx((10)));
        }

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageBox.setLayoutParams(layoutParams);
    }

    /**
     * Nulls the view fields and detaches every child. Afterwards hideDivider, showMessage and
     * setImageViewOnClickListener throw on the nulled fields. The loaders absorb the failure in
     * their empty catch blocks, and setDefaultHeight does nothing.
     */
    public void release() {
        divider = null;
        titleContainer = null;
        messageBox = null;

        if (focusTag != null) {
            focusTag.setText(null);
            focusTag = null;
        }
        if (messageText != null) {
            messageText.setText(null);
            messageText = null;
        }
        imageContainer = null;

        if (mainImage != null) {
            mainImage.setImageBitmap(null);
            mainImage = null;
        }
        if (animatedImage != null) {
            animatedImage.clear();
            animatedImage = null;
        }

        if (loadingIcon != null) {
            loadingIcon.setBackgroundResource(0);
            loadingIcon = null;
        }
        this.removeAllViews();
    }

    /* 裁切固定比例 */
    public void loadCroppedImage(final int width, final String url) {
        // Every step sits in a try with an empty catch, including the callback below, so any
        // failure leaves the view as it stood at that point and reports nothing.
        try{
            // Return to the loading state so a reused view shows no stale image or GIF while the
            // new one downloads.
            mainImage.setImageDrawable(null);
            animatedImage.setVisibility(GONE);
            mainImage.setVisibility(VISIBLE);
            loadingIcon.setVisibility(View.VISIBLE);
            int radius=0;
            if(AppUtils.hasEnoughMemory()&&animateEnabled){
                // Example: on a 1080 px wide screen the radius is 1080 / 100.0 * 1.5 = 16.2 before
                // ceilToInt; otherwise it stays 0.
                radius=AppUtils.ceilToInt(screenSize.width/100.0*1.5);
            }

            //加網頁型(Gif)能不能跑動畫目前都還是走這個位置來做處理
            if (imageTarget != null) {
                // Cancels the earlier load through the Request that the old target stored, so a
                // late result from the old load cannot overwrite this one.
                Glide.with(getContext().getApplicationContext()).clear(imageTarget);
            }
            // Decodes the toWebpUrl form of the URL as a bitmap. ARGB_8888 uses 4 bytes per pixel;
            // RGB_565 uses 2 and is chosen when hasEnoughMemory is false.
            imageTarget = Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format((AppUtils.hasEnoughMemory())? DecodeFormat.PREFER_ARGB_8888: DecodeFormat.PREFER_RGB_565)
                    .apply(bitmapTransform(new MultiTransformation<>(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)))).into(new Target<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    try{
                        loadingIcon.setVisibility(View.GONE);
                        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The height is always 47% of the given width whatever the source ratio,
                        // and CENTER_CROP trims whatever does not fit. Example: width 1000 gives a
                        // view of 1000 x 470.0 before ceilToInt.
                        double height=width*0.47;
                        layoutParams=new RelativeLayout.LayoutParams(AppUtils.ceilToInt(width),AppUtils.ceilToInt(height));
                        mainImage.setLayoutParams(layoutParams);
                        /**是否要作圖的動畫或網頁(Gif)*/
                        if (!AppUtils.hasEnoughMemory() || !AppUtils.isGifUrl(url)){
                            WeakReference<Bitmap> bitmapReference = new WeakReference<>(resource);
                            mainImage.setImageBitmap(bitmapReference.get());
                        }else {
                            // These rules are added to the same params object just set on
                            // mainImage, which then goes to animatedImage so it lands below the
                            // title like the image area.
                            layoutParams.addRule(RelativeLayout.BELOW,titleContainer.getId());
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            animatedImage.setLayoutParams(layoutParams);
                            animatedImage.setVisibility(VISIBLE);
                            mainImage.setVisibility(GONE);
                            // Loads the raw url rather than its toWebpUrl form, with no rounding
                            // transform. DiskCacheStrategy.DATA keeps the fetched source data in
                            // the disk cache.
                            Glide.with(getContext().getApplicationContext())
                                    .load(url)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .into(animatedImage);
                        }
                    }catch (Exception ex){
                    }
                }

                @Override
                public void getSize(SizeReadyCallback callback) {
                    // request the original image size
                    callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                }

                @Override
                public void onStart() {}

                @Override
                public void onLoadFailed(Drawable drawable) {}

                @Override
                public void onStop() {}

                @Override
                public void onLoadCleared(Drawable drawable) {}

                // Stores the Request Glide passes to setRequest, so getRequest can return it when
                // clear(imageTarget) runs.
                private Request request;

                @Override
                public Request getRequest() {
                    return request;
                }

                @Override
                public void onLoadStarted(Drawable drawable) {}

                @Override
                public void setRequest(Request request) {
                    this.request = request;
                }

                @Override
                public void onDestroy() {}

                @Override
                public void removeCallback(SizeReadyCallback callback) {}
            });
        }catch (Exception ex){
        }
    }

    /**
     * A null or empty message hides the message box; any other text shows it. The image is then
     * sized to contentWidth and keeps its own aspect ratio. This target is not stored in
     * imageTarget: getRequest returns null and setRequest keeps nothing.
     */
    public void setImageWithMessage(String message,final String url){
        try{
            if(message==null||message.equals("")){
                showMessage(false,"");
            }else {
                showMessage(true,message);
            }

            mainImage.setImageDrawable(null);
            animatedImage.setVisibility(GONE);
            mainImage.setVisibility(VISIBLE);
            loadingIcon.setVisibility(View.VISIBLE);
            int radius = 0;
            if (AppUtils.hasEnoughMemory() && animateEnabled) {
                radius = AppUtils.ceilToInt((screenSize.width / 100.0) * 1.5);
            }
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format((AppUtils.hasEnoughMemory()) ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .apply(bitmapTransform(new MultiTransformation<>(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)))).into(new Target<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    try{
                        loadingIcon.setVisibility(View.GONE);

                        // Example: screen 1080, margin 40 and a 500 x 300 bitmap give (1080 - 80)
                        // / 500 = 2.0, so the view becomes 1000 wide and 600.0 tall before
                        // ceilToInt.
                        scale=(screenSize.width-AppUtils.getDimenPx(R.dimen.margin_on_both_sides)*2)/ (double) resource.getWidth();

                        // The width is contentWidth, which is the numerator above after ceilToInt,
                        // so the view keeps the bitmap's ratio.
                        layoutParams=new RelativeLayout.LayoutParams(contentWidth,AppUtils.ceilToInt(resource.getHeight()*scale));
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mainImage.setLayoutParams(layoutParams);

                        WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(resource);
                        mainImage.setImageBitmap(bitmapWeakReference.get());
                    }catch (Exception ex){
                    }
                }

                @Override
                public void getSize(SizeReadyCallback callback) {
                    // request the original image size
                    callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                }

                @Override
                public void onStart() {}

                @Override
                public void onLoadFailed(Drawable drawable) {}

                @Override
                public void onStop() {}

                @Override
                public void onLoadCleared(Drawable drawable) {}

                @Override
                public Request getRequest() {
                    return null;
                }

                @Override
                public void onLoadStarted(Drawable drawable) {}

                @Override
                public void setRequest(Request request) {}

                @Override
                public void onDestroy() {}

                @Override
                public void removeCallback(SizeReadyCallback callback) {}
            });
        }catch (Exception ex){
        }
    }

    /* 裁切伸縮至容器大小 */
    public void loadFitImage(final int width, final String url) {
        try{
            mainImage.setImageDrawable(null);
            animatedImage.setVisibility(GONE);
            mainImage.setVisibility(VISIBLE);
            loadingIcon.setVisibility(View.VISIBLE);
            int radius=0;
            if(AppUtils.hasEnoughMemory()&&animateEnabled){
                radius=AppUtils.ceilToInt(screenSize.width/100.0*1.5);
            }
            if (imageTarget != null) {
                Glide.with(getContext().getApplicationContext()).clear(imageTarget);
            }
            imageTarget = Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format((AppUtils.hasEnoughMemory())? DecodeFormat.PREFER_ARGB_8888: DecodeFormat.PREFER_RGB_565)
                    .apply(bitmapTransform(new MultiTransformation<>(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)))).into(new Target<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                    try{
                        loadingIcon.setVisibility(View.GONE);
                        // FIT_XY fills the view exactly. The height below keeps the bitmap's
                        // ratio, so the fill does not distort it beyond rounding.
                        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Example: width 900 and a 600 x 400 bitmap give a scale of 1.5 and a view
                        // of 900 x 600.0 before ceilToInt.
                        scale=width/ (double) resource.getWidth();
                        layoutParams=new RelativeLayout.LayoutParams(AppUtils.ceilToInt(width),AppUtils.ceilToInt(resource.getHeight()*scale));
                        mainImage.setLayoutParams(layoutParams);
                        if (!AppUtils.hasEnoughMemory() || !AppUtils.isGifUrl(url)){
                            WeakReference<Bitmap> bitmapReference = new WeakReference<>(resource);
                            mainImage.setImageBitmap(bitmapReference.get());
                        }else {
                            // Same sharing as in loadCroppedImage: the mainImage params gain these
                            // rules and are passed to animatedImage.
                            layoutParams.addRule(RelativeLayout.BELOW,titleContainer.getId());
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            animatedImage.setLayoutParams(layoutParams);
                            animatedImage.setVisibility(VISIBLE);
                            mainImage.setVisibility(GONE);
                            Glide.with(getContext().getApplicationContext())
                                    .load(url)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .into(animatedImage);
                        }
                    }catch (Exception ex){
                    }

                }

                @Override
                public void getSize(SizeReadyCallback callback) {
                    // request the original image size
                    callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                }

                @Override
                public void onStart() {}

                @Override
                public void onLoadFailed(Drawable drawable) {}

                @Override
                public void onStop() {}

                @Override
                public void onLoadCleared(Drawable drawable) {}

                private Request request;

                @Override
                public Request getRequest() {
                    return request;
                }

                @Override
                public void onLoadStarted(Drawable drawable) {}

                @Override
                public void setRequest(Request request) {
                    this.request = request;
                }

                @Override
                public void onDestroy() {}

                @Override
                public void removeCallback(SizeReadyCallback callback) {}
            });
        }catch (Exception ex){
        }
    }

    /**
     * Sizes everything from the item's declared width and height, not from the decoded bitmap, so
     * the image area and the link areas are laid out before the download finishes.
     */
    public void setFocusGrid(final int width, final FocusGridItem focusGridItem){
        try {
            final String url = focusGridItem.img;
            mainImage.setImageDrawable(null);
            animatedImage.setVisibility(GONE);
            mainImage.setVisibility(VISIBLE);
            loadingIcon.setVisibility(View.VISIBLE);
            // Example: declared 750 x 500 shown at width 1080 gives 1.44 and a view of 1080 x
            // 720.0 before ceilToInt. A declared width of 0 makes this double division give
            // Infinity instead of throwing.
            scale=width/ (double) focusGridItem.width;
            final RelativeLayout.LayoutParams gridParams=new RelativeLayout.LayoutParams(AppUtils.ceilToInt(width),AppUtils.ceilToInt(focusGridItem.height*scale));
            gridParams.addRule(RelativeLayout.BELOW,titleContainer.getId());
            gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainImage.setLayoutParams(gridParams);

            // Drops the previous item's link areas. linkLayer then takes the same params object as
            // mainImage, so it covers the image's rectangle at the same anchor.
            linkLayer.removeAllViews();
            linkLayer.setLayoutParams(gridParams);
            // A null links list throws here, and the outer catch ends the call before the image
            // request starts.
            for (int i = 0; i < focusGridItem.links.size(); i++) {
                ImageView linkImage = new ZalrirexImageView(getContext());
                // link area in the original image's pixels, scaled to the view below
                int startX = AppUtils.ceilToInt(focusGridItem.width * (focusGridItem.links.get(i).startX * 0.01));
                int endX = AppUtils.ceilToInt(focusGridItem.width * (focusGridItem.links.get(i).endX * 0.01));
                int startY = AppUtils.ceilToInt(focusGridItem.height * (focusGridItem.links.get(i).startY * 0.01));
                int endY = AppUtils.ceilToInt(focusGridItem.height * (focusGridItem.links.get(i).endY * 0.01));
                // Link bounds are percentages of the declared size. Example with 750 x 500 and
                // scale 1.44: startX 10 and endX 50 give 75 and 375 px, so the area is 432 wide
                // with a 108 left margin; startY 0 and endY 100 give 0 and 500 px, so it is 720
                // tall at top margin 0.
                LayoutParams linkParams = new LayoutParams(
                        AppUtils.ceilToInt((endX - startX) * scale),
                        AppUtils.ceilToInt((endY - startY) * scale)
                );
                linkParams.setMargins(AppUtils.ceilToInt(startX * scale),
                        AppUtils.ceilToInt(startY * scale),
                        0, 0);
                linkImage.setLayoutParams(linkParams);

                final String linkUrl = focusGridItem.links.get(i).url;
                final int countId = focusGridItem.links.get(i).countId;
                linkImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap acts only when ClickThrottle.allowSlowClick returns true. A
                        // countId of 0 skips tracking and a null or empty url skips opening, so an
                        // area can track without linking or link without tracking.
                        if (ClickThrottle.allowSlowClick()) {
                            if (countId != 0) {
                                new CountTracker().track(String.valueOf(countId));
                            }
                            if (linkUrl != null && !linkUrl.isEmpty()) {
                                new LinkOpener().open(getContext(), linkUrl);
                            }
                        }
                    }
                });
                linkLayer.addView(linkImage);
            }

            int radius=0;
            if(AppUtils.hasEnoughMemory()&&animateEnabled){
                radius=AppUtils.ceilToInt(screenSize.width/100.0*1.5);
            }
            if (imageTarget != null) {
                Glide.with(getContext().getApplicationContext()).clear(imageTarget);
            }
            // Loads the same image as url above, so the GIF check in the callback tests the same
            // address.
            imageTarget = Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(focusGridItem.img))
                    .format((AppUtils.hasEnoughMemory())? DecodeFormat.PREFER_ARGB_8888: DecodeFormat.PREFER_RGB_565)
                    .apply(bitmapTransform(new MultiTransformation<>(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)))).into(new Target<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    try{
                        loadingIcon.setVisibility(View.GONE);
                        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Nothing is resized here, because mainImage already has gridParams. The
                        // GIF branch reuses gridParams, which already carry BELOW and
                        // CENTER_HORIZONTAL.
                        if (!AppUtils.hasEnoughMemory() || !AppUtils.isGifUrl(focusGridItem.img)){
                            WeakReference<Bitmap> bitmapReference = new WeakReference<>(resource);
                            mainImage.setImageBitmap(bitmapReference.get());
                        }else {
                            animatedImage.setLayoutParams(gridParams);
                            animatedImage.setVisibility(VISIBLE);
                            mainImage.setVisibility(GONE);
                            Glide.with(getContext().getApplicationContext())
                                    .load(focusGridItem.img)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .into(animatedImage);
                        }
                    }catch (Exception ex){
                    }
                }

                @Override
                public void getSize(SizeReadyCallback callback) {
                    // request the original image size
                    callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                }

                @Override
                public void onStart() {}

                @Override
                public void onLoadFailed(Drawable drawable) {}

                @Override
                public void onStop() {}

                @Override
                public void onLoadCleared(Drawable drawable) {}

                private Request request;

                @Override
                public Request getRequest() {
                    return request;
                }

                @Override
                public void onLoadStarted(Drawable drawable) {}

                @Override
                public void setRequest(Request request) {
                    this.request = request;
                }

                @Override
                public void onDestroy() {}

                @Override
                public void removeCallback(SizeReadyCallback callback) {}
            });
        }catch (Exception ex){
        }
    }

    /**
     * The message is always empty, so the message box is always hidden for a slider banner.
     */
    public void setData(SliderBanner sliderBanner){
        setImageWithMessage("",sliderBanner.img);
    }

    /**
     * Unlike the other loaders, this one does not change the visibility of animatedImage or
     * mainImage, applies no rounding, keeps no Request and has no GIF branch.
     */
    public void setDataCut(String image){
        try {
            mainImage.setImageBitmap(null);
            loadingIcon.setVisibility(View.VISIBLE);
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(image))
                    .format((AppUtils.hasEnoughMemory())? DecodeFormat.PREFER_ARGB_8888: DecodeFormat.PREFER_RGB_565)
                    .into(new Target<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            try{
                                loadingIcon.setVisibility(View.GONE);
                                // The band is the full screen width and 42.55% of it tall.
                                // Example: on a 1080 px screen that is 1080 x 459.54 before
                                // ceilToInt, and the view params below use the same numbers.
                                Bitmap bitmap = AppUtils.cropBitmapToHeight(resource, AppUtils.ceilToInt(screenSize.width / 100.0 * 42.55), AppUtils.ceilToInt(screenSize.width));
                                WeakReference<Bitmap> bitmapReference = new WeakReference<Bitmap>(bitmap);
                                mainImage.setImageBitmap(bitmapReference.get());
                                mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                layoutParams=new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width),AppUtils.ceilToInt(screenSize.width/100.0*42.55));
                                mainImage.setLayoutParams(layoutParams);
                            }catch (Exception ex){
                            }

                        }

                        @Override
                        public void getSize(SizeReadyCallback callback) {
                            // request the original image size
                            callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }

                        @Override
                        public void onStart() {}

                        @Override
                        public void onLoadFailed(Drawable drawable) {}

                        @Override
                        public void onStop() {}

                        @Override
                        public void onLoadCleared(Drawable drawable) {}

                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {}

                        @Override
                        public void setRequest(Request request) {}

                        @Override
                        public void onDestroy() {}

                        @Override
                        public void removeCallback(SizeReadyCallback callback) {}
                    });
        }catch (Exception ex){
        }
    }

    /**
     * Changes only the height of mainImage's current params and keeps its width and rules.
     * Re-setting the params triggers a new layout. After release() the null check makes this a
     * no-op.
     */
    public void setDefaultHeight(int height) {
        if (mainImage != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
            layoutParams.height = height;
            mainImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Set on both views because the GIF branches hide mainImage and show animatedImage. The focus
     * grid's link areas sit above both and take taps inside their bounds.
     */
    public void setImageViewOnClickListener(OnClickListener imageViewOnClickListener){
        mainImage.setOnClickListener(imageViewOnClickListener);
        animatedImage.setOnClickListener(imageViewOnClickListener);
    }

    /**
     * A null or empty focusTitle hides the message box; otherwise the title shows above the image.
     */
    public void setData(MiniHomeFocus miniHomeFocu){
        setImageWithMessage(miniHomeFocu.focusTitle,miniHomeFocu.image);
    }
}
