/*
 * Runs the add-to-cart step once Glide reports a bitmap ready for this target. It reads the color,
 * size and count chosen in the shopping cart dialog, then sizes and places the flying image
 * relative to the dialog. It logs the add with both analytics helpers and posts the product to the
 * cart. A successful post goes to AddToCartCallback, which reads this target's dialog and owning
 * layout back to dismiss and animate. getSize gives Glide the same square side used for the flying
 * image.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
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
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;

/**
 * The delivered bitmap is unused here; its arrival triggers placing the flying image and adding
 * the chosen size to the cart. It serves the product page (layout) and the magazine pager
 * (magazineLayout); the other of the two is null.
 */
class ProductImageTarget implements Target<Bitmap> {
    final ProductScrollLayout layout;
    final MagazinePagerLayout magazineLayout;
    final ShoppingCartDialog detailDialog;
    final ProductItem productItem;

    /**
     * Used from the product page; magazineLayout stays null, and this class and AddToCartCallback
     * use that to pick the page.
     */
    ProductImageTarget(ProductScrollLayout layout, ShoppingCartDialog detailDialog, ProductItem productItem) {
        this.layout = layout;
        this.magazineLayout = null;
        this.detailDialog = detailDialog;
        this.productItem = productItem;
    }

    ProductImageTarget(MagazinePagerLayout magazineLayout, ShoppingCartDialog detailDialog, ProductItem productItem) {
        this.layout = null;
        this.magazineLayout = magazineLayout;
        this.detailDialog = detailDialog;
        this.productItem = productItem;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transitionFactory) {
        try {
            // Either index equal to 999 ends the call before anything is shown or sent to the
            // cart.
            if (detailDialog.getColorIndex() == 999 || detailDialog.getSizeIndex() == 999) {
                return;
            }

            int index = detailDialog.getColorIndex();
            if (detailDialog.getColorIndex() == 999) {
                index = 0;
            }

            // The magazine pager's flying image is its loadingImage, and its toolbar is never
            // hidden.
            ZalrirexLoadImageView flyingImage = layout != null ? layout.flyingImage : magazineLayout.loadingImage;
            boolean toolBarHidden = layout != null && layout.toolBarHidden;

            // The flying image shows the chosen color's productImageS; the delivered bitmap itself
            // is not drawn.
            flyingImage.setImageWithFallback(productItem.details.get(index).productImageS, 0);

            flyingImage.clearAnimation();
            // A square a third of the content width: for a width of 1080, 1080 / 100 * 33.34 =
            // 360.072, rounded up to 361 pixels.
            RelativeLayout.LayoutParams flyingImageParams = new RelativeLayout.LayoutParams(
                    AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34),
                    AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34));
            // The top margin is the content height less the dialog height and, unless the toolbar
            // is hidden, the toolbar height: 1920 - 800 - 150 gives 970 pixels.
            flyingImageParams.setMargins(
                    0,
                    AppUtils.ceilToInt(DisplayConfig.contentWidths.height -
                            detailDialog.getHeight() -
                            (toolBarHidden ? 0 : AppUtils.getDimenPx(R.dimen.tool_bar_height))
                    ),
                    0,
                    0
            );
            flyingImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (layout != null) {
                // The product page keeps these params in tempLayoutParams; the magazine pager
                // keeps no copy.
                layout.tempLayoutParams = flyingImageParams;
            }
            flyingImage.setLayoutParams(flyingImageParams);

            ShoppingProduct product = new ShoppingProduct();
            product.count = detailDialog.getCount();
            // The cart entry is the sn of the chosen size under the chosen color, so both indices
            // must be in range of details and its size list; an out-of-range index throws and the
            // catch ends the call without adding anything.
            product.sn = productItem.details.get(detailDialog.getColorIndex()).size.get(detailDialog.getSizeIndex()).sn;
            product.selected = true;
            Context context = flyingImage.getContext();
            AnalyticsEvents.logAddToCart(context,
                    product.sn,
                    productItem.getName(),
                    productItem.getPrice(),
                    product.count);

            AnalyticsTracker.logAddToCart(context,
                    product.sn,
                    productItem.getName(),
                    productItem.getPrice(),
                    product.count);

            // AddToCartCallback gets this target so that on success it can dismiss detailDialog
            // and animate on whichever layout is set.
            AppUtils.addToCart(product, new AddToCartCallback(this, product));

        } catch (Exception e) {
        }
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Reports the same square side as the flying image, so Glide is asked for a bitmap of that
        // size.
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
