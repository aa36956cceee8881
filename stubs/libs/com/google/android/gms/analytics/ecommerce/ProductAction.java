// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not served here:
// only the members the app calls.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are kept under plain names such as transactionId, not the Measurement Protocol codes such
 * as pa and ti that the library sends.
 */
public class ProductAction {
    private final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("productAction", action);
    }

    public ProductAction setProductActionList(String list) {
        fields.put("productActionList", list);
        return this;
    }

    public ProductAction setTransactionId(String id) {
        fields.put("transactionId", id);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("transactionRevenue", String.valueOf(revenue));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        fields.put("transactionShipping", String.valueOf(shipping));
        return this;
    }

    public Map<String, String> fields() {
        return new HashMap<>(fields);
    }
}
