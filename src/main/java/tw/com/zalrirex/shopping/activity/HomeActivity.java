package tw.com.zalrirex.shopping.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.io.IOException;

import api.error.ApiErrorHandler;

import app.api.MemberInfoService;
import app.base2.BaseActivity;
import app.dialog.PictureDialog;
import app.event.AllProductEvent;
import app.event.CategoriesEvent;
import app.event.CheckOutCartEvent;
import app.event.HomeEvent;
import app.event.ObjectEvent;
import app.event.PageEvent;
import app.event.PingEvent;
import app.event.PlainEvent;
import app.event.ResultEvent;
import app.event.SelectionEvent;
import app.event.ToggleCountEvent;
import app.loader.CategoriesLoader;
import app.loader.ProductItemLoader;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.network.ApiClientProvider;
import app.util2.AppUtils;
import app.util2.PhotoPicker;
import app.util2.Preferences;

import callback.ApiCallback;
import callback.FinishCallback;

import cart.CartApi;

import config.DisplayConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Home;
import tw.com.zalrirex.shopping.api.model.MemberInfo;
import tw.com.zalrirex.shopping.contain_view.custom_layout.CategoryContainerView;
import tw.com.zalrirex.shopping.contain_view.custom_layout.HomeGroundLayout;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberCenterView;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ShoppingCartLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

/**
 * The main screen: a bottom tab bar over one content area that shows the home pager, the category
 * browser, the shopping cart or the member centre. The focus tab opens the magazine list. Which tab
 * shows follows DisplayConfig.currentPage, so a page that sets it before opening this screen (a
 * member link, the product page's home button) picks the tab.
 */
public class HomeActivity extends BaseActivity implements FinishCallback {

    /**
     * Mini-home categories in pager order: page 1 is WOMEN and page 5 is SPORTS, as in
     * HomeGroundLayout.
     */
    private static final String[] MINI_HOME_CATEGORIES = new String[] {"WOMEN", "MEN", "KIDS", "BABY", "SPORTS"};

    private FrameLayout contentLayout;
    private HomeGroundLayout homeGroundLayout;
    private CategoryContainerView categoryContainerView;
    private ShoppingCartLayout shoppingCartLayout;
    private MemberCenterView memberCenterView;
    private PhotoPicker photoPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        contentLayout = findViewById(R.id.home_content_frame_layout);

