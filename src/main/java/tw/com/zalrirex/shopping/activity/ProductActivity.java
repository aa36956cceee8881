/*
 * Shows one product's detail page. onCreate rejects item numbers shorter than 5 characters. It may
 * show a placeholder product built from the intent's product title, then asks ItemDetailLoader for
 * the details. The full product arrives as a sticky ProductItemEvent, which is handled only when
 * its code equals productSn and the layout holds the placeholder or nothing. Handling stores the
 * pre-sale flag, reports analytics, moves the item to the front of the recently viewed list in
 * Preferences and shows it. The back key and the back touch both go through exitWithCategory,
 * which can hand a changed itemCategory back to the caller.
 */
package tw.com.zalrirex.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import java.util.ArrayList;
import java.util.Date;

import app.event.ObjectEvent;
import app.event.ProductItemEvent;
import app.event.RecommendationCallbackEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CategoryModel;
import tw.com.zalrirex.shopping.api.model.MiniProduct;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ProductStyleImageInfo;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ProductScrollLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.event_interface.IProductTitle;

import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.Preferences;
import app.util2.ToastHelper;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import app.loader.ItemDetailLoader;
import callback.ApiCallback;
import org.greenrobot.eventbus.EventBus;
import config.DisplayConfig;

public class ProductActivity extends BaseActivity {

    /**
     * Set only when the intent reports a complete category; exitWithCategory compares the
     * launching itemCategory against it.
     */
    private CategoryModel category;

    private ProductScrollLayout scrollLayout;

    /**
     * The full item number from textD, at least 5 characters long; onMessageEvent ignores events
     * whose code differs.
     */
    private String productSn;

    /**
     * Applied to productItem.isEdit only when the full product is shown, not to the placeholder.
     */
    private boolean editMode = false;

    /* 產品點擊後的報表
     * ---------------------------------------- */
    private void reportProductView(ProductItemEvent event) {
        try {
            // Label precedence: a non-empty event.label first, else the simple class name of the
            // previous activity, else null, in which case nothing is logged.
            String label = null;
            if (event.label != null && !event.label.isEmpty()) {
                label = event.label;
            } else {
                Activity prevActivity = ZalrirexApplication.getPreviousActivity();
                Class<?> prevClass = (prevActivity == null) ? null : prevActivity.getClass();
                if (prevClass != null) {
                    label = prevClass.getSimpleName();
                }
            }
            // Both trackers fire only when the label, the event code and the product name are all
            // non-empty.
            if (label != null && !label.isEmpty() && event.code != null && !event.code.isEmpty() && event.data.getName() != null && !event.data.getName().isEmpty()) {
                AnalyticsEvents.logProductClick(this, event.code, label);
                AnalyticsTracker.logClick(this, event.code, event.data.getName(), label);
            }
        } catch (Exception e) {
        }
    }

    /* 將上一頁的 category 資料部分異動
     * ---------------------------------------- */
    private void exitWithCategory() {
        // Sets result code 1 with the launching itemCategory only when a category exists and the
        // two differ. Example: intent "A", category "B" gives result 1 with "A". Equal values or
        // no category set no result before the screen finishes.
        String itemCategory = this.getIntent().getStringExtra("itemCategory");
        if (this.category != null) {
            if (itemCategory != null && !itemCategory.equals(this.category.itemCategory)) {
                this.setResult(1, new Intent().putExtra("itemCategory", itemCategory));
            }
        }
        ZalrirexApplication.finishActivity(this);
    }

    /* override
     * ---------------------------------------- */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            super.callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // The toolbar and tab bar are hidden; the scroll layout supplies its own back and home
        // controls, wired below.
        super.toolbar.setVisibility(View.GONE);
        getTabBar().getRootView().setVisibility(View.GONE);
        this.scrollLayout = findViewById(R.id.product_layout);
        // The layout shares callbackManager, so results forwarded in onActivityResult reach the
        // layout's handlers.
        this.scrollLayout.setCallbackManager(super.callbackManager);
        this.scrollLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // 是否為編輯模式
        if (super.intentModel != null && super.intentModel.flagR) {
            // Set only when flagR is true, so editMode otherwise keeps its false default.
            this.editMode = super.intentModel.flagR;
        }

