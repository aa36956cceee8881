/*
 * Builds a paged magazine viewer in code: a bottom toolbar with page progress and a grid button, a
 * content area holding the ViewPager, a tag bar and a cart button, a back tap area, and an overlay
 * image for the add-to-cart fly animation. setMagazine must run after construction; it inflates
 * one page view per magazine detail, hands that list to the inner adapter and selects the start
 * page. Each page change loads that page's products into loadedProducts, which showProductDialog
 * checks before loading over the network. release recycles the pages and detaches the child views.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;

import callback.ApiCallback;
import callback.ProductCallback;

import app.dialog.MagazineGridDialog;
import app.dialog.MessageDialog;
import app.dialog.ShoppingCartDialog;

import config.DisplayConfig;

import app.loader.ItemDetailLoader;
import app.loader.ProductPageLoader;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.navigation.NetworkChecker;

import app.ui.view.SpeedViewPager;

import tracking.CountTracker;

import app.util2.PreferenceStore;
import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.ToastHelper;

import app.order.view.BuyAllBar;
import app.order.view.CartBadgeView;
import app.order.view.PhotoProgressView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.ShoppingCartActivity;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.RecommendationLabel;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.contain_view.custom_view.MagazineImageView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

/**
 * 般誌view pager layout
 * 顯示商品樣式 及加入購物車 流程控制
 */
public class MagazinePagerLayout extends RelativeLayout {
    /**
     * Created in setMagazine and set to null by release; it wraps the same pageViews list, not a
     * copy.
     */
    private MagazinePagerAdapter pagerAdapter;
    private SpeedViewPager viewPager;
    private MagazineModel magazine; // 雜誌
    /**
     * Index of the selected page, written only by onPageSelected. Before any page change it stays
     * 0, so the first showPointGroupDelayed call in setMagazine checks page 0.
     */
    private int currentPage = 0;
    private RelativeLayout contentLayout;
    private BuyAllBar recommendationView;
    private PhotoProgressView gridToolbar;
    /**
     * Set to true once the tag hint has played or the user has toggled tags. Nothing in this class
     * sets it back to false, so the hint plays at most once per instance.
     */
    private boolean labelsShown = false;
    /**
     * When true, the back, cart and grid buttons ignore taps; setLockClick is its only public
     * setter.
     */
    private boolean lockClick = false;
    private RelativeLayout backLayout;
    private ZalrirexImageView backButton;
    private CartBadgeView cartButton;
    /**
     * Overlay for the add-to-cart fly animation. It is added to the root last, so it draws above
     * every other child, and it stays GONE between animations.
     */
    ZalrirexLoadImageView loadingImage;
    /**
     * Holds one inflated page per magazine detail, in detail order. pageLoaded holds one flag per
     * entry at the same index.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Set to true the first time a page is selected. Within this class the flags are only written,
     * never read.
     */
    private ArrayList<Boolean> pageLoaded = new ArrayList<>();
    /**
     * Public so the host can react to the toolbar's grid button. It is only called when the tap
     * passes the click throttle and lockClick is false.
     */
    public GridClickListener gridClickListener;
    /**
     * Shared by the 50dp back layout and the 30dp icon inside it, so a tap anywhere in the larger
     * transparent square also goes back.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                if (!lockClick) {
                    ZalrirexApplication.finishActivity(getContext());
                }
            }
        }
    }; // 返回點擊透明按鈕
    /**
     * Page picker dialog, built once in initSizeDialog. The field is public so the host can show
     * it, and release sets it to null.
     */
    public MagazineGridDialog sizeDialog; // 所有片數
    /**
     * Products loaded for the current page's tags. loadProducts clears it on every page change,
     * and showProductDialog appends to it after a successful load.
     */
    private ArrayList<ProductItem> loadedProducts = new ArrayList<>(); // 已經讀取到的商品資料

    /**
     * Implemented by the host and stored in gridClickListener.
     */
    public interface GridClickListener {
        void onGridImageClick();
    }

