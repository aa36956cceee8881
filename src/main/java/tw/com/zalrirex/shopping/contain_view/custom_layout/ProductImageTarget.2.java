package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.Request;

import d2.i_2;
import d2.j_2;

import app.dialog.ShoppingCartDialog;

import display.DisplayConfig;

import e2.f_2;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;

import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;

/**
 * 載入加入購物車動畫用的商品圖 完成後加入購物車
 */
class ProductImageTarget implements j_2<Bitmap> {

    final MagazinePagerLayout layout;

    final ProductItem item;

    final ShoppingCartDialog dialog;

    ProductImageTarget(MagazinePagerLayout layout,
                       ShoppingCartDialog dialog,
                       ProductItem item) {
        this.layout = layout;
        this.dialog = dialog;
        this.item = item;
    }


    /**
     * The bitmap passed in is not used; loadingImage loads productImageS for the selected colour
     * itself. Nothing happens unless both the colour and size indices differ from 999.
     */
    @Override
    public void f(
            Bitmap resource,
            f_2<? super Bitmap> glideAnimation) {

        try {
            if (dialog.getSelectedColorIndex() != 999) {
                if (dialog.getSelectedSizeIndex() != 999) {
                    int selectedColorIndex = 0;
                    if (dialog.getSelectedColorIndex() != 999) {
                        selectedColorIndex = dialog.getSelectedColorIndex();
                    }

                    layout.loadingImage.loadImage(
                            item.details.get(selectedColorIndex).productImageS,
                            0);
                    layout.loadingImage.clearAnimation();
                    // The image is a square a third of the screen width: 1080 px gives 1080 / 100
                    // * 33.34 = 360.072.
                    int loadingImageSize = AppUtils.round(
                            (double) DisplayConfig.instance.screenWidth
                                    / 100 * 33.34);
                    int loadingImageHeight = AppUtils.round(
                            (double) DisplayConfig.instance.screenWidth
                                    / 100 * 33.34);
                    RelativeLayout.LayoutParams loadingImageLayoutParams = new RelativeLayout.LayoutParams(
                            loadingImageSize, loadingImageHeight);
                    // This value is used as the top margin: screen height minus dialog content and
                    // toolbar. For example, 1920 - (900 + 150) = 870, with the image centred
                    // horizontally.
                    int loadingImageBottomMargin = (int) (DisplayConfig.instance.screenHeight
                            - (dialog.getContentHeight() + AppUtils
                            .getDimension(R.dimen.tool_bar_height)));
                    loadingImageLayoutParams.setMargins(0,
                            AppUtils.round(loadingImageBottomMargin), 0, 0);
                    loadingImageLayoutParams
                            .addRule(RelativeLayout.CENTER_HORIZONTAL);

                    layout.loadingImage
                            .setLayoutParams(loadingImageLayoutParams);
                    ShoppingProduct product = new ShoppingProduct();
                    product.count = dialog.getQuantity();
                    product.sn = item.details.get(dialog.getSelectedColorIndex())
                            .size.get(dialog.getSelectedSizeIndex()).sn;
                    product.selected = true;
                    // Both analytics events are logged before the cart request, so they are sent
                    // even if that request fails.
                    AnalyticsEvents.logAddToCart(
                            layout.getContext(),
                            product.sn,
                            item.getName(), item.getPrice(),
                            product.count);
                    AnalyticsTracker.logAddToCart(
                            layout.getContext(),
                            product.sn,
                            item.getName(),
                            item.getPrice(),
                            product.count);
                    // The cart contents and the animation change only in AddToCartCallback, after
                    // the request succeeds.
                    AppUtils.addToCart(
                            product,
                            new AddToCartCallback(this, product));
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * This reports the same 33.34% square as the layout params set in f.
     */
    @Override
    public void n(i_2 sizeReadyCallback) {
        //回調 tell Glide 這裡圖片的大小跟ImageView的大小必須是一樣的
        sizeReadyCallback.f(
                AppUtils.round((double) DisplayConfig.instance.screenWidth / 100 * 33.34),
                AppUtils.round((double) DisplayConfig.instance.screenWidth / 100 * 33.34));
    }

    @Override
    public void a() {

    }

    @Override
    public void c(Drawable placeholder) {

    }

    @Override
    public void d() {

    }

    @Override
    public void h(Drawable placeholder) {

    }

    @Override
    public Request i() {
        return null;
    }

    @Override
    public void j(Drawable errorDrawable) {

    }

    @Override
    public void k(Request request) {

    }

    @Override
    public void l() {

    }

    @Override
    public void m(i_2 cb) {

    }
}
