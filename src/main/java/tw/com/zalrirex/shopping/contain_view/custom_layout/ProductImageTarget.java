package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.Request;

import config.DisplayConfig;
import app.dialog.ShoppingCartDialog;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;

/**
 * The delivered bitmap is unused here; its arrival triggers placing the flying image and adding
 * the chosen size to the cart.
 */
class ProductImageTarget implements Target<Bitmap> {
    final ProductScrollLayout layout;
    final ShoppingCartDialog detailDialog;
    final ProductItem productItem;

    ProductImageTarget(ProductScrollLayout layout, ShoppingCartDialog detailDialog, ProductItem productItem) {
        this.layout = layout;
        this.detailDialog = detailDialog;
        this.productItem = productItem;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transitionFactory) {
        try {
            // 999 means no colour or no size is selected; in that case nothing is added.
            if (detailDialog.getSelectedDetailIndex() == 999 || detailDialog.getSelectedSizeIndex() == 999) {
                return;
            }

            int index = detailDialog.getSelectedDetailIndex();
            if (detailDialog.getSelectedDetailIndex() == 999) {
                index = 0;
            }

            layout.flyingImage.loadImage(productItem.details.get(index).productImageS, 0);

            layout.flyingImage.clearAnimation();
            // The square side is a third of the content width. For example, a width of 1080 gives
            // ceil(360.07) = 361.
            layout.tempLayoutParams = new RelativeLayout.LayoutParams(
                    AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34),
                    AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34));
            // The top margin puts the image where the dialog content starts, also subtracting the
            // toolbar height unless the toolbar is hidden.
            layout.tempLayoutParams.setMargins(
                    0,
                    AppUtils.ceilToInt(DisplayConfig.contentWidths.height -
                            detailDialog.getContentHeight() -
                            (layout.toolBarHidden ? 0 : AppUtils.getDimenPx(R.dimen.tool_bar_height))
                    ),
                    0,
                    0
            );
            layout.tempLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.flyingImage.setLayoutParams(layout.tempLayoutParams);

            ShoppingProduct product = new ShoppingProduct();
            product.count = detailDialog.getQuantity();
            product.sn = productItem.details.get(detailDialog.getSelectedDetailIndex()).size.get(detailDialog.getSelectedSizeIndex()).sn;
            product.selected = true;
            AnalyticsEvents.logAddToCart(layout.getContext(),
                    product.sn,
                    productItem.getName(),
                    productItem.getPrice(),
                    product.count);

            AnalyticsTracker.logAddToCart(layout.getContext(),
                    product.sn,
                    productItem.getName(),
                    productItem.getPrice(),
                    product.count);

            AppUtils.addToCart(product, new AddToCartCallback(this, product));

        } catch (Exception e) {
        }
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Reports the same square as the flying image, so the load is sized to match.
        cb.onSizeReady(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34),
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34)
        );
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {

    }

    @Override
    public Request getRequest() {
        // No request is kept, because setRequest stores nothing.
        return null;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {

    }

    @Override
    public void setRequest(Request request) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {

    }
}