    /**
     * 實體化
     *
     * @param context con
     * @param attrs   atts
     */
    public MagazinePagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All child views are built here, so they exist before any setter runs, but the pages do
        // not exist until setMagazine supplies the data.
        initViews();
    }


    //  顯示商品標籤點
    private void showPointGroupDelayed(final int position) {
        // Plays the tag-point hint for the given page at most once. Every check must pass: the
        // hint has not played, there is a magazine with a detail list, and the page has at least
        // one recommendation label.
        if (!labelsShown) {
            if (magazine != null) {
                if (magazine.detailList != null) {
                    if (this.magazine.detailList.size() > this.currentPage) {
                        if (magazine.detailList.get(position).recommendationLabels.size() > 0) {
                            // Waits 500ms, then fades in with a further 500ms start offset, so the
                            // points show about one second after the call.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // labelsShown is checked again inside the runnable because
                                        // toggleLabels may have set it during the delay; in that
                                        // case the hint is skipped.
                                        if (!labelsShown) {
                                            labelsShown = true;
                                            final MagazineImageView magazineImageView = pageViews.get(
                                                    position).findViewById(
                                                    R.id.magazine_image_view);
                                            // The hint animation on the tag bar and the fade-in of
                                            // the page's point group target the same point-group
                                            // view.
                                            recommendationView.playHintAnimation(magazineImageView.getPointGroupRelativeLayout());
                                            fadeIn(magazineImageView.getPointGroupRelativeLayout(), 500);
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            }, 500);
                        }
                    }
                }

            }
        }
    }

    //  讀取當前頁面商品資料
    private void loadProducts(final int position) {
        // Runs on every page selection, so only products for the page now shown remain, each added
        // as its request finishes.
        loadedProducts.clear();
        // Sends one detail request per recommendation label, in label order. Results arrive
        // asynchronously, so the list order follows completion order, not label order.
        for (int i = 0; i < magazine.detailList.get(position).recommendationLabels.size(); i++) {
            final String sn = magazine.detailList.get(position).recommendationLabels.get(i).product.sn;
            new ItemDetailLoader().loadBySn(sn, new ProductCallback<ProductItem>() {

                // Cache results go only to PreferenceStore. loadedProducts receives onSuccess results
                // that carry at least one detail. Failed loads are skipped, so showProductDialog
                // loads that product again when it is tapped.
                @Override
                public void onReceived(ProductItem result) {
                    PreferenceStore.Companion.saveProduct(sn, result);
                }

                @Override
                public void onSuccess(ProductItem result) {
                    try {
                        if (result != null) {
                            if (result.details != null) {
                                if (result.details.size() > 0) {
                                    loadedProducts.add(result);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(String errorMessage) {
                }
            });
        }
    }

    // 載入商品圖
    private void loadProductImage(final ProductItem item, ShoppingCartDialog dialog) {
        // A size index of 999 sends the dialog to validateSelection instead of loading an image;
        // any other value loads the image for the selected colour.
        if (dialog.getSizeIndex() != 999) {
            // The colour index selects which entry of item.details supplies the small product
            // image. The URL goes through toWebpUrl, and the bitmap is decoded as ARGB_8888 when
            // memory allows, otherwise as RGB_565, which uses two bytes per pixel instead of four.
            int position = dialog.getColorIndex();
            ((RequestBuilder) Glide.with(
                    getContext().getApplicationContext()).asBitmap().load(
                    AppUtils.toWebpUrl(item.details.get(position).productImageS))
                    .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565))
                    .into(new ProductImageTarget(this, dialog,
                            item));
        } else {
            dialog.validateSelection();
        }
    }


    //  到貨通知視窗
    private void showArrivalNotifyDialog(final ProductItem item, final ShoppingCartDialog dialog) {
        // Uses the same 999 size-index check as loadProductImage, so an incomplete selection is
        // validated instead of being registered.
        if (dialog.getSizeIndex() != 999) {

            // A guest is sent to the login page instead of getting the notify dialog; after
            // logging in the user must tap OK again.
            if (AppUtils.isLoggedIn()) {
                final MessageDialog joinListDialog = new MessageDialog(getContext(),
                        R.style.FullHeightDialog);
                joinListDialog.setCancelText(AppUtils.getString(R.string.cancel));
                joinListDialog.setConfirmText(AppUtils.getString(R.string.join_notify));
                joinListDialog.setTitleAndContent(
                        AppUtils.getString(R.string.arrival_notify_me),
                        AppUtils.getString(R.string.product_arrival));
                joinListDialog.showFullScreen(getContext());
                joinListDialog.setCancelListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        joinListDialog.dismiss();
                    }
                });
                joinListDialog.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming does two things: it calls addFavorite with the product id and
                        // sends the notify request for the selected colour's selected size sn. The
                        // dialog is dismissed right away, without waiting for the request, and the
                        // result appears later only as a toast.
                        AppUtils.addFavorite(item.id);
                        new ProductPageLoader().load(
                                item.details
                                        .get(dialog.getColorIndex())
                                        .size
                                        .get(dialog.getSizeIndex()).sn,
                                item.id,
                                new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        ToastHelper.show(AppUtils
                                                .getString(R.string.add_notice_success));
                                    }

                                    @Override
                                    public void onError(String message) {
                                        ToastHelper.showError(message);
                                    }
                                });
                        joinListDialog.dismiss();
                    }
                });
            } else {
                new Navigator().openPage(getContext(), PageType.LOGIN);
            }


        } else {
            dialog.validateSelection();
        }
    }

    //  初始化讀取畫面
    private void addLoadingImage() {
        // Starts hidden; playAddToCartAnimation shows it and the end of its animation set hides it
        // again.
        this.loadingImage = new ZalrirexLoadImageView(getContext());
        this.loadingImage.setVisibility(View.GONE);
        addView(this.loadingImage);
    }

    //  返回按鈕view
    private void addBackLayout() {
        this.backLayout = new RelativeLayout(getContext());
        // A 50dp by 50dp square at the top left of the root; it is added after contentLayout, so
        // it sits above the pager and gets taps there.
        LayoutParams backLayoutParams = new LayoutParams(AppUtils.dpToPx(50f), AppUtils.dpToPx(50f));
        this.backLayout.setLayoutParams(backLayoutParams);
        this.backLayout.setOnClickListener(this.backClickListener);
        addView(this.backLayout);
    }

    //  返回按鈕
    private void addBackButton() {
        this.backButton = new ZalrirexImageView(getContext());
        this.backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        this.backButton.setBackgroundResource(R.drawable.ic_back);
        LayoutParams backButtonParams = new LayoutParams(AppUtils.dpToPx(30f), AppUtils.dpToPx(30f));
        // The 30dp icon is inset by the side margin and 7dp from the top inside the 50dp back
        // square.
        backButtonParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(7f), 0, 0);
        this.backButton.setLayoutParams(backButtonParams);
        this.backButton.setOnClickListener(this.backClickListener);
        this.backLayout.addView(this.backButton);
    }

    //  購物車按鈕
    private void addCartButton() {
        this.cartButton = new CartBadgeView(getContext());
        // Gets a generated id like the other programmatic views.
        this.cartButton.setId(generateViewId());
        this.cartButton.setSizeAndIcon(31, R.drawable.ic_circle_cart);
        LayoutParams cartButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        cartButtonParams.setMargins(0, 0, AppUtils.dpToPx(14f),
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        // Pinned to the bottom right of contentLayout, which ends above the toolbar, so the button
        // floats just above the page counter.
        cartButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cartButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.cartButton.setLayoutParams(cartButtonParams);
        this.cartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other buttons, the tap must pass the slow-click throttle and lockClick
                // must be false before finishActivitiesOf is called and the cart page is opened.
                if (ClickThrottle.allowSlowClick()) {
                    if (!lockClick) {
                        ZalrirexApplication
                                .finishActivitiesOf(ShoppingCartActivity.class);
                        new Navigator().openPage(getContext(), PageType.SHOPPING_CART);
                    }
                }

            }
        });
        this.contentLayout.addView(this.cartButton);
    }

    private void addContentLayout() {
        this.contentLayout = new RelativeLayout(getContext());
        // contentLayout needs the toolbar's id for its ABOVE rule, so addGridToolbar must run
        // first.
        this.contentLayout.setId(generateViewId());
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayoutParams.addRule(RelativeLayout.ABOVE, this.gridToolbar.getId());
        this.contentLayout.setLayoutParams(contentLayoutParams);
        addView(this.contentLayout);
    }

    //  頁數 選擇按鈕
    private void addGridToolbar() {
        this.gridToolbar = new PhotoProgressView(getContext());
        // The generated id is what contentLayout and the ViewPager reference with their ABOVE
        // rules.
        this.gridToolbar.setId(generateViewId());
        RelativeLayout.LayoutParams methodToolbarLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.tool_bar_height));
        methodToolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.gridToolbar.setLayoutParams(methodToolbarLayoutParams);
        this.gridToolbar.setGridImageViewListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    if (!lockClick) {
                        if (gridClickListener != null) {
                            gridClickListener.onGridImageClick();
                        }
                    }

                }
            }
        });
        addView(this.gridToolbar);
    }

    //   實體化頁面選擇dialog
    private void initSizeDialog() {
        // Built once for the life of the layout; setMagazine gives it the magazine so its grid has
        // one entry per page.
        sizeDialog = new MagazineGridDialog(getContext(),
                R.style.FullHeightDialog);
        // The grid position maps straight to a pager index; setCurrentItem with false jumps
        // without a scroll animation, and onPageSelected runs as usual.
        sizeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                              @Override
                                              public void onItemClick(
                                                      AdapterView<?> parent,
                                                      View view, int position,
                                                      long id) {
                                                  //  當點選時跳至該頁面
                                                  viewPager.setCurrentItem(position,
                                                          false);
                                                  if (sizeDialog != null) {
                                                      sizeDialog
                                                              .dismiss();
                                                  }
                                              }
                                          }
        );
    }

    //  設定view的顏色背景
    private void setWhiteBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    //  顯示標籤view
    private void addLabelView() {
        // The tag bar's height is the content height minus the toolbar height, rounded up. For
        // example, 1800px minus 150px gives 1650.
        int labelHeight = AppUtils
                .ceilToInt((double) DisplayConfig.contentWidths.height
                        - AppUtils.getDimenPx(R.dimen.tool_bar_height));
        recommendationView = new BuyAllBar(getContext());
        recommendationView.setId(generateViewId());
        recommendationView.setHeight(labelHeight);
        LayoutParams labelLayoutParams = new LayoutParams(AppUtils
                .dpToPx(recommendationView.collapsedSize),
                AppUtils.dpToPx(recommendationView.collapsedSize));
        // The top margin puts the collapsed bar one side-margin above the bottom of that height.
        // For example, with a height of 1650, a collapsed size of 120px and a margin of 45, the
        // top margin is 1650 - (120 + 45) = 1485.
        labelLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), labelHeight - (AppUtils.dpToPx(recommendationView.collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
        recommendationView.setLayoutParams(labelLayoutParams);
        // Added after the ViewPager inside contentLayout, so the bar draws above the pages.
        this.contentLayout.addView(recommendationView);
    }

    //  畫面圖示區 viewpager
    private void addViewPager() {
        viewPager = new SpeedViewPager(getContext());

        RelativeLayout.LayoutParams viewPagerLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPagerLayoutParams.addRule(RelativeLayout.ABOVE, this.gridToolbar.getId());
        viewPager.setLayoutParams(viewPagerLayoutParams);
        // Page changes drive most of the per-page work: hiding tags, loading products, preloading
        // neighbours, the tag hint, progress, the loaded flag and view counting.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This method will be invoked when the current page is scrolled

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
                // Called on every scroll frame; hideLabelView does nothing unless the bar is
                // expanded, so it closes tags as soon as a swipe begins.
                hideLabelView();
            }

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {

                // 換頁標籤介面更新
                currentPage = position;

                // 船換頁時讀取該頁面商品資料
                loadProducts(position);

                // Only with enough memory are the two neighbours bound ahead of time. Selecting
                // page 3 binds pages 4 and 2, and selecting page 0 binds only page 1.
                if (AppUtils.hasEnoughMemory()) {
                    // 當頁面改變 預先載入前後頁面
                    int nextPosition = position + 1;
                    if (nextPosition < pageViews.size()) {
                        final MagazineImageView magazineImageView = pageViews.get(nextPosition).findViewById(
                                R.id.magazine_image_view);
                        magazineImageView.bindDetail(
                                magazine.detailList.get(nextPosition), nextPosition);
                    }


                    int lastPosition = position - 1;
                    if (lastPosition >= 0) {
                        final MagazineImageView magazineImageView = pageViews.get(lastPosition).findViewById(
                                R.id.magazine_image_view);
                        magazineImageView.bindDetail(
                                magazine.detailList.get(lastPosition), lastPosition);
                    }
                }
                // currentPage was updated above, so the hint check uses the new page, though it
                // still runs only if no hint has played yet.
                showPointGroupDelayed(currentPage);

                // 更新畫面顯示頁數

                if (gridToolbar != null) {
                    if (magazine != null) {
                        // Progress is 1-based: selecting index 0 of 12 pages shows 1 of 12.
                        gridToolbar.setProgress(position + 1, magazine.detailList.size());
                    }

                }


                // The bounds check keeps a stray index from failing if pageLoaded is shorter than
                // the pager.
                if (position < pageLoaded.size()) {
                    if (!pageLoaded.get(position)) {
                        pageLoaded.set(position, true);
                    }
                }

                if (magazine != null) {
                    if (position < magazine.detailList.size()) {
                        // Each selection counts a view of that page's countId, turned into a
                        // string by concatenation. Page 0 at startup is counted in setMagazine
                        // instead.
                        new CountTracker().track(magazine.detailList.get(position).countId + "");
                    }
                }
            }

            // Called when the scroll state changes:
            // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.contentLayout.addView(viewPager);
    }

    /**
     * 顯示商品購買彈跳視窗
     * 更新商品資訊
     *
     * @param item    商品欄位
     * @param label   商品所標籤
     * @param dialog  商品購買彈跳視窗實體
     */
    private void bindProductView(final ProductItem item, final RecommendationLabel label,
                                 final ShoppingCartDialog dialog) {
        // The dialog is shown first and then filled with the product and the tag's sn, which the
        // dialog later reports through getSelectedSn.
        dialog.showAtBottom(getContext());
        dialog.setProduct(item,label.product.sn);
        // 設定訪問次數
        dialog.setSourceType(label.countIdByProduct);
        // 點選彈跳詳細畫面
        dialog.setDetailImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opening the full product page needs both a throttled click and a network
                    // connection; otherwise only a toast appears. Any exception is swallowed.
                    if (ClickThrottle.allowSlowClick()) {
                        if (NetworkChecker
                                .isConnected(getContext())) {
                            new Navigator().openProductByTitle(getContext(),
                                    item, label.product.sn);
                        } else {
                            ToastHelper
                                    .show(AppUtils
                                            .getString(R.string.check_your_internet_please));
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        // 點選加入購物車或到貨通知
        dialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (NetworkChecker
                            .isConnected(getContext())) {
                        if (ClickThrottle.allowSlowClick()) {
                            // The dialog's size status picks the action: 0 opens the
                            // arrival-notice flow, 1 shows a sold-out toast, 2 loads the product
                            // image, and any other value does nothing.
                            switch (dialog.getSizeStatus()) {
                                case 0:
                                    showArrivalNotifyDialog(item, dialog);
                                    break;
                                case 1:
                                    // 賣完按鈕
                                    ToastHelper.show(AppUtils
                                            .getString(R.string.sold_out));
                                    break;
                                case 2:
                                    // 點選尺寸顏色視窗
                                    loadProductImage(item, dialog); // 加入購物車
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        ToastHelper.show(AppUtils
                                .getString(R.string.check_your_internet_please));
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * 商品購物車點選動畫效果 點選片從底部跳至購物車
     * 購物車點選效果成長動畫
     */
    final void playAddToCartAnimation(final ShoppingCartDialog dialog) {
        // Runs 200ms after the call and is package-visible, so code in this package can start the
        // fly-to-cart effect with the dialog whose height sets the end point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sharing constructor (true) makes the fade, scale and move in the set use
                    // one interpolator. The set starts only after the short hop below ends.
                    final AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // 購物車成長動畫
                            playCartBounce();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (loadingImage != null) {
                                loadingImage
                                        .setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // The fade lasts 750ms, longer than the 500ms scale and move, so the image
                    // stays partly visible after it reaches the cart.
                    final AlphaAnimation fadeAnimation = new AlphaAnimation(
                            1.0f, 0.0f);
                    fadeAnimation.setDuration(750);
                    animationSet.addAnimation(fadeAnimation);
                    // Shrinks the image to 10% about its own centre.
                    final ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    animationSet.addAnimation(scaleAnimation);
                    // The move starts where the hop ended, at (10% width, -15% width), and ends at
                    // (42% width, dialog height - 30% width). For a 1080px width that is from
                    // (108, -162) to (454, height - 324), since 453.6 rounds up to 454.
                    final TranslateAnimation translateAnimation = new TranslateAnimation(
                            AppUtils
                                    .ceilToInt((((double) DisplayConfig.contentWidths.width)) / 100 * 10.0),
                            AppUtils
                                    .ceilToInt(((double) DisplayConfig.contentWidths.width)
                                            / 100 * 42.0),
                            -AppUtils
                                    .ceilToInt((double) (((double) DisplayConfig.contentWidths.width)) / 100 * 15.0),
                            dialog.getHeight()
                                    - AppUtils
                                    .ceilToInt(((double) DisplayConfig.contentWidths.width)
                                            / 100 * 30.0));
                    translateAnimation.setDuration(500);
                    animationSet.addAnimation(translateAnimation);
                    // The 200ms hop lifts the image up and right by 10% and 15% of the width. With
                    // fillAfter it holds there until the main set starts from the same offset.
                    final TranslateAnimation translateAnimation_run = new TranslateAnimation(
                            0,
                            AppUtils
                                    .ceilToInt(((double) DisplayConfig.contentWidths.width)
                                            / 100 * 10.0),
                            0,
                            -AppUtils
                                    .ceilToInt(((double) DisplayConfig.contentWidths.width)
                                            / 100 * 15.0));
                    translateAnimation_run.setDuration(200);
                    translateAnimation_run.setRepeatCount(0);
                    translateAnimation_run.setFillAfter(true);
                    translateAnimation_run
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(
                                        Animation animation) {
                                }

                                // Chains the two stages: when the hop ends, the image starts the
                                // main set.
                                @Override
                                public void onAnimationEnd(
                                        Animation animation) {
                                    // 往右上角跳至購物車
                                    if (loadingImage != null) {
                                        loadingImage
                                                .startAnimation(animationSet);
                                    }

                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation) {
                                }
                            });
                    // The image must be visible before the hop starts; the main set's end listener
                    // sets it back to GONE.
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingImage.startAnimation(translateAnimation_run);
                } catch (Exception e) {

                }
            }
        }, 200);
    }

    //  購物車按鈕動畫
    private void playCartBounce() {
        // Starts from the main set's start listener and waits 500ms, so the cart grows while the
        // image is still flying toward it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The second stage shrinks the cart from 120% back to normal with an
                    // overshoot, so it bounces.
                    final ScaleAnimation scaleUpAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleUpAnimation.setInterpolator(new OvershootInterpolator());
                    scaleUpAnimation.setDuration(300);
                    scaleUpAnimation.setRepeatCount(0);

                    // The first stage grows the cart to 120%. fillAfter holds that size until the
                    // shrink starts from its end listener.
                    final ScaleAnimation scaleDownAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (cartButton != null) {
                                cartButton.startAnimation(scaleUpAnimation);
                                // The badge is refreshed from CartUtils at the peak of the bounce,
                                // not when the animation starts.
                                setShoppingCartCount(CartUtils.getCartCount());
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    scaleDownAnimation.setInterpolator(new OvershootInterpolator());
                    scaleDownAnimation.setDuration(300);
                    scaleDownAnimation.setRepeatCount(0);
                    scaleDownAnimation.setFillAfter(true);
                    cartButton.startAnimation(scaleDownAnimation);
                } catch (Exception e) {

                }
            }
        }, 500);


    }

    //  淡出view
    private void fadeOut(final View view) {
        // Fades a view out over 200ms and sets it to GONE only when the animation ends. Without
        // fillAfter the view would return to full opacity if it were not hidden.
        final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        fadeAnimation.setDuration(200);
        view.startAnimation(fadeAnimation);
    }


    //  fade in view
    private void fadeIn(final View view, int startOffset) {
        // The view is made visible first so the animation can draw it from alpha 0. A positive
        // startOffset delays the fade, and zero or a negative value starts it at once.
        view.setVisibility(View.VISIBLE);
        final AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        if (startOffset > 0) {
            fadeAnimation.setStartOffset(startOffset);
        }
        fadeAnimation.setDuration(200);
        view.startAnimation(fadeAnimation);
    }

    //  設定前景view 背景view
    private void initViews() {
        // 設定view的顏色背景
        setWhiteBackground();

        //  顯示頁數、頁面選擇view
        addGridToolbar();

        //  顯示圖片區域 背景顯示標籤資訊
        addContentLayout();

        //  圖片區域新增圖片播放至換頁畫面
        addViewPager();

        //  顯示返回按鈕view
        addBackLayout();

        //  顯示返回按鈕
        addBackButton();

        //  顯示標籤資訊
        addLabelView();

        //  新增購物車view
        addCartButton();

        //  視窗讀取畫面
        addLoadingImage();

        // 產生頁面選擇dialog
        initSizeDialog();
    }

    // 切換商品標籤顯示
    public void toggleLabels(final int position) {
        // Toggles the current page's tags when a tag is tapped. Like the hint check, this requires
        // a magazine with details, a valid position and at least one label on the current page.
        if (magazine != null) {
            if (magazine.detailList != null) {
                if (this.magazine.detailList.size() > 0 && magazine.detailList.size() > position) {
                    if (this.magazine.detailList.get(this.currentPage).recommendationLabels.size() > 0) {
                        // Marks the hint as used so a pending delayed hint will not start after
                        // the user has acted.
                        labelsShown = true;
                        final MagazineImageView magazineImageView = pageViews.get(
                                position).findViewById(
                                R.id.magazine_image_view);
                        // Stops the hint and hides the point group before changing state, so the
                        // hint and the label fade never run together.
                        recommendationView.cancelAnimation();
                        magazineImageView.getPointGroupRelativeLayout().clearAnimation();
                        magazineImageView.getPointGroupRelativeLayout().setVisibility(View.GONE);
                        // Without the signal flag, or with the signal flag but no cancel flag, a
                        // tap toggles the bar and fades the labels to match.
                        if (!recommendationView.getSignal()) {
                            if (!recommendationView.getIsExpand()) {
                                recommendationView.expand();
                                fadeIn(magazineImageView.getLabelGroupRelativeLayout(), 0);
                            } else {
                                recommendationView.collapse();
                                fadeOut(magazineImageView.getLabelGroupRelativeLayout());
                            }
                        } else {
                            if (!recommendationView.getCancel()) {
                                if (!recommendationView.getIsExpand()) {
                                    recommendationView.expand();
                                    fadeIn(magazineImageView.getLabelGroupRelativeLayout(), 0);
                                } else {
                                    recommendationView.collapse();
                                    fadeOut(magazineImageView.getLabelGroupRelativeLayout());
                                }
                            } else {
                                // With both the signal and cancel flags set, the bar is left as it
                                // is and only the labels are matched to its current expand state.
                                if (recommendationView.getIsExpand()) {
                                    fadeIn(magazineImageView.getLabelGroupRelativeLayout(), 0);
                                } else {
                                    fadeOut(magazineImageView.getLabelGroupRelativeLayout());
                                }
                            }
                            // Runs after either inner branch whenever the signal flag is set.
                            recommendationView.clearAnimator();
                        }
                    }
                }

            }
        }


    }

    //  顯示商品詳細資料
    public void showProductDialog(final RecommendationLabel label,
                                  final ShoppingCartDialog dialog) {
        // Nothing happens while the dialog is already showing, so a second tap does not reload or
        // rebind it.
        if (dialog != null) {
            if (!dialog.isShowing()) {

                // A dialog with no sn or a different sn is rebuilt for this tag. If the dialog
                // already has this tag's sn, it is only shown again and keeps the user's colour
                // and size choices.
                if (dialog.getSelectedSn().isEmpty() || !dialog.getSelectedSn().equals(label.product.sn)) {

                    ProductItem product = null;

                    // 讀取商品 如果已經在集合中則直接拿取 避免重複讀取
                    for (int i = 0; i < loadedProducts.size(); i++) {
                        // Loaded products are matched by the first five characters of the tag's sn
                        // against styleNo. For example, sn ABCDE123 matches a product with styleNo
                        // ABCDE.
                        String styleNo = label.product.sn.substring(0, 5);
                        if (loadedProducts.get(i).styleNo.equals(styleNo)) {
                            product = loadedProducts.get(i);
                            break;
                        }
                    }

                    // A cache hit binds at once; a miss loads the product by sn, caches it, adds
                    // it to loadedProducts and binds the dialog.
                    if (product != null) {
                        bindProductView(product, label, dialog);

                    } else {
                        new ItemDetailLoader().loadBySn(label.product.sn, new ProductCallback<ProductItem>() {
                            @Override
                            public void onReceived(ProductItem result) {
                                PreferenceStore.Companion.saveProduct(label.product.sn, result);
                            }

                            @Override
                            public void onSuccess(ProductItem item) {
                                try {
                                    if (item != null) {
                                        if (item.details != null) {
                                            if (item.details.size() > 0) {
                                                // A successful load with at least one detail is kept
                                                // for later taps and bound. Every other success case
                                                // falls through to the discontinued toast, and
                                                // errors are ignored.
                                                loadedProducts.add(item);
                                                bindProductView(item, label, dialog);
                                                return;
                                            }
                                        }
                                    }
                                    // 已停賣
                                    ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                                } catch (Exception e) {

                                }

                            }

                            @Override
                            public void onError(String errorMessage) {

                            }
                        });
                    }

                } else {
                    // 顯示彈跳視窗
                    dialog.showAtBottom(getContext());
                }

            }
        }
    }

    //  釋放資源函數
    public void release() {

        try {
            // Each page is recycled in its own try, so one page failing does not stop the others.
            for (int i = 0; i < pageViews.size(); i++) {
                try {
                    final MagazineImageView magazineImageView = pageViews.get(
                            i).findViewById(
                            R.id.magazine_image_view);
                    magazineImageView.recycle();
                } catch (Exception e) {

                }
            }
            if (viewPager != null) {
                // Detaching the adapter before removing views keeps the pager from calling
                // instantiateItem or destroyItem on the lists that are cleared next.
                viewPager.setAdapter(null);
                viewPager.removeAllViews();
                viewPager = null;
            }

            pagerAdapter = null;
            pageViews.clear();

            if (loadingImage != null) {
                loadingImage.release();
                loadingImage = null;
            }
            // Calls refresh on the page dialog before dropping the reference. After release, the
            // pager, adapter, overlay and dialog are null and are not rebuilt in this class.
            if (sizeDialog != null) {
                sizeDialog.refresh();
                sizeDialog = null;
            }
            removeAllViews();
        } catch (Exception e) {

        }

    }

    //  設定雜誌設定 並讀取預設頁數
    public void setMagazine(final MagazineModel magazine, final int position) {
        // A null magazine is ignored. Everything else runs in one try, so a failure partway leaves
        // the setup partly done and raises no error.
        if (magazine != null) {
            try {
                this.magazine = magazine;
                this.gridToolbar.setProgress(1, magazine.detailList.size());
                sizeDialog.setMagazine(this.magazine);
                // Inflates one page per detail with no parent; the adapter attaches each page to
                // the pager when it is needed. pageLoaded gets a false flag for each page at the
                // same index.
                for (int i = 0; i < magazine.detailList.size(); i++) {
                    final View pageView = LayoutInflater.from(
                            getContext()).inflate(
                            R.layout.layout_magazine_view_pager_design, null);

                    pageViews.add(pageView);
                    pageLoaded.add(false);
                }
                // The adapter shares pageViews, so its page count is the number of details.
                pagerAdapter = new MagazinePagerAdapter(pageViews);
                viewPager.setAdapter(pagerAdapter);
                // The requested position is 1-based. For 5 pages, position 3 gives index 2, while
                // 0 or anything above 5 gives index 0.
                int position_ = 0;
                if (position <= pageViews.size()) {
                    if (position > 0) {
                        position_ = position - 1;
                    }
                }
                // Jumping without animation to an index other than 0 runs onPageSelected, which
                // loads products, tracks the view and updates the progress.
                viewPager.setCurrentItem(position_, false);
                if (pageLoaded.size() > 0) {
                    // Moving to index 0 on a freshly set adapter is no change, so onPageSelected
                    // does not run. Landing on index 0 therefore marks and counts page 0 here
                    // instead.
                    if (position_ == 0) {
                        pageLoaded.set(0, true);
                        new CountTracker().track(magazine.detailList.get(0).countId + "");
                    }
                }
                // currentPage is still 0 here, so this hint check uses page 0 whatever the start
                // page is.
                showPointGroupDelayed(currentPage);
            } catch (Exception e) {

            }


        }
    }

    //  用來鎖頁面和各種點選事件
    public void setLockClick(boolean lockClick) {
        // Applies to the back, cart and grid taps; the product dialog's buttons do not check it.
        this.lockClick = lockClick;
    }


    //  設定購物車數量
    public void setShoppingCartCount(int count) {
        // Ignored if the cart button does not exist, for example after release.
        if (cartButton != null) {
            cartButton.setValue(count);
        }

    }

    public void hideLabelView() {
        if (recommendationView != null) {
            // Does nothing unless the bar is expanded, which makes the per-frame call from
            // onPageScrolled cheap.
            if (recommendationView.getIsExpand()) {
                recommendationView.cancelAnimation();
                // Collapses without animation and hides the label group on every page, not just
                // the current one, so no page shows stale tags after a swipe.
                recommendationView.collapseImmediately();
                for (int i = 0; i < pageViews.size(); i++) {
                    try {
                        final MagazineImageView magazineImageView = pageViews.get(
                                i).findViewById(
                                R.id.magazine_image_view);
                        magazineImageView.getLabelGroupRelativeLayout().setVisibility(
                                View.GONE);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * An inner class, so instantiateItem reads the outer magazine to bind each page. Pages are the
     * prebuilt views themselves, added and removed as the pager needs them.
     */
    public class MagazinePagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public MagazinePagerAdapter(ArrayList<View> views_) {
            this.views = views_;
        }

        // This method return the Number of pages available in the ViewPager
        @Override
        public int getCount() {
            // One page per inflated view, which setMagazine makes equal to the detail count.
            return this.views.size();
        }

        // This method will be invoked when a page is requested to create
        @Override
        public Object instantiateItem(
                ViewGroup container, final int position) {
            // A page is bound again each time the pager creates it, so a page that was recycled in
            // destroyItem reloads its detail.
            final MagazineImageView magazineImageView = views.get(position).findViewById(R.id.magazine_image_view);
            magazineImageView.bindDetail(magazine.detailList.get(position), position);
            // The stored view is returned as the key, which is why isViewFromObject compares by
            // identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        // Returns true if a particular object (page) is from a particular page
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // This method will be invoked when a page is requested to destroy
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The view object is not reused for removal; the view at that position in the list is
            // used instead, and its image is recycled before it is detached.
            final MagazineImageView magazineImageView = views.get(position).findViewById(R.id.magazine_image_view);
            if (magazineImageView != null) {
                magazineImageView.recycle();
            }
            container.removeView(views.get(position));

        }

    }
}
