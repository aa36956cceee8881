package tw.com.zalrirex.shopping.contain_view.custom_layout;

import callback.ApiCallback;
import app.util2.CartUtils;

import tw.com.zalrirex.shopping.api.model.ShoppingProduct;

/**
 * On success, saves the product locally, closes the detail dialog, then plays the add-to-cart
 * animation for it on the page that asked. A failure does nothing, so the dialog stays open.
 */
class AddToCartCallback implements ApiCallback {
    final ShoppingProduct product;
    final ProductImageTarget imageTarget;

    AddToCartCallback(ProductImageTarget imageTarget, ShoppingProduct product) {
        this.imageTarget = imageTarget;
        this.product = product;
    }

    @Override
    public void onSuccess(Object responseObject) {
        CartUtils.addProduct(product, false);
        imageTarget.detailDialog.dismiss();

        if (imageTarget.layout != null) {
            imageTarget.layout.playAddToCartAnimation(imageTarget.detailDialog);
        } else {
            imageTarget.magazineLayout.playAddToCartAnimation(imageTarget.detailDialog);
        }
    }

    @Override
    public void onFailure(String message) {
    }
}
