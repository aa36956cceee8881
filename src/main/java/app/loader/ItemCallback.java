/*
 * Receives the cached-item lookup for an add-to-cart request. A cached ProductItem is posted as a
 * sticky ProductItemEvent tagged with the request's code, serial and label. A miss fetches the
 * detail from the network and passes the result to ItemSaveCallback.
 */
package app.loader;

import app.event.ProductItemEvent;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.ProductItem;


class ItemCallback implements ApiCallback<ProductItem> {
    final ItemDetailLoader loader;
    final int code;
    final String sn;
    final String label;

    ItemCallback(ItemDetailLoader loader, int code, String sn, String label) {
        this.loader = loader;
        this.code = code;
        this.sn = sn;
        this.label = label;
    }

    @Override
    public void onSuccess(ProductItem data) {
        new ProductItemEvent(code, sn, data, label).postStickyEvent();
    }

    @Override
    public void onError(String msg) {
        loader.bindCallbacks(loader.service.getProductDetail(sn), new ItemSaveCallback(this));
    }
}
