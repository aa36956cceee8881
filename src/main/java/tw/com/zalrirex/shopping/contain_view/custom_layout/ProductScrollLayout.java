/*
 * Builds a product detail screen entirely in code. It has a bottom action bar, a scrolling list of
 * detail rows, a top bar that fades in as the list scrolls, a back-to-top button and a thumbnail
 * that flies to the cart after an add. A caller first sets the serial with setCurrentProductSn,
 * then passes loaded items to showProduct. Items whose first five characters match that serial
 * become productItem, which setViewData renders and refreshDetailDialog loads into the shopping
 * cart dialog. Busy flags, cleared by background threads after clickDelayMs, space out repeated
 * taps. release drops the views and dialogs.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import app.order.view.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.dialog.ProductDetailDialog;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.ShoppingCartActivity;
import tw.com.zalrirex.shopping.api.model.AddCartDto;
import tw.com.zalrirex.shopping.api.model.ImagePath;
import tw.com.zalrirex.shopping.api.model.ProductDetailItem;
import tw.com.zalrirex.shopping.api.model.ProductDetailViewType;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ProductLabelInfo;
import tw.com.zalrirex.shopping.api.model.RecommendationLabel;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ColorSampleView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewProductTitleView;
import tw.com.zalrirex.shopping.contain_view.custom_view.PaymentTitleView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ProductStyleImageView;
import tw.com.zalrirex.shopping.contain_view.custom_view.SizeChartView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ViewAllCommentView;
import tw.com.zalrirex.shopping.enum_package.DetailImageMode;
import tw.com.zalrirex.shopping.enum_package.FeatureFlag;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.view.StyleImageViewPager;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;
import app.util2.ToastHelper;
import app.util2.CartUtils;
import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.SlideAnimations;
import app.util2.PhoneValidator;
import app.util2.Preferences;
import config.DisplayConfig;
import app.navigation.Navigator;
import app.navigation.ClickThrottle;
import app.navigation.NetworkChecker;
import app.dialog.ShoppingCartDialog;
import app.dialog.FirstTimeGuideDialog;
import app.dialog.HorizontalZoomDialog;
import app.dialog.MessageDialog;
import app.dialog.ProductDetailCommentDialog;
import app.favorite.FavoriteAddTask;
import app.favorite.FavoriteRemoveTask;
import app.loader.ItemDetailLoader;
import app.loader.ProductPageLoader;
import callback.ApiCallback;
import callback.ProductCallback;
import cart.CartApi;
import app.ui.view.ScrollRecyclerView;
import com.facebook.CallbackManager;

public class ProductScrollLayout extends ZalrirexLoadingLayout {

    private ZalrirexImageView backButton;
    private RelativeLayout backButtonLayout;
    /**
     * Height in pixels of the style image area, computed once in the constructor. It sizes the
     * pager and its container, places the page counter, and is the crop height used by
     * resizeBitmap.
     */
    private int imageHeight;
    /**
     * Index of the style image page on screen. It outlives list rebinds, so a rebound pager
     * returns to the same page and the "n/total" counter stays right.
     */
    private int currentImagePosition;
    private RelativeLayout bodyLayout;
    private ScrollRecyclerView recyclerView;
    private RelativeLayout topButtonLayout;
    private ZalrirexImageView topButton;
    /**
     * Thumbnail used only by the add-to-cart animation. It stays GONE until playAddToCartAnimation
     * shows it, and the animation's end listener hides it again.
     */
    ZalrirexLoadImageView flyingImage;
    /**
     * Scratch field reused by many init and bind steps. Each use assigns a fresh params object
     * before handing it to a view, so no two views share one instance.
     */
    RelativeLayout.LayoutParams tempLayoutParams;

    /**
     * Serial number the screen is showing. Its first five characters, taken by getCurrentStyleNo,
     * decide whether an incoming item, share tap or bar action belongs to this product.
     */
    private String currentProductSn;

    private ProductImagePagerAdapter pagerAdapter;

    private ProductActionBar bottomBar;
    /**
     * Created at most once, by refreshDetailDialog, when the first item with details arrives. The
     * add button, the color sample row and addToCart all read its color, size and count
     * selections.
     */
    private ShoppingCartDialog detailDialog;
    private TitleBarView topBar;
    private DetailAdapter adapter;

    private int thumbnailSize;

    /**
     * favoriteBusy locks the favorite button and actionBusy locks the dialog's confirm action and
     * the other bar buttons, each for clickDelayMs after a tap. favorited is loaded from stored
     * favorites by refreshFavoriteState and flipped by the favorite button.
     */
    private boolean favoriteBusy;
    private boolean actionBusy;
    private boolean favorited;
    /**
     * Lock time in milliseconds for both busy flags. Background threads sleep for this long before
     * clearing them.
     */
    private int clickDelayMs = 1500;

    private CallbackManager callbackManager;

    private int topBarThreshold; // Scroll distance over which the top bar fades in
    private ProductScrollListener scrollListener;

    private ProductItem productItem;

    boolean toolBarHidden;

    /**
     * Keyed by style number, the first five characters of a serial. showProduct stores the first
     * item with at least one detail for each style and does not overwrite it afterwards.
     */
    private HashMap<String, ProductItem> productCache = new HashMap<>();

    /**
     * One inflated page per style image, built by setViewData. It is read by the pager adapter,
     * showRecommendAnim and resetRecommendViews, and its indexes match
     * productItem.styleImageInfos.
     */
    private ArrayList<View> pageViews = new ArrayList<>();

    private ZalrirexLinearLayoutManager layoutManager;
    /**
     * When true, the next scroll state change retries scrollToPosition with scrollTargetPosition.
     * Because it starts true, the first state change after a listener is attached scrolls toward
     * row 0.
     */
    private boolean pendingScroll = true;
    private int scrollTargetPosition = 0; // Position to scroll to once the list settles
    private boolean recommendAnimShown = false; // The style image recommendation animation is shown only once

    /**
     * Acts only on finger lift. It also needs a loaded item whose style number matches the current
     * serial and whose details are not empty. The shared text is the product name plus a link made
     * of the product_url string and currentProductSn. Returning true makes the title's share view
     * consume every touch, and exceptions are dropped.
     */
    private View.OnTouchListener shareTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (productItem != null) {
                        if (productItem.details.size() > 0) {
                            if (productItem.styleNo.equals(getCurrentStyleNo())) {
                                if (productItem.details != null && !productItem.details.isEmpty()) {
                                    AppUtils.shareText(getContext(), productItem.getName(), AppUtils.getString(R.string.product_url) + currentProductSn);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
            return true;
        }
    };

    public ProductScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image area is the content height minus the tab bar and product title heights. For
        // example, 1920 - (150 + 200) = 1570 px.
        imageHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.height - (AppUtils.getDimenPx(R.dimen.tab_bar_height) + AppUtils.getDimenPx(R.dimen.product_title_height)));
        // The tab bar height is subtracted twice here. With the same numbers, the threshold is
        // 1920 - (150 + 150 + 200) = 1420 px of scrolling before the top bar is fully opaque.
        topBarThreshold = AppUtils.ceilToInt(DisplayConfig.contentWidths.height - (AppUtils.getDimenPx(R.dimen.tab_bar_height) + AppUtils.getDimenPx(R.dimen.tab_bar_height) + AppUtils.getDimenPx(R.dimen.product_title_height)));
        currentImagePosition = 0;
        // The thumbnail is about a third of the content width: a 1080 px width gives 360.07 before
        // AppUtils.ceilToInt turns it into an int.
        thumbnailSize = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34);
        favoriteBusy = false;
        actionBusy = false;
        favorited = false;

        recommendAnimShown = false;

        Preferences.getBoolean("PRF_SHOW_USER_ICON").booleanValue();
        toolBarHidden = false;

        initViews();
    }

    /**
     * First refreshes the favorite heart. The shopping cart dialog is created and filled only
     * while detailDialog is still null, and only when the item has at least one detail, so later
     * items do not reach the dialog through this method. isSame is set on the item before
     * setProduct receives it.
     */
    private void refreshDetailDialog(String productSn, ProductItem productItem) {
        refreshFavoriteState();

        if (detailDialog == null) {
            if (productItem.details != null && productItem.details.size() > 0) {
                createDetailDialog();
                if (productItem.details.size() > 0) {
                    productItem.isSame = true;
                    detailDialog.setProduct(productItem, productSn);
                }
            }
        }
    }

    /**
     * The order matters. bottomBar must exist before initBodyLayout reads its id for the ABOVE
     * rule. bodyLayout must exist before the list and the top button container are added to it,
     * and each container comes before its button. Children added later draw over earlier ones, so
     * the top bar and the flying thumbnail sit above the list.
     */
    private void initViews() {
        initBackground();
        initBottomBar();
        initBodyLayout();
        initRecyclerView();
        initTopButtonLayout();
        initTopButton();
        initBackButtonContainer();
        initBackButton();
        initTopBar();
        initFlyingImage();
    }

    /**
     * Only bitmaps at least 910 px tall whose URL lacks "sp" are touched, and of those only
     * non-GIFs. Those are center-cropped to imageHeight plus 2 dp tall by the content width;
     * anything else comes back unchanged. loadImage repeats the same test to pick the scale type,
     * so the two must stay in step.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, String url, boolean isGif) {
        if (bitmap.getHeight() >= 910 && !url.contains("sp")) {
            if (isGif)
                return bitmap;
            else {
                return AppUtils.cropBitmapCenter(bitmap, AppUtils.ceilToInt(imageHeight + AppUtils.dpToPx(2)), DisplayConfig.contentWidths.width);
            }
        }
        return bitmap;
    }

    /**
     * Returns true as soon as any detail has isNewArrival set. A null item or a null detail list
     * gives false.
     */
    private boolean hasNewArrival(ProductItem productItem) {
        if (productItem == null || productItem.details == null)
            return false;

        for (int i = 0; i < productItem.details.size(); i++) {
            if (productItem.details.get(i).isNewArrival) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets toolBarHidden when the space above the dialog is smaller than 15% of the content width.
     * On a 1920 px by 1080 px screen, an 1800 px dialog leaves 120 px, below 162, so the flag
     * turns on; a 1500 px dialog leaves 420 px and changes nothing. The flag later shifts the
     * flying thumbnail's start margin and path.
     */
    private void updateToolBarState(int sizeHeight) {
        int distance = DisplayConfig.contentWidths.height - sizeHeight;
        int distance15 = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 15.0);
        if (distance15 > distance) {
            toolBarHidden = true;
        }
    }

    /**
     * Dismiss listener of the first-run slide guide opened in setViewData. Closing that guide
     * opens a second one with the swipe-up image, so the two hints appear one after the other.
     */
    private void onSlideRemindDismiss(DialogInterface d) {
        if (d != null) {
            d.dismiss();
            FirstTimeGuideDialog guideDialog = new FirstTimeGuideDialog(getContext(), R.style.FullHeightDialog);
            guideDialog.showCustomGuide(getContext(), AppUtils.dpToPx(75), AppUtils.dpToPx(100), R.drawable.ic_swipe_up, AppUtils.getString(R.string.product_detail_remind));
        }
    }

    /**
     * Sends one id to the server after addFavorite has already stored it locally. On failure, the
     * id is removed again, the heart and favorited are reloaded from storage, and the error
     * message is shown. Success needs no action.
     */
    private void addFavoriteRemote(int productId) {
        new FavoriteAddTask().execute(new ArrayList<Integer>() {{
            add(productId);
        }}, new ApiCallback<ResponseBody>() {
            @Override
            public void onFailure(String message) {
                AppUtils.removeFavoriteId(productId);
                refreshFavoriteState();
                ToastHelper.showError(message);
            }

            @Override
            public void onSuccess(ResponseBody response) {
            }
        });
    }

    /**
     * Confirm handler of the main dialog when the size status is 0. A size index of 999 sends the
     * user back to validateSelection, and guests are sent to the login page. Logged-in users get a
     * confirm dialog. Its OK button, if allowSlowClick lets it through, registers the chosen color
     * and size serial with ProductPageLoader and then closes the dialog.
     */
    private void onSoldOutClick() {
        if (detailDialog.getSizeIndex() != 999) {
            if (AppUtils.isLoggedIn()) {
                MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                dialog.setCancelText(AppUtils.getString(R.string.cancel));
                dialog.setConfirmText(AppUtils.getString(R.string.join_notify));
                dialog.setTitleAndContent(AppUtils.getString(R.string.arrival_notify_me), AppUtils.getString(R.string.product_arrival));
                dialog.showFullScreen(getContext());
                dialog.setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowSlowClick()) {
                            // The serial comes from the detail at the dialog's color index and the
                            // size at its size index. Both are read when OK is tapped, not when
                            // the confirm dialog opened.
                            new ProductPageLoader().load(productItem.details.get(detailDialog.getColorIndex()).size.get(detailDialog.getSizeIndex()).sn, productItem.id, new ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    ToastHelper.show(AppUtils.getString(R.string.add_notice_success));
                                }

                                @Override
                                public void onFailure(String message) {
                                    ToastHelper.showError(message);
                                }
                            });
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                Navigator navigator = new Navigator();
                navigator.openPage(getContext(), PageType.LOGIN);
            }
        } else {
            detailDialog.validateSelection();
        }
    }

    /**
     * Acts only when the given dialog exists and is not showing. If the dialog already holds the
     * same serial, it is simply shown again. Otherwise the product is fetched by id. A reply with
     * at least one detail is copied into a new ProductItem and passed to setupDetailDialog. Any
     * other reply shows the discontinued toast, and a failed request does nothing.
     */
    private void openRecommendedProduct(String productSn, int productId, ShoppingCartDialog shoppingCartDialog) {
        if (shoppingCartDialog != null && !shoppingCartDialog.isShowing()) {
            if (shoppingCartDialog.getSelectedSn().equals(productSn)) {
                shoppingCartDialog.showAtBottom(getContext());
            } else {
                new ItemDetailLoader().loadById(productId, new ProductCallback<ProductLabelInfo>() {
                    @Override
                    public void onSuccess(ProductLabelInfo productInfo) {
                        try {
                            if (productInfo != null) {
                                if (productInfo.details != null && productInfo.details.size() > 0) {
                                    // The reply is copied field by field into a ProductItem,
                                    // because setupDetailDialog and the dialog take that type.
                                    // Fields not listed here keep their defaults.
                                    ProductItem productItem = new ProductItem();
                                    productItem.id = productInfo.id;
                                    productItem.styleNo = productInfo.styleNo;
                                    productItem.name = productInfo.name;
                                    productItem.eventNo = productInfo.eventNo;
                                    productItem.eventName = productInfo.eventName;
                                    productItem.showEventLink = productInfo.showEventLink;
                                    productItem.originPrice = productInfo.originPrice;
                                    productItem.price = productInfo.price;
                                    productItem.details = productInfo.details;
                                    productItem.sizeInfo = productInfo.sizeInfo;
                                    productItem.viewGuideText = productInfo.viewGuideText;
                                    productItem.sizeGuideTitle = productInfo.sizeGuideTitle;
                                    setupDetailDialog(productItem, productSn, shoppingCartDialog);
                                    return;
                                }
                            }
                            ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });
            }
        }
    }

    /**
     * Add-to-cart path for a recommended product. With a valid size index, it loads the chosen
     * color's small image from its WebP URL, in ARGB_8888 when memory allows and RGB_565
     * otherwise. The bitmap goes to ProductImageTarget together with this layout, the dialog and
     * the item. A size index of 999 calls validateSelection instead.
     */
    private void loadDialogImage(ProductItem productItem, ShoppingCartDialog shoppingCartDialog) {
        if (shoppingCartDialog.getSizeIndex() != 999) {
            int colorIndex = shoppingCartDialog.getColorIndex();
            String imageUrl = AppUtils.toWebpUrl(productItem.details.get(colorIndex).productImageS);

            Glide.with(getContext().getApplicationContext()).asBitmap().load(imageUrl).format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565).into(new ProductImageTarget(this, shoppingCartDialog, productItem));
        } else {
            shoppingCartDialog.validateSelection();
        }
    }


    /**
     * Same flow as onSoldOutClick, but for a recommended product's dialog. It checks the size
     * index and requires login. On confirm, it also stores the product id in local favorites
     * before registering the notice. The confirm tap here has no allowSlowClick check.
     */
    private void onArrivalNotifyClick(ProductItem productItem, ShoppingCartDialog shoppingCartDialog) {
        if (shoppingCartDialog.getSizeIndex() != 999) {
            if (AppUtils.isLoggedIn()) {
                MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                messageDialog.setCancelText(AppUtils.getString(R.string.cancel));
                messageDialog.setConfirmText(AppUtils.getString(R.string.join_notify));
                messageDialog.setTitleAndContent(AppUtils.getString(R.string.arrival_notify_me), AppUtils.getString(R.string.product_arrival));
                messageDialog.showFullScreen(getContext());
                messageDialog.setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
                messageDialog.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.addFavorite(productItem.id);
                        new ProductPageLoader().load(productItem.details.get(shoppingCartDialog.getColorIndex()).size.get(shoppingCartDialog.getSizeIndex()).sn, productItem.id, new ApiCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                ToastHelper.show(AppUtils.getString(R.string.add_notice_success));
                            }

                            @Override
                            public void onFailure(String message) {
                                ToastHelper.showError(message);
                            }
                        });
                        messageDialog.dismiss();
                    }
                });
            } else {
                Navigator navigator = new Navigator();
                navigator.openPage(getContext(), PageType.LOGIN);
            }
        } else {
            shoppingCartDialog.validateSelection();
        }
    }

    /**
     * Does nothing for guests. For a logged-in user, the id is removed locally first, and
     * removeFavoriteRemote then sends it to the server.
     */
    private void cancelFavorite(int productId) {
        if (AppUtils.isLoggedIn()) {
            ArrayList<Integer> productIds = new ArrayList<Integer>() {{
                add(productId);
            }};
            // The local favorite list changes first, and is restored if the remote request
            // fails.
            AppUtils.removeFavoriteId(productId);
            removeFavoriteRemote(productIds);
        }
    }

    /**
     * On failure, each id goes back into local favorites, undoing the early removal in
     * cancelFavorite. The heart is then reloaded from storage and the error text is shown.
     */
    private void removeFavoriteRemote(ArrayList<Integer> productIds) {
        new FavoriteRemoveTask().execute(productIds, new ApiCallback<ResponseBody>() {
            @Override
            public void onFailure(String message) {
                for (int id : productIds) {
                    AppUtils.addFavorite(id);
                }
                refreshFavoriteState();
                ToastHelper.showError(message);
            }

            @Override
            public void onSuccess(ResponseBody response) {
            }
        });
    }

    /**
     * Added as the last child, so the animated thumbnail draws above every other view. GONE keeps
     * it out of layout and out of sight until an add-to-cart animation.
     */
    private void initFlyingImage() {
        flyingImage = new ZalrirexLoadImageView(getContext());
        flyingImage.setVisibility(GONE);
        addView(flyingImage);
    }

    private void initBackButtonContainer() {
        backButtonLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(50), AppUtils.dpToPx(50));
        backButtonLayout.setLayoutParams(layoutParams);
        addView(backButtonLayout);
    }

    /**
     * A 30 dp icon inside the 50 dp container built just before, which gives a larger touch area.
     * setBackOnTouchListener puts the same listener on both.
     */
    private void initBackButton() {
        backButton = new ZalrirexImageView(getContext());
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setBackgroundResource(R.drawable.ic_back);
        tempLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(30), AppUtils.dpToPx(30));
        tempLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(7), 0, 0);
        backButton.setLayoutParams(tempLayoutParams);
        backButtonLayout.addView(backButton);
    }

    /**
     * The URL is stored as a tag on the view first, so a bitmap that arrives after the view was
     * rebound to another row can be recognised and dropped. Style mode, used when the stored size
     * is unknown, decodes at the original size and picks the scale type after resizeBitmap. The
     * other mode loads straight into the view at the stored size with CENTER_CROP. Both modes use
     * high priority and skip the memory cache when memory is low.
     */
    private void loadImage(ZalrirexImageView imageView, ImagePath imagePath, boolean isStyleImage) {
        String url = AppUtils.toWebpUrl(imagePath.path);
        imageView.setTag(R.id.product_scroll_detail_product_image_view, url);
        if (isStyleImage) {
            // Clearing first cancels a request left from an earlier bind, so it cannot land in
            // this recycled view.
            Glide.with(getContext().getApplicationContext()).clear(imageView);
            // A hand-written Target receives the bitmap instead of the view. This lets the scale
            // type be chosen after the bitmap height is known. Its other callbacks are left empty.
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .priority(com.bumptech.glide.Priority.HIGH) // Set priority high
                    .skipMemoryCache(!AppUtils.hasEnoughMemory())
                    .into(new com.bumptech.glide.request.target.Target<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            try {
                                // The view may now show a different row with another URL. Dropping
                                // the late result keeps the wrong image off it.
                                if (!url.equals(imageView.getTag(R.id.product_scroll_detail_product_image_view))) {
                                    return;
                                }
                                boolean isGif = PhoneValidator.isSpecialUrl(url);
                                // Resize the bitmap
                                Bitmap resized = resizeBitmap(resource, url, isGif);
                                final WeakReference<Bitmap> weakReference = new WeakReference<>(resized);

                                // For tall images without "sp", GIF-flagged URLs keep the whole
                                // frame with FIT_CENTER, and the rest, already cropped by
                                // resizeBitmap, fill the view with CENTER_CROP. Shorter images fit
                                // inside with FIT_CENTER.
                                if (resource.getHeight() >= 910 && !url.contains("sp")) {
                                    if (url != null && isGif) {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        imageView.setImageBitmap(weakReference.get());
                                    } else {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        imageView.setImageBitmap(weakReference.get());
                                    }
                                } else {
                                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    imageView.setImageBitmap(weakReference.get());
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the image decodes
                        // at its own pixel size with no downscaling.
                        @Override
                        public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                            // Request the original image size
                            cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                        }

                        @Override
                        public void onStop() {
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                        }

                        @Override
                        public com.bumptech.glide.request.Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }

                        @Override
                        public void setRequest(com.bumptech.glide.request.Request request) {
                        }

                        @Override
                        public void onDestroy() {
                        }

                        @Override
                        public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                        }
                    });
        } else {
            // onBindViewHolder has already scaled known sizes to the content width, so override
            // loads the image at exactly the row's size.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .priority(com.bumptech.glide.Priority.HIGH)
                    .skipMemoryCache(!AppUtils.hasEnoughMemory())
                    .override(imagePath.width, imagePath.height)
                    .into(imageView);
        }
    }

    /**
     * The bar is pinned to the bottom at tab bar height, and bodyLayout later uses the id
     * generated here to sit above it. Online service and favorite need login (guests go to the
     * login page), a fast-click pass, no pending action, and a loaded item matching the current
     * style. The cart button needs only the fast-click pass and no pending action. The add button
     * opens the detail dialog.
     */
    private void initBottomBar() {
        bottomBar = new ProductActionBar(getContext());
        bottomBar.setId(View.generateViewId());
        tempLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.tab_bar_height));
        tempLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(tempLayoutParams);
        bottomBar.setOnlineOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.allowFastClick()) {
                        if (AppUtils.isLoggedIn()) {
                            if (!actionBusy) {
                                if (productItem != null && productItem.styleNo.equals(getCurrentStyleNo())) {
                                    Navigator navigator = new Navigator();
                                    navigator.openOnlineServiceProduct(getContext(), currentProductSn);
                                }
                            }
                        } else {
                            Navigator navigator = new Navigator();
                            navigator.openPage(getContext(), PageType.LOGIN);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        bottomBar.setFavoriteOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.allowFastClick()) {
                        if (AppUtils.isLoggedIn()) {
                            if (!actionBusy) {
                                if (productItem != null && productItem.styleNo.equals(getCurrentStyleNo())) {
                                    try {
                                        if (!favoriteBusy) {
                                            // The flag is raised before any work, so further taps
                                            // are ignored until the thread below clears it after
                                            // clickDelayMs. An exception here clears it at once.
                                            favoriteBusy = true;
                                            // The state flips at once, before any server reply.
                                            // A failed remote request restores the stored state
                                            // and the heart.
                                            if (!favorited) {
                                                favorited = true;
                                                addFavorite(productItem.id);
                                                updateFavoriteState(true);
                                            } else {
                                                favorited = false;
                                                cancelFavorite(productItem.id);
                                                updateFavoriteState(false);
                                            }

                                            // Sleeping on a separate thread keeps the UI thread
                                            // free during the 1500 ms lock.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SystemClock.sleep(clickDelayMs);
                                                    favoriteBusy = false;
                                                }
                                            }).start();
                                        }
                                    } catch (Exception ex) {
                                        favoriteBusy = false;
                                    }
                                }
                            }
                        } else {
                            Navigator navigator = new Navigator();
                            navigator.openPage(getContext(), PageType.LOGIN);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        bottomBar.setShoppingCartCount(CartUtils.getCartCount());
        bottomBar.setCartOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.allowFastClick()) {
                        if (!actionBusy) {
                            ZalrirexApplication.finishActivitiesOf(ShoppingCartActivity.class);
                            Navigator navigator = new Navigator();
                            navigator.openPage(getContext(), PageType.SHOPPING_CART);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        bottomBar.setAddOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog();
            }
        });

        addView(bottomBar);
    }

    /**
     * The click marks the listener as scrolling to the top, jumps the list to row 0, and resets
     * the listener's distance and halfway flag so the top bar and button logic start over from the
     * top. It then slides the button out. Exceptions are dropped.
     */
    private void initTopButton() {
        topButton = new ZalrirexImageView(getContext());
        topButton.setId(View.generateViewId());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(params);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    scrollListener.scrollingToTop = true;
                    layoutManager.scrollToPosition(0);
                    scrollListener.resetScrollState();
                    SlideAnimations.slideOutAndHide(topButtonLayout);

                    recyclerView.smoothScrollToPosition(-10);
                } catch (Exception ignored) {

                }
            }
        });
        topButtonLayout.addView(topButton);
    }

    /**
     * Starts INVISIBLE at the bottom right of bodyLayout, which already sits above the bottom bar.
     * ProductScrollListener slides it in once the list has scrolled half a screen height.
     */
    private void initTopButtonLayout() {
        topButtonLayout = new RelativeLayout(getContext());
        topButtonLayout.setId(View.generateViewId());
        topButtonLayout.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topButtonLayout.setLayoutParams(layoutParams);
        bodyLayout.addView(topButtonLayout);
    }

    /**
     * Main product's add path, called from the dialog confirm with size status 2. It checks the
     * size index and stock, prepares the flying thumbnail from the chosen color's small image, and
     * logs the add to both analytics trackers. Logged-in users send the new total to the server
     * and finish only on success, with a failure toast otherwise; guests finish at once. A size
     * index of 999 calls validateSelection, and exceptions are dropped.
     */
    private void addToCart() {
        try {
            if (detailDialog.getSizeIndex() != 999) {
                ProductDetailItem productDetailItem = productItem.details.get(detailDialog.getColorIndex());
                int inventoryCount = productDetailItem.size.get(detailDialog.getSizeIndex()).inventoryCount;
                String selectedSn = productDetailItem.size.get(detailDialog.getSizeIndex()).sn;

                if (CartUtils.isStockEnough(selectedSn, detailDialog.getCount(), inventoryCount)) {
                    int displayColorIndex;
                    // A color index of 999 falls back to the first detail's image for the
                    // thumbnail.
                    if (detailDialog.getColorIndex() != 999) {
                        displayColorIndex = detailDialog.getColorIndex();
                    } else {
                        displayColorIndex = 0;
                    }

                    flyingImage.setImageWithFallback(productItem.details.get(displayColorIndex).productImageS, 0);
                    flyingImage.clearAnimation();
                    tempLayoutParams = new RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    // The top margin sets the thumbnail just above the open dialog: content height
                    // minus dialog height, minus the tool bar height unless toolBarHidden. For
                    // example, with a 168 px tool bar, 1920 - (900 + 168) = 852 px.
                    tempLayoutParams.setMargins(0, AppUtils.ceilToInt(DisplayConfig.contentWidths.height - (detailDialog.getHeight() + (toolBarHidden ? 0 : AppUtils.getDimenPx(R.dimen.tool_bar_height)))), 0, 0);
                    tempLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    flyingImage.setLayoutParams(tempLayoutParams);

                    ShoppingProduct shoppingProduct = new ShoppingProduct();
                    shoppingProduct.count = detailDialog.getCount();
                    shoppingProduct.sn = selectedSn;
                    shoppingProduct.selected = true;

                    AnalyticsEvents.logAddToCart(getContext(), shoppingProduct.sn, productItem.getName(), productItem.getPrice(), shoppingProduct.count);
                    AnalyticsTracker.logAddToCart(getContext(), shoppingProduct.sn, productItem.getName(), productItem.getPrice(), shoppingProduct.count);

                    // Logged-in users add the item on the server first
                    if (AppUtils.isLoggedIn()) {
                        AddCartDto addCartDto = new AddCartDto();
                        addCartDto.productNo = shoppingProduct.sn;
                        int currentQuantity = CartUtils.getCartQuantity(addCartDto.productNo);
                        // The server receives the new total, not the increment. With 2 of this
                        // serial already in the cart and 1 selected, the quantity sent is 3.
                        addCartDto.quantity = currentQuantity + detailDialog.getCount();

                        new CartApi().addToCart(addCartDto, new ApiCallback<ResponseBody>() {
                            @Override
                            public void onFailure(String message) {
                                ToastHelper.show(AppUtils.getString(R.string.add_shopping_cart_fail));
                            }

                            @Override
                            public void onSuccess(final ResponseBody result) {
                                finishAddToCart(shoppingProduct);
                            }
                        });
                    } else
                        finishAddToCart(shoppingProduct);
                }
            } else {
                detailDialog.validateSelection();
            }
        } catch (Exception ignored) {

        }
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_super_light));
    }

    /**
     * Starts fully transparent. ProductScrollListener raises its alpha as the list scrolls and
     * removes it again at the top.
     */
    private void initTopBar() {
        topBar = new TitleBarView(getContext());
        topBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.product_top_height)));
        topBar.setAlpha(0f);
        addView(topBar);
    }

    private void initRecyclerView() {
        recyclerView = new ScrollRecyclerView(getContext());
        recyclerView.setId(View.generateViewId());
        tempLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(tempLayoutParams);
        bodyLayout.addView(recyclerView);
    }

    /**
     * Fills the space above the bottom bar. The detail list and the back-to-top container are
     * added inside it.
     */
    private void initBodyLayout() {
        bodyLayout = new RelativeLayout(getContext());
        bodyLayout.setId(View.generateViewId());
        tempLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tempLayoutParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        bodyLayout.setLayoutParams(tempLayoutParams);
        addView(bodyLayout);
    }

    /**
     * Tapping the dialog's image closes it. Confirm needs a connection, no pending action and a
     * slow-click pass. It then sets actionBusy, dispatches on the size status, and a background
     * thread clears actionBusy after clickDelayMs. The info listener copies the dialog's color and
     * size text into productItem.colorSample and redraws the color sample row.
     */
    private void createDetailDialog() {
        detailDialog = new ShoppingCartDialog(getContext(), R.style.FullHeightDialog);
        detailDialog.setDetailImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    detailDialog.dismiss();
                } catch (Exception ignored) {

                }
            }
        });
        detailDialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (NetworkChecker.isConnected(getContext())) {
                        if (!actionBusy) {
                            if (ClickThrottle.allowSlowClick()) {
                                actionBusy = true;
                                switch (detailDialog.getSizeStatus()) {
                                    case 0:  // Sold out or new product arrival.
                                        onSoldOutClick();
                                        break;
                                    case 1:  // Cannot be selected.
                                        ToastHelper.show(AppUtils.getString(R.string.sold_out));
                                        break;
                                    case 2: // Put into shopping cart.
                                        addToCart();
                                        break;
                                    default:
                                        break;
                                }

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SystemClock.sleep(clickDelayMs);
                                        actionBusy = false;
                                    }
                                }).start();
                            }
                        }
                    } else {
                        ToastHelper.show(AppUtils.getString(R.string.connection_error));
                    }
                } catch (Exception ignored) {

                }
            }
        });

        detailDialog.setInfoListener(new ShoppingCartDialog.InfoListener() {
            @Override
            public void onInfoChanged(String sizeName) {
                if (productItem == null || adapter == null) return;

                // The "already selected" resource text is removed with replaceAll, which reads it
                // as a regular expression. A result without "-" falls back to the default "color
                // size" label; otherwise the stripped text is shown.
                String colorSize = sizeName.replaceAll(AppUtils.getString(R.string.select_already), "");

                if (colorSize.indexOf("-") == -1)
                    productItem.colorSample = AppUtils.getString(R.string.shopping_cart_dialog_color) + " " + AppUtils.getString(R.string.shopping_cart_dialog_size);
                else
                    productItem.colorSample = colorSize;

                int position = 0;

                // The COLOR_SAMPLE row is searched for rather than assumed. buildViewTypes puts it
                // third, at index 2, and position 0 is the fallback when no such row exists.
                for (int i = 0; i < adapter.viewTypes.size(); i++) {
                    if (adapter.viewTypes.get(i).productDetailViewTypeEnum == DetailImageMode.COLOR_SAMPLE) {
                        position = i;
                        break;
                    }
                }

                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * The style number is the first five characters of currentProductSn; for example, ABCDE123
     * gives ABCDE. A null serial or one shorter than five characters gives an empty string.
     */
    private String getCurrentStyleNo() {
        if (currentProductSn != null && currentProductSn.length() >= 5) {
            return currentProductSn.substring(0, 5);
        }
        return "";
    }

    /**
     * Returns the distinct small image URLs in detail order: three details with images a, b, a
     * give [a, b]. It is empty when no item or detail list is loaded.
     */
    private ArrayList<String> getImage() {
        ArrayList<String> images = new ArrayList<>();
        if (productItem == null || productItem.details == null) {
            return images;
        }
        for (int i = 0; i < productItem.details.size(); i++) {
            ProductDetailItem productDetailItem = productItem.details.get(i);
            if (!images.contains(productDetailItem.productImageS)) {
                images.add(productDetailItem.productImageS);
            }
        }
        return images;
    }

    /**
     * Shows a recommended product's dialog at the bottom, then fills it and wires it. Dismissing
     * it clears actionBusy. Tapping its image opens that product's page when online. Confirm,
     * behind a connection check and slow-click pass, goes to the arrival-notice flow for status 0,
     * a sold-out toast for 1, or loadDialogImage for adding to the cart for 2.
     */
    private void setupDetailDialog(ProductItem productItem, String productSn, ShoppingCartDialog shoppingCartDialog) {
        shoppingCartDialog.showAtBottom(getContext());
        shoppingCartDialog.setProduct(productItem, productSn);
        shoppingCartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionBusy = false;
            }
        });
        shoppingCartDialog.setDetailImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.allowSlowClick()) {
                        if (NetworkChecker.isConnected(getContext())) {
                            Navigator navigator = new Navigator();
                            navigator.openProductWithFlagV(getContext(), productSn);
                        } else {
                            ToastHelper.show(AppUtils.getString(R.string.check_your_internet_please));
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });
        shoppingCartDialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (NetworkChecker.isConnected(getContext())) {
                        if (ClickThrottle.allowSlowClick()) {
                            switch (shoppingCartDialog.getSizeStatus()) {
                                case 0:  // Sold out, should remind when product arrives
                                    onArrivalNotifyClick(productItem, shoppingCartDialog);
                                    break;
                                case 1: // Cannot be selected.
                                    ToastHelper.show(AppUtils.getString(R.string.sold_out));
                                    break;
                                case 2: // Put into shopping cart.
                                    loadDialogImage(productItem, shoppingCartDialog);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        ToastHelper.show(AppUtils.getString(R.string.check_your_internet_please));
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * Runs at most once per layout, and only for a page whose style image has recommendation
     * labels. The delay is 200 ms for page 0 and 650 ms for any other page. Then the hint
     * animation plays over the point group, which fades in over 300 ms. Errors in the delayed
     * step, such as a page index beyond pageViews, are dropped.
     */
    private void showRecommendAnim(final int position) {
        if (!recommendAnimShown && productItem.styleImageInfos.size() > position && productItem.styleImageInfos.get(position).recommendationLabels != null && productItem.styleImageInfos.get(position).recommendationLabels.size() > 0) {
            recommendAnimShown = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProductStyleImageView imageView = pageViews.get(position).findViewById(R.id.product_style_image_view);
                        imageView.getRecommendAnimView().playHintAnimation(imageView.getPointGroupRelativeLayout());
                        fadeIn(imageView.getPointGroupRelativeLayout(), 300);
                    } catch (Exception ignored) {

                    }
                }
            }, position == 0 ? 200 : 650);
        }
    }

    /**
     * After 200 ms, the thumbnail is shown and moved in 200 ms to a lifted start point, where
     * fillAfter holds it. When that move ends, a set starts that fades it over 750 ms and, in 500
     * ms, shrinks it to 10% around its center while moving it toward the cart. The set's start
     * plays the cart icon animation; its end hides the thumbnail, reloads the cart count and shows
     * the success toast.
     */
    final void playAddToCartAnimation(ShoppingCartDialog shoppingCartDialog) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AnimationSet set = new AnimationSet(true);

                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (bottomBar != null)
                                bottomBar.playCartAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (flyingImage != null) {
                                if (bottomBar != null) {
                                    flyingImage.setVisibility(GONE);
                                    bottomBar.setShoppingCartCount(CartUtils.getCartCount());
                                    ToastHelper.show(AppUtils.getString(R.string.add_shopping_cart_success));
                                }
                            }
                        }
                    });

                    AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
                    fadeAnimation.setDuration(750);
                    set.addAnimation(fadeAnimation);

                    ScaleAnimation shrinkAnimation = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    shrinkAnimation.setDuration(500);
                    set.addAnimation(shrinkAnimation);

                    // Fly from the lifted start point towards the cart icon in the bottom bar
                    float fromX = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 10.0);
                    float toX = bottomBar.getCartRelativeLayoutCenterX() - AppUtils.ceilToInt(thumbnailSize / 2.0) - (AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100 * 50 - thumbnailSize / 2) + AppUtils.dpToPx(10));
                    // fromX is 10% of the content width (108 px at 1080). fromY lifts the
                    // thumbnail by 15% of the width (162 px), or 0 when toolBarHidden. The first,
                    // shorter move ends at the same point, so the set starts where that move
                    // stopped.
                    float fromY = -AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * (toolBarHidden ? 0 : 15));
                    // toY is the dialog height minus 16% of the width, minus the tool bar height
                    // when it is hidden. For example, 900 - 173 = 727 px with the tool bar shown,
                    // on a 1080 px width.
                    float toY = shoppingCartDialog.getHeight() - AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 16.0 + (toolBarHidden ? AppUtils.getDimenPx(R.dimen.tool_bar_height) : 0));

                    TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
                    translateAnimation.setDuration(500);
                    set.addAnimation(translateAnimation);

                    TranslateAnimation translateBackAnimation = new TranslateAnimation(0f, fromX, 0f, -AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * (toolBarHidden ? 0 : 15)));
                    translateBackAnimation.setDuration(200);
                    translateBackAnimation.setRepeatCount(0);
                    translateBackAnimation.setFillAfter(true);
                    translateBackAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (flyingImage != null)
                                flyingImage.startAnimation(set);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    flyingImage.setVisibility(VISIBLE);
                    flyingImage.startAnimation(translateBackAnimation);
                } catch (Exception ignored) {

                }
            }
        }, 200);
    }

    /**
     * 顯示商品資料到當前商品到畫面上
     */
    private void setViewData(ProductItem productItem) {
        // Memory is checked once, so every page built in this pass follows the same rule.
        boolean enoughMemory = AppUtils.hasEnoughMemory();

        // For the first item, one page is made per style image. On low memory only page 0 is
        // filled now; the others are filled when the pager instantiates them, because
        // instantiateItem calls update.
        if (pageViews.size() == 0) {
            for (int i = 0; i < productItem.styleImageInfos.size(); i++) {
                View pageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_product_styleimage_view_pager_design, null);
                if (enoughMemory || (!enoughMemory && i == 0)) {
                    ((ProductStyleImageView) pageView.findViewById(R.id.product_style_image_view)).update(productItem.styleImageInfos.get(i), i);
                }
                pageViews.add(pageView);
            }
        } else if (!productItem.isPreload) {
            // A later full item (not a preload) appends the missing pages from index 1 onward,
            // and only when memory is enough.
            for (int i = 0; i < productItem.styleImageInfos.size(); i++) {
                // Pages that already exist are not rebuilt. A preload that left 1 page, followed
                // by a full item with 4 style images, adds pages 1 to 3.
                if (enoughMemory && i > 0 && i >= pageViews.size()) {
                    View pageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_product_styleimage_view_pager_design, null);
                    ((ProductStyleImageView) pageView.findViewById(R.id.product_style_image_view)).update(productItem.styleImageInfos.get(i), i);
                    pageViews.add(pageView);
                }
            }
        }

        // The first call builds the pager adapter, list adapter and layout manager. Later calls,
        // for full items only, rebuild the pager adapter over the grown pageViews and reload all
        // rows. A later preload leaves the rows as they are.
        if (adapter == null) {
            pagerAdapter = new ProductImagePagerAdapter(pageViews);

            adapter = new DetailAdapter(productItem);
            adapter.setHasStableIds(true);

            layoutManager = new ZalrirexLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            if (!productItem.isPreload) {
                pagerAdapter = new ProductImagePagerAdapter(pageViews);
                adapter.updateItem(productItem);
                adapter.notifyDataSetChanged();
            }
        }

        // The listener is replaced on every call, so only one instance counts scroll distance, and
        // the new one starts from 0.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new ProductScrollListener(topButtonLayout);
        recyclerView.addOnScrollListener(scrollListener);

        // The first-run slide guide. Its dismiss listener chains to onSlideRemindDismiss, which
        // opens the swipe-up guide.
        if (AppUtils.isFirstTime(FeatureFlag.ProductDetailV1)) {
            FirstTimeGuideDialog guideDialog = new FirstTimeGuideDialog(getContext(), R.style.FullHeightDialog);
            guideDialog.showCustomGuide(getContext(), AppUtils.dpToPx(100), AppUtils.dpToPx(75), R.drawable.ic_slide_left, AppUtils.getString(R.string.product_detail_slide_remind));
            guideDialog.setOnDismissListener(this::onSlideRemindDismiss);
        }
    }

    /**
     * Pager adapter over a copy of the given list, so pages added to pageViews later show up only
     * in a newly built adapter. Each page view is its own key object. Every page is refreshed from
     * productItem.styleImageInfos when instantiated, which fills pages that were skipped on low
     * memory.
     */
    public class ProductImagePagerAdapter extends PagerAdapter {
        private ArrayList<View> pages = new ArrayList<>();

        public ProductImagePagerAdapter(ArrayList<View> pageList) {
            pages.clear();
            for (int i = 0; i < pageList.size(); i++) {
                pages.add(pageList.get(i));
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Return the actual number of pages
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final ProductStyleImageView imageView = pages.get(position).findViewById(R.id.product_style_image_view);

            imageView.update(productItem.styleImageInfos.get(position), position);

            // Pages with labels get a tap handler. It stops the hint and hides the points, then
            // toggles the label group by the expanded state when the signal is off, or when it is
            // on but not cancelled. When cancelled, it only fades the labels to match the current
            // state. With the signal on, clearAnimator runs last.
            if (productItem.styleImageInfos.get(position).recommendationLabels != null && productItem.styleImageInfos.get(position).recommendationLabels.size() > 0) {
                imageView.setImageOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageView.getRecommendAnimView().cancelAnimation();
                        imageView.getPointGroupRelativeLayout().clearAnimation();
                        imageView.getPointGroupRelativeLayout().setVisibility(View.GONE);

                        if (!imageView.getRecommendAnimView().getSignal()) {
                            if (!imageView.getRecommendAnimView().getIsExpand()) {
                                imageView.getRecommendAnimView().expand();
                                fadeIn(imageView.getLabelGroupRelativeLayout(), 0);
                            } else {
                                imageView.getRecommendAnimView().collapse();
                                fadeOut(imageView.getLabelGroupRelativeLayout());
                            }
                        } else {
                            if (!imageView.getRecommendAnimView().getCancel()) {
                                if (!imageView.getRecommendAnimView().getIsExpand()) {
                                    imageView.getRecommendAnimView().expand();
                                    fadeIn(imageView.getLabelGroupRelativeLayout(), 0);
                                } else {
                                    imageView.getRecommendAnimView().collapse();
                                    fadeOut(imageView.getLabelGroupRelativeLayout());
                                }
                            } else {
                                if (imageView.getRecommendAnimView().getIsExpand()) {
                                    fadeIn(imageView.getLabelGroupRelativeLayout(), 0);
                                } else {
                                    fadeOut(imageView.getLabelGroupRelativeLayout());
                                }
                            }
                            imageView.getRecommendAnimView().clearAnimator();
                        }
                    }
                });
            }

            container.addView(pages.get(position));
            return pages.get(position);
        }

        /**
         * Removes the view from the pager but keeps it in pages, so the same view object comes
         * back on the next instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }

    /**
     * Opens the main dialog at the bottom, but only when the loaded item matches the current style
     * and the dialog exists and is hidden. Once the dialog reports its height, updateToolBarState
     * may set toolBarHidden. The key listener returns true for every key, which skips the dialog's
     * default key handling. On back release, state 0 resets and closes the dialog, state 1 toggles
     * the zoom, and state 2 hides the detail info.
     */
    private void showDetailDialog() {
        try {
            if (productItem != null && productItem.styleNo.equals(getCurrentStyleNo())) {
                if (detailDialog != null && !detailDialog.isShowing()) {
                    detailDialog.showAtBottom(getContext());

                    detailDialog.requestHeight(new ShoppingCartDialog.HeightListener() {
                        @Override
                        public void onHeightReady(int sizeHeight) {
                            updateToolBarState(sizeHeight);
                        }
                    });

                    detailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            // Only back presses are handled, on key release. The dialog's state
                            // chooses between resetting and closing the dialog, closing the zoom
                            // view, and hiding the detail info.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK:
                                        try {
                                            if (detailDialog != null) {
                                                switch (detailDialog.getState()) {
                                                    case 0:
                                                        detailDialog.reset();
                                                        detailDialog.dismiss();
                                                        break;
                                                    case 1:
                                                        detailDialog.toggleZoom();
                                                        break;
                                                    case 2:
                                                        detailDialog.hideDetailInfo();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } catch (Exception ignored) {

                                        }
                                        break;
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The order matters. The dialog is reset and closed, the item is added to the local cart, and
     * then the animation reads the dialog's height for its path.
     */
    private void finishAddToCart(ShoppingProduct item) {
        detailDialog.reset();
        detailDialog.dismiss();

        CartUtils.addProduct(item, false);
        playAddToCartAnimation(detailDialog);
    }

    /**
     * Logged-in users only. The id is stored locally first so the heart can change right away;
     * addFavoriteRemote removes it again if the server call fails.
     */
    private void addFavorite(int productId) {
        if (AppUtils.isLoggedIn()) {
            AppUtils.addFavorite(productId);
            addFavoriteRemote(productId);
        }
    }

    /**
     * One ProductDetailViewType per row, in a fixed order: style image pager, title, color sample,
     * payment, size chart, comments, then one image row per imageInfos entry. With three images
     * there are nine rows, and the image rows at 6 to 8 carry positions 0 to 2. An item with no
     * style images gives no rows at all. A row's view type is its mode's value.
     */
    private class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private ArrayList<ProductDetailViewType> viewTypes = new ArrayList<>();
        private ProductItem productItem;

        public DetailAdapter(ProductItem productItem) {
            this.productItem = productItem;
            inflater = LayoutInflater.from(getContext());

            // buildViewTypes appends to the list it is given and returns that same list.
            viewTypes = buildViewTypes(viewTypes);
        }

        private ProductDetailViewType createViewType(DetailImageMode mode, boolean visible) {
            ProductDetailViewType type = new ProductDetailViewType();
            type.productDetailViewTypeEnum = mode;
            type.visible = visible;


            return type;
        }

        // 建立一個圖片欄位項目
        private ProductDetailViewType createImageViewType(int position, DetailImageMode mode, boolean visible, ImagePath imagePath, String titleTxt, DetailImageMode imageNavEnum, String arrowTxt) {
            ProductDetailViewType type = new ProductDetailViewType();
            type.position = position;
            type.productDetailViewTypeEnum = mode;
            type.visible = visible;
            type.imagePaths = imagePath;
            type.title = titleTxt;
            type.imageTypeEnum = imageNavEnum;
            type.arrowTitle = arrowTxt;

            return type;
        }

        private ArrayList<ProductDetailViewType> buildViewTypes(ArrayList<ProductDetailViewType> viewTypes) {
            if (productItem.styleImageInfos.size() == 0) // 尺寸為 0 不需要建立了
                return viewTypes;
            viewTypes.add(createViewType(DetailImageMode.STYLE_IMAGE, true));

            viewTypes.add(createViewType(DetailImageMode.PRODUCT_TITLE, true));

            viewTypes.add(createViewType(DetailImageMode.COLOR_SAMPLE, true));

            viewTypes.add(createViewType(DetailImageMode.PAYMENT, true));

            // The size chart row is always added. It is marked visible only when sizeInfo has a
            // non-empty size image or fitting image, and binding leaves an invisible row unfilled.
            viewTypes.add(createViewType(DetailImageMode.SIZE_CHART, (productItem.sizeInfo != null && (productItem.sizeInfo.sizeImage != null && !productItem.sizeInfo.sizeImage.isEmpty() || (productItem.sizeInfo.fittingImage != null && !productItem.sizeInfo.fittingImage.isEmpty())))));

            viewTypes.add(createViewType(DetailImageMode.COMMENT, true));

            if (productItem.imageInfos.size() > 0) {
                for (int i = 0; i < productItem.imageInfos.size(); i++) {
                    viewTypes.add(createImageViewType(i, DetailImageMode.IMAGE, true, productItem.imageInfos.get(i), null, DetailImageMode.IMAGE, null));
                }
            }

            return viewTypes;
        }

        /**
         * Clears and rebuilds the rows for a new item. The caller must still notify the list, as
         * setViewData does with notifyDataSetChanged.
         */
        public void updateItem(ProductItem productItem) {
            this.productItem = productItem;
            viewTypes.clear();
            viewTypes = buildViewTypes(viewTypes);
        }

        @Override
        public int getItemCount() {
            return viewTypes.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, so a rebuilt list with the same row order keeps the same
            // ids.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position).productDetailViewTypeEnum.getValue();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == DetailImageMode.STYLE_IMAGE.getValue()) {
                return new StyleImageHolder(inflater.inflate(R.layout.layout_product_scroll_detail_styleimage_view_pager_design, parent, false));
            } else if (viewType == DetailImageMode.IMAGE.getValue()) {
                return new ImageHolder(inflater.inflate(R.layout.layout_product_scroll_detail_image_list_design, parent, false));
            } else if (viewType == DetailImageMode.PRODUCT_TITLE.getValue()) {
                return new ProductTitleHolder(inflater.inflate(R.layout.layout_product_scroll_detail_product_title_list_design, parent, false));
            } else if (viewType == DetailImageMode.COLOR_SAMPLE.getValue()) {
                return new ColorSampleHolder(inflater.inflate(R.layout.layout_product_scroll_detail_color_sample_list_design, parent, false));
            } else if (viewType == DetailImageMode.PAYMENT.getValue()) {
                return new PaymentHolder(inflater.inflate(R.layout.layout_product_scroll_detail_payment_list_design, parent, false));
            } else if (viewType == DetailImageMode.SIZE_CHART.getValue()) {
                return new SizeChartHolder(inflater.inflate(R.layout.layout_product_scroll_detail_size_chart_list_design, parent, false));
            } else if (viewType == DetailImageMode.COMMENT.getValue()) {
                return new CommentHolder(inflater.inflate(R.layout.layout_product_scroll_detail_view_all_list_design, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                // Nothing is bound without an item. Any exception during a bind is dropped, which
                // leaves that row's view as it was last bound.
                if (productItem == null) return;

                if (holder instanceof StyleImageHolder) {
                    ((StyleImageHolder) holder).imageLayout.setVisibility(View.VISIBLE);
                    ((StyleImageHolder) holder).viewPager.setVisibility(VISIBLE);
                    ((StyleImageHolder) holder).countText.setVisibility(VISIBLE);

                    ((StyleImageHolder) holder).viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    ((StyleImageHolder) holder).viewPager.setEnabled(false);
                    // The old page listener is removed before a new one is added, so rebinding the
                    // same holder does not stack listeners.
                    if (((StyleImageHolder) holder).pageChangeListener != null) {
                        ((StyleImageHolder) holder).viewPager.removeOnPageChangeListener(((StyleImageHolder) holder).pageChangeListener);
                    }
                    ((StyleImageHolder) holder).pageChangeListener = new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // With more than one page, each scroll state change resets the click
                            // throttle and collapses every page's recommendation views.
                            if (pageViews.size() > 1) {
                                ClickThrottle.resetClickTime();
                                ((StyleImageHolder) holder).resetRecommendViews();
                            }
                        }

                        @Override
                        public void onPageSelected(final int position) {
                            // Selecting the page already shown does nothing. Otherwise the index
                            // is saved, the counter shows "n/total" (the second of five pages
                            // shows 2/5), and the one-time hint is requested.
                            if (currentImagePosition == position) {
                                return;
                            }

                            currentImagePosition = position;
                            // Update selected page number
                            ((StyleImageHolder) holder).countText.setText((currentImagePosition + 1) + "/" + pageViews.size());
                            showRecommendAnim(currentImagePosition);
                        }
                    };
                    ((StyleImageHolder) holder).viewPager.addOnPageChangeListener(((StyleImageHolder) holder).pageChangeListener);

                    if (pageViews.size() > 1) {
                        ((StyleImageHolder) holder).countText.setText((currentImagePosition + 1) + "/" + pageViews.size());
                        ((StyleImageHolder) holder).countText.setVisibility(VISIBLE);
                    }

                    ((StyleImageHolder) holder).viewPager.setAdapter(pagerAdapter);
                    ((StyleImageHolder) holder).viewPager.setCurrentItem(currentImagePosition);
                    // If the shown page's recommendation was expanded before the rebind, the page
                    // is refreshed and re-expanded without animation, unless its anim view is
                    // GONE.
                    ProductStyleImageView imageView = pageViews.get(currentImagePosition).findViewById(R.id.product_style_image_view);
                    if (imageView.getRecommendAnimView().getIsExpand()) {
                        imageView.update(productItem.styleImageInfos.get(currentImagePosition), currentImagePosition);
                        if (imageView.getRecommendAnimView().getVisibility() != View.GONE) {
                            imageView.getLabelGroupRelativeLayout().setVisibility(View.VISIBLE);
                            imageView.getRecommendAnimView().expandImmediately();
                        }
                    }

                    // This acts only the first time, and only if page 0 has labels; later calls
                    // fall through in showRecommendAnim.
                    showRecommendAnim(0);
                } else if (holder instanceof ImageHolder) {
                    ((ImageHolder) holder).imageView.setVisibility(View.VISIBLE);
                    double h, w;
                    // Without a known size the image is loaded as a bitmap and fitted once decoded
                    if (viewTypes.get(position).imagePaths.height == 0 || viewTypes.get(position).imagePaths.width == 0) {
                        loadImage(((ImageHolder) holder).imageView, viewTypes.get(position).imagePaths, true);
                        tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    } else {
                        // The height scales with the content width. A stored 600 by 800 image at
                        // 1080 px wide gives ceil(800 / 600 * 1080) = 1440 px.
                        h = viewTypes.get(position).imagePaths.height;
                        w = viewTypes.get(position).imagePaths.width;
                        int scaledHeight = AppUtils.ceilToInt(((h / w) * DisplayConfig.contentWidths.width));

                        // The scaled size replaces the stored one. The ratio is kept, so a later
                        // rebind computes the same height: 1440 / 1080 * 1080 = 1440.
                        viewTypes.get(position).imagePaths.width = DisplayConfig.contentWidths.width;
                        viewTypes.get(position).imagePaths.height = scaledHeight;

                        loadImage(((ImageHolder) holder).imageView, viewTypes.get(position).imagePaths, false);
                        tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaledHeight);
                    }

                    // The first image row has no top gap; each later image row is spaced 10 dp
                    // from the one above.
                    tempLayoutParams.setMargins(0, viewTypes.get(position).position == 0 ? 0 : AppUtils.dpToPx(10), 0, 0);
                    ((ImageHolder) holder).imageView.setLayoutParams(tempLayoutParams);
                    ((ImageHolder) holder).imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The zoom dialog opens with all product images at the tapped row's
                            // image index. getAdapterPosition reads the holder's current row when
                            // tapped, not the row it had when bound.
                            HorizontalZoomDialog dialog = new HorizontalZoomDialog(getContext(), R.style.FullHeightDialog);
                            dialog.setImages(productItem.images);
                            dialog.showDialog(getContext());
                            dialog.resetZoom();
                            dialog.scrollToPage(viewTypes.get(holder.getAdapterPosition()).position);
                        }
                    });
                } else if (holder instanceof ProductTitleHolder) {
                    ((ProductTitleHolder) holder).productTitleView.setData(productItem);
                    ((ProductTitleHolder) holder).productTitleView.setVisibility(View.VISIBLE);
                    // The title row gets a fixed height, the same product_title_height subtracted
                    // from the screen when imageHeight was computed.
                    tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.product_title_height));
                    ((ProductTitleHolder) holder).productTitleView.setLayoutParams(tempLayoutParams);

                    ((ProductTitleHolder) holder).productTitleView.setShareOnClickListener(shareTouchListener);
                } else if (holder instanceof ColorSampleHolder) {
                    ((ColorSampleHolder) holder).colorSampleView.setSelect(productItem.colorSample == null ? AppUtils.getString(R.string.shopping_cart_dialog_color) + " " + AppUtils.getString(R.string.shopping_cart_dialog_size) : productItem.colorSample);
                    ((ColorSampleHolder) holder).colorSampleView.setColorSample(getImage());
                    ((ColorSampleHolder) holder).colorSampleView.setVisibility(View.VISIBLE);

                    // The color row gets a 10 dp gap above it. Tapping it opens the same dialog as
                    // the add button, after a slow-click pass.
                    tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    tempLayoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
                    ((ColorSampleHolder) holder).colorSampleView.setLayoutParams(tempLayoutParams);
                    ((ColorSampleHolder) holder).colorSampleView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickThrottle.allowSlowClick()) {
                                showDetailDialog();
                            }
                        }

                    });
                } else if (holder instanceof PaymentHolder) {
                    // The payment row is filled only when marked visible; buildViewTypes marks it
                    // visible for every item.
                    if (viewTypes.get(position).visible) {
                        ((PaymentHolder) holder).paymentView.setData(productItem);
                        ((PaymentHolder) holder).paymentView.setVisibility(View.VISIBLE);
                        ((PaymentHolder) holder).paymentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    }
                } else if (holder instanceof SizeChartHolder) {
                    // The fitting and size chart areas each open a ProductDetailDialog for the
                    // loaded item. One binds the fitting images and the other the size images,
                    // each behind a slow-click pass.
                    if (viewTypes.get(position).visible) {
                        ((SizeChartHolder) holder).sizeChartView.setData(productItem);

                        ((SizeChartHolder) holder).sizeChartView.fittingLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (productItem != null) {
                                        if (ClickThrottle.allowSlowClick()) {
                                            ProductDetailDialog productDetailDialog = new ProductDetailDialog(getContext(), R.style.FullHeightDialog);
                                            productDetailDialog.showSlideDialog(getContext());
                                            productDetailDialog.setProduct(productItem);
                                            productDetailDialog.bindFittingImages();
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });

                        ((SizeChartHolder) holder).sizeChartView.sizeChartLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (productItem != null) {
                                        if (ClickThrottle.allowSlowClick()) {
                                            ProductDetailDialog productDetailDialog = new ProductDetailDialog(getContext(), R.style.FullHeightDialog);
                                            productDetailDialog.showSlideDialog(getContext());
                                            productDetailDialog.setProduct(productItem);
                                            productDetailDialog.bindSizeImages();
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });

                        ((SizeChartHolder) holder).sizeChartView.setVisibility(View.VISIBLE);
                    }
                } else if (holder instanceof CommentHolder) {
                    // A zero count shows the empty state. Otherwise the count and the first
                    // comment are shown, and "view all" opens the comment dialog by style number,
                    // only when the style number is not empty.
                    if (productItem.commentCount == 0) {
                        ((CommentHolder) holder).commentView.showNoComment();
                    } else {
                        ((CommentHolder) holder).commentView.showComments(productItem.commentCount, productItem.comments.get(0));
                        ((CommentHolder) holder).commentView.setViewAllOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (productItem.styleNo != null && !productItem.styleNo.isEmpty()) {
                                        if (ClickThrottle.allowSlowClick()) {
                                            ProductDetailCommentDialog dialog = new ProductDetailCommentDialog(getContext(), R.style.EmptyDialog);
                                            dialog.showWithStyleNo(getContext(), productItem.styleNo);
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                    ((CommentHolder) holder).commentView.setVisibility(View.VISIBLE);
                    tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    tempLayoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
                    ((CommentHolder) holder).commentView.setLayoutParams(tempLayoutParams);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * The holder sizes both the image container and the pager to imageHeight. The page counter
         * is placed at the right, near the bottom of the image.
         */
        public class StyleImageHolder extends RecyclerView.ViewHolder {
            private RelativeLayout imageLayout;
            private StyleImageViewPager viewPager;
            private ZalrirexTextView countText;
            private ViewPager.OnPageChangeListener pageChangeListener;

            public StyleImageHolder(View view) {
                super(view);
                imageLayout = view.findViewById(R.id.product_style_image_relativeLayout);
                tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
                imageLayout.setLayoutParams(tempLayoutParams);

                viewPager = view.findViewById(R.id.product_style_image_view_pager);
                tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
                viewPager.setLayoutParams(tempLayoutParams);

                countText = view.findViewById(R.id.product_style_image_count_text_view);
                countText.setTextColor(AppUtils.getColor(R.color.white));
                countText.setTextSize(AppUtils.getDimenPx(R.dimen.font_medium));
                countText.setGravity(Gravity.CENTER);

                tempLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tempLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The counter's top margin is imageHeight minus 22 dp and the side margin. For
                // example, 1570 - (66 + 48) = 1456 px at three pixels per dp with a 48 px side
                // margin.
                tempLayoutParams.setMargins(0, imageHeight - (AppUtils.dpToPx(22) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
                countText.setLayoutParams(tempLayoutParams);
            }

            /**
             * For each page whose anim view is not GONE and whose labels or points are showing, it
             * hides both groups, stops their animations and collapses without animation. An error
             * on one page does not stop the loop.
             */
            void resetRecommendViews() {
                for (int i = 0; i < pageViews.size(); i++) {
                    try {
                        ProductStyleImageView imageView = pageViews.get(i).findViewById(R.id.product_style_image_view);
                        if (imageView.getRecommendAnimView().getVisibility() != View.GONE) {
                            if (imageView.getLabelGroupRelativeLayout().getVisibility() != View.GONE || imageView.getPointGroupRelativeLayout().getVisibility() != View.GONE) {
                                imageView.getLabelGroupRelativeLayout().setVisibility(View.GONE);
                                imageView.getPointGroupRelativeLayout().setVisibility(View.GONE);
                                imageView.getPointGroupRelativeLayout().clearAnimation();
                                imageView.getRecommendAnimView().cancelAnimation();
                                imageView.getRecommendAnimView().collapseImmediately();
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        }

        /**
         * The image view starts as MATCH_PARENT. Binding replaces its params with the scaled
         * height and the top gap.
         */
        public class ImageHolder extends RecyclerView.ViewHolder {
            private ZalrirexImageView imageView;

            public ImageHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.product_scroll_detail_product_image_view);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        public class ProductTitleHolder extends RecyclerView.ViewHolder {
            private NewProductTitleView productTitleView;

            public ProductTitleHolder(View view) {
                super(view);
                productTitleView = view.findViewById(R.id.product_scroll_detail_product_title_view);
                productTitleView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.product_title_height)));
            }
        }

        public class ColorSampleHolder extends RecyclerView.ViewHolder {
            private ColorSampleView colorSampleView;

            public ColorSampleHolder(View view) {
                super(view);
                colorSampleView = view.findViewById(R.id.product_scroll_detail_color_sample_view);
                tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tempLayoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
                colorSampleView.setLayoutParams(tempLayoutParams);
            }
        }

        public class PaymentHolder extends RecyclerView.ViewHolder {
            private PaymentTitleView paymentView;

            public PaymentHolder(View view) {
                super(view);
                paymentView = view.findViewById(R.id.product_scroll_detail_payment_title_view);
                paymentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        public class SizeChartHolder extends RecyclerView.ViewHolder {
            private SizeChartView sizeChartView;

            public SizeChartHolder(View view) {
                super(view);
                sizeChartView = view.findViewById(R.id.product_scroll_detail_size_chart_view);
                tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(55));
                tempLayoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
                sizeChartView.setLayoutParams(tempLayoutParams);
            }
        }

        public class CommentHolder extends RecyclerView.ViewHolder {
            private ViewAllCommentView commentView;

            public CommentHolder(View view) {
                super(view);
                commentView = view.findViewById(R.id.product_scroll_detail_view_all_comment_view);
                tempLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tempLayoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
                commentView.setLayoutParams(tempLayoutParams);
            }
        }
    }

    /**
     * Fades the view out over 300 ms, then sets it GONE so it takes no space or touches
     * afterwards.
     */
    private void fadeOut(View view) {
        AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOutAnim.setDuration(300);
        view.startAnimation(fadeOutAnim);
    }

    /**
     * The view is made visible first so the fade can be seen. An offset greater than 0 delays the
     * 300 ms fade.
     */
    private void fadeIn(View view, int startOffset) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
        if (startOffset > 0) {
            fadeInAnim.setStartOffset(startOffset);
        }
        fadeInAnim.setDuration(300);
        view.startAnimation(fadeInAnim);
    }


    /**
     * Sums vertical scroll into scrolledDistance, which drives the top bar's alpha and the
     * back-to-top button. Distance is reset to 0 whenever the list reaches its top or the sum
     * drops to zero or below.
     */
    private class ProductScrollListener extends RecyclerView.OnScrollListener {
        int scrolledDistance = 0;
        boolean halfwayReached = false;
        RelativeLayout topButtonLayout;

        boolean scrollingToTop;

        public ProductScrollListener(RelativeLayout topButtonLayout) {
            this.topButtonLayout = topButtonLayout;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The pending retry is used up by the first state change of any kind and calls
            // scrollToPosition again with the saved target.
            if (pendingScroll) {
                pendingScroll = false;
                scrollToPosition(layoutManager, recyclerView, scrollTargetPosition);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledDistance += dy;
            if (!recyclerView.canScrollVertically(-1) || scrolledDistance <= 0) {
                scrolledDistance = 0;
                topBar.setAlpha(0f);
                topBar.setOnTouchListener(null);
            }

            if (scrolledDistance > 0 && scrolledDistance <= topBarThreshold) {
                // Alpha uses integer steps. A 1420 px threshold gives 1420 / 100 = 14, and 700 px
                // of scrolling gives 700 / 14 = 50, times 0.01, so alpha is 0.5.
                topBar.setAlpha((float) (scrolledDistance / (topBarThreshold / 100) * 0.01));
                topBar.setOnTouchListener(null);
            } else if (scrolledDistance > topBarThreshold) {
                topBar.setAlpha(1f);
                // Once fully opaque, the top bar consumes its touches so taps on it do not reach
                // the list below. Below the threshold the listener is removed again.
                topBar.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            // The button slides in when scrolling down passes half the content height (960 px on a
            // 1920 px screen). It slides out when scrolling up drops below that point.
            // halfwayReached stops the slide from repeating.
            if (dy > 0) {
                //scroll down
                if (scrolledDistance >= AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 50.0) && !halfwayReached) {
                    halfwayReached = true;
                    SlideAnimations.slideIn(topButtonLayout);
                }
            } else {
                //scroll up
                if (scrolledDistance < AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 50.0) && halfwayReached) {
                    halfwayReached = false;
                    SlideAnimations.slideOutAndHide(topButtonLayout);
                }
            }
        }

        /**
         * Lets the back-to-top action restart the distance count and the halfway state from zero.
         */
        public void resetScrollState() {
            scrolledDistance = 0;
            halfwayReached = false;
        }
    }

    public void scrollToPosition(ZalrirexLinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // With rows 3 to 7 visible: a target of 2 smooth-scrolls up to it. A target of 5 is the
        // attached child at index 5 - 3 = 2, and the list scrolls by that child's top offset. A
        // target of 10 scrolls toward it and saves it, so the next scroll state change tries
        // again.
        if (position <= firstVisibleItem) {
            // The target is at or above the first visible item
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisibleItem) {
            // The target is on screen => scroll by its offset
            int dy = recyclerView.getChildAt(position - firstVisibleItem).getTop();
            recyclerView.smoothScrollBy(0, dy);
        } else {
            // The target is below the screen => scroll there and retry once the scroll state changes
            recyclerView.smoothScrollToPosition(position);
            scrollTargetPosition = position;
            pendingScroll = true;
        }
    }

    /**
     * Resets the top bar and scroll state and reattaches the adapter.
     */
    public void resetViews() {
        try {
            topBar.setAlpha(0f);
            if (scrollListener != null) {
                scrollListener.resetScrollState();
            }
            // The adapter is reattached only when an item is loaded, the same condition
            // clearAdapter uses to detach it, so the two calls work as a pair.
            if (recyclerView != null && adapter != null && productItem != null) {
                recyclerView.setAdapter(adapter);
            }
            SlideAnimations.slideOutAndHide(topButtonLayout);
        } catch (Exception ignored) {

        }
    }

    /**
     * Detaches the adapter from the list.
     */
    public void clearAdapter() {
        try {
            // Detaches only when an item and adapter exist; otherwise this does nothing.
            if (recyclerView != null && adapter != null && productItem != null) {
                recyclerView.setAdapter(null);
            }
        } catch (Exception ignored) {
        }
    }

    // Opens the cart dialog for a product picked from a style image label
    public void onRecommendationClick(RecommendationLabel label, ShoppingCartDialog shoppingCartDialog) {
        // The label's serial is compared by its first five characters with the loaded style. The
        // same style reuses the main dialog; any other style opens the recommended product in the
        // given dialog.
        String sn = label.product.sn;
        if (sn.substring(0, 5).equals(productItem.styleNo)) {
            showDetailDialog();
        } else {
            openRecommendedProduct(sn, label.product.id, shoppingCartDialog);
        }
    }

    /**
     * Releases the pages, views and dialogs held by this layout.
     */
    public void release() {
        // Each page is released separately, so one failure does not skip the rest. The dialog is
        // dismissed before its own release. Each field is set to null after its views are cleared,
        // and all children are removed last.
        try {
            for (int i = 0; i < pageViews.size(); i++) {
                try {
                    ((ProductStyleImageView) pageViews.get(i).findViewById(R.id.product_style_image_view)).release();
                } catch (Exception ignored) {
                }
            }
            if (bottomBar != null) {
                bottomBar.clearViews();
                bottomBar.removeAllViews();
                bottomBar = null;
            }
            if (flyingImage != null) {
                flyingImage.release();
                flyingImage = null;
            }
            if (detailDialog != null) {
                detailDialog.dismiss();
                detailDialog.release();
                detailDialog = null;
            }
            if (topBar != null) {
                topBar.release();
                topBar = null;
            }
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                recyclerView = null;
            }
            if (adapter != null) {
                adapter = null;
            }
            layoutManager = null;
            removeAllViews();
        } catch (Exception ignored) {
        }
    }


    public ProductItem getProductItem() {
        return productItem;
    }

    public void refreshFavoriteState() {
        try {
            // A linear scan of the stored favorite ids, compared as Integer objects. It sets both
            // the heart fill and favorited. Exceptions, such as a null bottomBar after release,
            // are dropped.
            ArrayList<Integer> favoriteIds = AppUtils.getFavoriteIds();
            boolean isFavorite = false;
            for (int i = 0; i < favoriteIds.size(); i++) {
                if (productItem != null && favoriteIds.get(i).equals(productItem.id)) {
                    isFavorite = true;
                    break;
                }
            }
            bottomBar.setFavoriteFill(isFavorite);
            favorited = isFavorite;
        } catch (Exception ignored) {
        }
    }

    /**
     * The style number is the first five characters of the serial. Any item with details fills the
     * cache if that style has no entry yet. Only items matching the current style go further. The
     * first such item is accepted whether or not it is a preload; after that only full items are,
     * so a late preload cannot replace full data.
     */
    public void showProduct(String productSn, ProductItem productItem) {
        try {
            String styleNo = productSn.substring(0, 5);

            if (!productCache.containsKey(styleNo)) {
                if (productItem.details.size() > 0)
                    productCache.put(styleNo, productItem);
            }

            if (styleNo.equals(getCurrentStyleNo())) {
                if (this.productItem == null || (this.productItem != null && !productItem.isPreload)) {
                    this.productItem = productItem;
                    //check if productItem contains Newarrival
                    hasNewArrival(productItem);
                    setViewData(productItem);

                    // After the views are filled, the dialog is created if needed, and then
                    // removeProgressBar, inherited from ZalrirexLoadingLayout, is called.
                    refreshDetailDialog(productSn, productItem);
                    removeProgressBar();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays the heart animation and shows the add or cancel toast. Stored favorites are not
     * changed here.
     */
    public void updateFavoriteState(final boolean isFavorite) {
        bottomBar.playFavoriteAnimation(isFavorite);
        ToastHelper.show(AppUtils.getString(isFavorite ? R.string.add_favorite_success : R.string.cancel_favorite));
    }

    /**
     * The same listener goes to the back container, the back icon and the top bar's back area, so
     * back works whether or not the top bar is shown.
     */
    public void setBackOnTouchListener(OnTouchListener onTouchListener) {
        backButtonLayout.setOnTouchListener(onTouchListener);
        backButton.setOnTouchListener(onTouchListener);
        topBar.setBackImageRelativeLayoutOnClickListener(onTouchListener);
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * This must be set before showProduct is called, because showProduct ignores items whose style
     * does not match this serial.
     */
    public void setCurrentProductSn(String sn) {
        currentProductSn = sn;
    }

    public void setHomeOnClickListener(OnClickListener onClickListener) {
        bottomBar.setHomeOnClickListener(onClickListener);
    }

    public void setShoppingCartCount(int productCount) {
        bottomBar.setShoppingCartCount(productCount);
    }

}
