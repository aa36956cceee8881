package tw.com.zalrirex.shopping.contain_view.custom_layout;

import db.ApiCallback;

import tw.com.zalrirex.shopping.api.model.ShoppingProduct;

import app.util2.CartUtils;

/**
 * 加入購物車成功後 關閉視窗並播放動畫
 */
class AddToCartCallback implements ApiCallback {

    final ProductImageTarget target;
    final ShoppingProduct product;

    AddToCartCallback(ProductImageTarget target, ShoppingProduct product) {
        this.target = target;
        this.product = product;
    }


    /**
     * The local cart is updated and the animation played only on success. onError does nothing, so
     * the dialog stays open.
     */
    @Override
    public void onSuccess(Object result) {
        //直接操作UI

        CartUtils.addProduct(product, false);
        target.dialog.dismiss();
        target.layout.playAddToCartAnimation(target.dialog);
    }

    @Override
    public void onError(String message) {
    }
}