        this.scrollLayout.setBackOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Only ACTION_DOWN exits, and every touch is consumed by returning true; if
                    // exiting throws, the screen still finishes in the catch.
                    if (ClickThrottle.allowSlowClick() && event.getAction() == MotionEvent.ACTION_DOWN) {
                        exitWithCategory();
                    }
                } catch (Exception e) {
                    ZalrirexApplication.finishActivity(ProductActivity.this);
                }
                return true;
            }
        });

        this.scrollLayout.setHomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止狂點
                if (ClickThrottle.allowFastClick()) {
                    // 直接回首頁
                    PageType pageType = PageType.HOME;
                    // currentPage is set to HOME before this screen finishes and the home page is
                    // opened.
                    DisplayConfig.currentPage = pageType.getValue();
                    ZalrirexApplication.finishActivity(ProductActivity.this);

                    new Navigator().openPage(ProductActivity.this, pageType);
                }
            }
        });

        // Item numbers shorter than 5 characters are rejected, because the first 5 characters
        // become the history key. After finishing, onCreate returns so the steps below do not
        // run.
        if (super.intentModel == null || super.intentModel.textD == null || super.intentModel.textD.length() < 5) {
            // The toast is shown before finishing so the user sees why the page closed.
            ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
            ZalrirexApplication.finishActivity(this);
            return;
        }

        // 顯示商品 sn 產品
        if (super.intentModel != null && super.intentModel.textD != null && super.intentModel.textD.length() >= 5) {
            // After the guard above, this condition always holds.
            productSn = super.intentModel.textD;
            this.scrollLayout.setCurrentProductSn(productSn);
        }

        // 商品分類資料
        if (super.intentModel.hasCompleteCategory()) {
            // The category is kept only when the intent reports it complete; otherwise
            // exitWithCategory never sets a result.
            this.category = super.intentModel.category;
        }

        // Builds a placeholder from the title's name, prices and one image path, marked isPreload
        // so the full product from onMessageEvent may replace it; it is skipped when the image is
        // empty.
        if (this.intentModel != null && this.intentModel.getProductTitle() != null && this.intentModel.getProductTitle().getImage() != null && !this.intentModel.getProductTitle().getImage().isEmpty()) {
            IProductTitle productTitle = this.intentModel.getProductTitle();
            ProductItem productItem = new ProductItem();
            productItem.name = productTitle.getName();
            productItem.price = productTitle.getPrice();
            productItem.originPrice = productTitle.getOriginPrice();
            ProductStyleImageInfo productStyleImageInfo = new ProductStyleImageInfo();
            productStyleImageInfo.path = productTitle.getImage();
            productItem.styleImageInfos.add(productStyleImageInfo);
            productItem.isPreload = true;
            this.scrollLayout.showProduct(this.intentModel.textD, productItem);
        }

        // 產品明細查詢
        // Only an empty details list is handled here: the page closes and shows the discontinued
        // message.
        new ItemDetailLoader().loadBySn(this.intentModel.textD, new ApiCallback<ProductItem>() {
            @Override
            public void onSuccess(ProductItem result) {
                // Failure does nothing, so the placeholder, if any, stays on screen.
                if (result.details.size() == 0) {
                    ZalrirexApplication.finishActivity(ProductActivity.this);
                    ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                }
            }

            @Override
            public void onFailure(String errorCode) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout is released before garbage collection is requested.
        this.scrollLayout.release();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; a throttled press is ignored without leaving the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 防止狂點
            if (ClickThrottle.allowSlowClick()) {
                exitWithCategory();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* handler
     * ---------------------------------------- */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProductItemEvent event) {
        if (!event.silent) {
            try {
                // 商品編號不同不做事
                if (!this.productSn.equals(event.code)) {
                    return;
                }

                if (this.scrollLayout != null && this.scrollLayout.getProductItem() != null) {
                    // 不是預設物件不做事
                    if (!this.scrollLayout.getProductItem().isPreload) {
                        return;
                    }
                }
                ProductItem productItem = event.data;
                // 是否可預購客製化的商品
                Preferences.setBoolean("PRF_PRE_SALE_CUSTOM", productItem.isPreSaleCsEnable);
                productItem.isEdit = false;

                // 產品報表
                reportProductView(event);

                // Null or empty details close the page with the discontinued message, the same
                // outcome as the check in onCreate.
                if (productItem.details != null && productItem.details.size() != 0) {
                    // 圖片即時瀏覽紀錄
                    if (productItem.images.size() > 0) {
                        // The history key is the first 5 characters of the code, which the length
                        // check in onCreate guarantees. Example: "12345AB" gives "12345", so
                        // variants sharing that prefix share one history entry.
                        String productSn = event.code.substring(0, 5);
                        ArrayList<MiniProduct> scansMiniProducts = Preferences.getMiniProducts();
                        int removeIndex = -1;
                        // Only the first matching entry is found and removed, so the item moves
                        // rather than duplicating.
                        for (int i = 0; i < scansMiniProducts.size(); i++) {
                            MiniProduct existProduct = scansMiniProducts.get(i);
                            if (productSn.equals(existProduct.sn)) {
                                removeIndex = i;
                                break;
                            }
                        }
                        MiniProduct miniProduct = new MiniProduct();
                        miniProduct.sn = event.code.substring(0, 5);
                        miniProduct.date = AppUtils.getSlashDateTimeFormat().format(new Date());
                        if (removeIndex != -1) {
                            scansMiniProducts.remove(removeIndex);
                        }
                        // The newest entry goes to index 0; the list length is not capped here.
                        scansMiniProducts.add(0, miniProduct);
                        Preferences.setMiniProducts(scansMiniProducts);

                        productItem.isEdit = this.editMode;
                        this.scrollLayout.showProduct(event.code, productItem);

                        // 紀錄產品瀏覽
                        AnalyticsTracker.logProductView(this, event.code, event.data.getName(), event.data.getPrice());
                    }
                } else {
                    ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                    ZalrirexApplication.finishActivity(this);
                }

                ProductItemEvent stickyEvent = EventBus.getDefault().getStickyEvent(ProductItemEvent.class);
                // The sticky copy is removed only when flagV is set, and flagV is cleared so this
                // happens once per intent. Otherwise the sticky stays and is redelivered on the
                // next onStart, where the isPreload check stops it from replacing the shown
                // product.
                if (stickyEvent != null && super.intentModel != null && super.intentModel.flagV) {
                    super.intentModel.flagV = false;
                    EventBus.getDefault().removeStickyEvent(stickyEvent);
                }

            } catch (Exception e) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStyleImageAddCartEventMessage(RecommendationCallbackEvent event) {
        // The recommendation and its dialog go to the layout; events without data are ignored.
        if (scrollLayout != null && event.data != null) {
            scrollLayout.onRecommendationClick(event.data, event.dialog);
        }
    }

    /* ---------------------------------------- */
    @Override
    protected void onRestart() {
        super.onRestart();

        // 記憶體不足
        if (!AppUtils.hasEnoughMemory()) {
            // 重置所有頁面的資料
            this.scrollLayout.resetViews();
        }

        // reload liked status
        this.scrollLayout.refreshFavoriteState();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The cart count is refreshed on each resume as well as on every ObjectEvent below.
            this.scrollLayout.setShoppingCartCount(CartUtils.getCartCount());
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartChangeEvent(ObjectEvent event) {
        try {
            if (this.scrollLayout != null) {
                this.scrollLayout.setShoppingCartCount(CartUtils.getCartCount());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 註冊EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 註銷EventBus
        EventBus.getDefault().unregister(this);

        // 記憶體不足
        if (!AppUtils.hasEnoughMemory()) {
            // 清除適配器
            this.scrollLayout.clearAdapter();
        }
    }
}