        getTabBar().setHomeOnClickListener(new TabClickListener(PageType.HOME));
        getTabBar().setCategoryOnClickListener(new TabClickListener(PageType.CATEGORY));
        getTabBar().setFocusOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    new Navigator().openMagazineList(HomeActivity.this);
                }
            }
        });
        getTabBar().setShoppingCartOnClickListener(new TabClickListener(PageType.SHOPPING_CART));
        getTabBar().setMemberOnClickListener(new TabClickListener(PageType.MEMBER_CENTER));

        // The home pager is built at once: links and the back button of the other tabs return to
        // it.
        homeGroundLayout = new HomeGroundLayout(this, null);
        homeGroundLayout.setMainTabLayout(getTabBar());
        homeGroundLayout.setupPages();
        if (homeGroundLayout.getHomeLayout() != null) {
            homeGroundLayout.getHomeLayout().loadHomeData(false);
        }

        if (DisplayConfig.currentPage != PageType.CATEGORY.getValue()
                && DisplayConfig.currentPage != PageType.SHOPPING_CART.getValue()
                && DisplayConfig.currentPage != PageType.MEMBER_CENTER.getValue()) {
            DisplayConfig.currentPage = PageType.HOME.getValue();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A category link (women, men, ...) opens that category's mini home on the home tab.
        boolean miniHomeLink = intentModel != null && intentModel.flagW;
        if (miniHomeLink) {
            intentModel.flagW = false;
            DisplayConfig.currentPage = PageType.HOME.getValue();
        }

        if (DisplayConfig.currentPage == PageType.CATEGORY.getValue()) {
            showTab(PageType.CATEGORY);
        } else if (DisplayConfig.currentPage == PageType.SHOPPING_CART.getValue()) {
            showTab(PageType.SHOPPING_CART);
        } else if (DisplayConfig.currentPage == PageType.MEMBER_CENTER.getValue()) {
            showTab(PageType.MEMBER_CENTER);
        } else {
            showTab(PageType.HOME);
        }

        if (miniHomeLink) {
            showMiniHome(intentModel.textD);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (homeGroundLayout != null) {
            homeGroundLayout.release();
            homeGroundLayout = null;
        }
        if (categoryContainerView != null) {
            categoryContainerView.release();
            categoryContainerView = null;
        }
        if (shoppingCartLayout != null) {
            shoppingCartLayout.release();
            shoppingCartLayout = null;
        }
        if (memberCenterView != null) {
            memberCenterView.release();
            memberCenterView = null;
        }
        super.onDestroy();
    }

    /**
     * The cart and member tabs need a signed-in member; without one the login page opens and the
     * current tab stays until the login brings the asked tab.
     */
    private class TabClickListener implements View.OnClickListener {
        private final PageType pageType;

        TabClickListener(PageType pageType) {
            this.pageType = pageType;
        }

        @Override
        public void onClick(View v) {
            if (!ClickThrottle.allowFastClick()) {
                return;
            }
            if ((pageType == PageType.SHOPPING_CART || pageType == PageType.MEMBER_CENTER) && !AppUtils.isLoggedIn()) {
                // "4" and "5" tell the login page which tab asked, so that tab shows after the login.
                new Navigator().openPageWithText(HomeActivity.this, PageType.LOGIN, pageType == PageType.SHOPPING_CART ? "4" : "5");
                return;
            }
            DisplayConfig.currentPage = pageType.getValue();
            showTab(pageType);
        }
    }

    /**
     * Shows one tab's view in the content area and hides the others. Each view is built the first
     * time its tab shows. The cart and member tabs load fresh data each time; without a signed-in
     * member they fall back to the home tab.
     */
    private void showTab(PageType pageType) {
        if ((pageType == PageType.SHOPPING_CART || pageType == PageType.MEMBER_CENTER) && !AppUtils.isLoggedIn()) {
            pageType = PageType.HOME;
            DisplayConfig.currentPage = pageType.getValue();
        }

        switch (pageType) {
            case CATEGORY:
                if (categoryContainerView == null) {
                    categoryContainerView = new CategoryContainerView(this);
                    addContent(categoryContainerView);
                    new CategoriesLoader().load(false);
                }
                showToolbarTitle(R.string.category);
                showContent(categoryContainerView);
                break;
            case SHOPPING_CART:
                if (shoppingCartLayout == null) {
                    shoppingCartLayout = new ShoppingCartLayout(this);
                    addContent(shoppingCartLayout);
                }
                showToolbarTitle(R.string.member_shopping_cart);
                showContent(shoppingCartLayout);
                shoppingCartLayout.resetView();
                new CartApi().loadCart(true);
                break;
            case MEMBER_CENTER:
                if (memberCenterView == null) {
                    memberCenterView = new MemberCenterView(this);
                    memberCenterView.setMemberImageViewOnClickListener(new AvatarClickListener());
                    addContent(memberCenterView);
                }
                showToolbarTitle(R.string.member);
                showContent(memberCenterView);
                loadMemberInfo();
                break;
            default:
                if (homeGroundLayout.getParent() == null) {
                    addContent(homeGroundLayout);
                }
                // The home pager has its own tool bar.
                toolbar.setVisibility(View.GONE);
                showContent(homeGroundLayout);
                break;
        }

        updateTabBarSelection();
    }

    private void addContent(View view) {
        contentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void showContent(View view) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
    }

    private void showToolbarTitle(int titleRes) {
        toolbar.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(titleRes));
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the home pager to a category's mini home. A name that is no mini-home category leaves
     * the pager where it is.
     */
    private void showMiniHome(String category) {
        if (category == null || homeGroundLayout == null) {
            return;
        }
        for (int i = 0; i < MINI_HOME_CATEGORIES.length; i++) {
            if (MINI_HOME_CATEGORIES[i].equalsIgnoreCase(category)) {
                homeGroundLayout.setHomeViewPagerPosition(homeGroundLayout.getMiniHomeStartIndex() + i);
                return;
            }
        }
    }

    /**
     * GET v1/users; the member centre shows the answer and its arrived notices.
     */
    private void loadMemberInfo() {
        MemberInfoService service = new ApiClientProvider(this).authClient().create(MemberInfoService.class);
        new ApiErrorHandler() {
        }.bindCallbacks(service.getMemberInfo(), new ApiCallback<MemberInfo>() {
            @Override
            public void onSuccess(MemberInfo data) {
                if (memberCenterView != null && data != null) {
                    // Notices whose size is back become unread, until the favourites page is seen.
                    Preferences.updateArrivalNotifications(data.itemArrivedList);
                    memberCenterView.setData(data);
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * The member card's picture: a new one from the camera or the gallery, cropped square and kept
     * on the phone (AppUtils.getProfileImagePath).
     */
    private class AvatarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!ClickThrottle.allowSlowClick()) {
                return;
            }
            photoPicker = new PhotoPicker(HomeActivity.this);
            final PictureDialog dialog = new PictureDialog(HomeActivity.this, R.style.FullHeightDialog);
            dialog.setCameraClickListener(view -> {
                dialog.dismiss();
                photoPicker.openCamera();
            });
            dialog.setFileClickListener(view -> {
                dialog.dismiss();
                photoPicker.openGallery();
            });
            dialog.showWithAnimation(HomeActivity.this);
        }
    }

    /**
     * The camera's picture, or a copy of the gallery's in the same file, goes to the crop; the
     * cropped picture becomes the member card's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoPicker == null || resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == photoPicker.getCameraRequestCode()) {
            photoPicker.startCrop(photoPicker.getPhotoFile());
        } else if (requestCode == photoPicker.getPickRequestCode() && data != null && data.getData() != null) {
            Bitmap picked = photoPicker.decodeBitmap(this, data.getData(), null);
            photoPicker.refreshPhotoFile();
            try (FileOutputStream out = new FileOutputStream(photoPicker.getPhotoFile())) {
                picked.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException | RuntimeException e) {
                return;
            }
            photoPicker.startCrop(photoPicker.getPhotoFile());
        } else if (requestCode == photoPicker.getCropRequestCode() && memberCenterView != null) {
            photoPicker.saveCompressedCopy(this);
            memberCenterView.refreshHeader();
            memberCenterView.setMemberTitleIcon(AppUtils.getProfileImageUri(this));
        }
    }

    /** Once the camera or the photos are allowed, the picker goes on where it asked. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (photoPicker == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == photoPicker.getCameraPermissionRequest()) {
            photoPicker.openCamera();
        } else if (requestCode == photoPicker.getStoragePermissionRequest()) {
            photoPicker.openGallery();
        }
    }

    /**
     * The empty cart's button leads back to the home tab.
     */
    @Override
    public void onNavigateBack() {
        DisplayConfig.currentPage = PageType.HOME.getValue();
        showTab(PageType.HOME);
    }

    /**
     * After the screens above have been closed, the home tab shows.
     */
    @Override
    public void onFinished() {
        onNavigateBack();
    }

    /* EventBus
     * ---------------------------------------- */

    /**
     * The home feed, posted sticky by HomeLayout.loadHomeData. A feed that announces maintenance
     * opens the maintenance notice instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHomeEvent(HomeEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (homeGroundLayout == null) {
            return;
        }

        Home home = event.data;
        if (home == null) {
            homeGroundLayout.getHomeDataFail();
            return;
        }

        if (home.systemMaintenance != null && home.hasSystemMaintenance()) {
            new Navigator().openSystemMaintenance(this, home.systemMaintenancePath);
            return;
        }

        if (home.builtin != null) {
            Preferences.setAspectRatio(home.builtin.aspectRatio);
            Preferences.setShareTypes(home.builtin.canShareType);
        }

        homeGroundLayout.setHomeData(home);
    }

    /**
     * A mini-home page came into view: its category's products are read, from the cache first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMiniHomeSelected(SelectionEvent event) {
        int slot = event.data - homeGroundLayout.getMiniHomeStartIndex();
        if (slot >= 0 && slot < MINI_HOME_CATEGORIES.length) {
            new ProductItemLoader().loadItemOrRetry(false, MINI_HOME_CATEGORIES[slot], true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMiniHomeProducts(AllProductEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (homeGroundLayout != null && event.data != null) {
            homeGroundLayout.setMiniHomeData(event.data);
            homeGroundLayout.updateMiniHomeItem(event.data);
        }
    }

    /**
     * A sort tab of a mini home was tapped: every mini home sorts the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMiniHomeSort(ToggleCountEvent event) {
        if (homeGroundLayout != null) {
            homeGroundLayout.setMiniHomeFilter(event.data, event.enabled, event.expanded);
        }
    }

    /**
     * The home page of the pager came back into view: its banners run again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomePageSelected(ResultEvent event) {
        if (homeGroundLayout != null && homeGroundLayout.getHomeLayout() != null) {
            homeGroundLayout.getHomeLayout().resumeBanners();
        }
    }

    /**
     * Unread message count, shown on the home tool bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUnreadCount(PageEvent event) {
        if (homeGroundLayout != null && event.data != null) {
            homeGroundLayout.setNewsNotificationCount(event.data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoriesEvent(CategoriesEvent event) {
        if (categoryContainerView != null && event.data != null) {
            categoryContainerView.setData(event.data);
        }
    }

    /**
     * The cart changed (ShoppingCartLayout posts this from this screen): the tab badge follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartChangeEvent(ObjectEvent event) {
        refreshTabBarCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckOutShoppingCartEventMessage(CheckOutCartEvent event) {
        if (shoppingCartLayout != null) {
            shoppingCartLayout.showCartEvent(this, event, DisplayConfig.currentPage == PageType.SHOPPING_CART.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartNoProductEventMessage(PingEvent event) {
        try {
            if (shoppingCartLayout != null) {
                shoppingCartLayout.showNoProduct();
            }
        } catch (Exception ex) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartPullEvent(PlainEvent event) {
        if (shoppingCartLayout != null && AppUtils.isLoggedIn()) {
            new CartApi().loadCart(true);
        }
    }
}
