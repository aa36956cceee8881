/*
 * Finishes the network fallback started by ItemCallback. It posts the fetched ProductItem as a
 * sticky ProductItemEvent with the original request's code, serial and label, then saves it to
 * PreferenceStore under that serial.
 */
package app.loader;

import app.event.ProductItemEvent;
import app.util2.PreferenceStore;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.ProductItem;

class ItemSaveCallback implements ApiCallback<ProductItem> {
    final ItemCallback itemCallback;

    ItemSaveCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    @Override
    public void onSuccess(ProductItem data) {
        new ProductItemEvent(itemCallback.code, itemCallback.sn, data, itemCallback.label).postStickyEvent();
        PreferenceStore.Companion.saveProduct(itemCallback.sn, data);
    }

    @Override
    public void onError(String msg) {


    }
}
