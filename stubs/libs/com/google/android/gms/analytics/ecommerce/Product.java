// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not served here:
// only the members the app calls.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are kept under plain names such as price and coupon, not the Measurement Protocol product
 * codes the library sends.
 */
public class Product {
    private final Map<String, String> fields = new HashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("name", name);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("price", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("quantity", String.valueOf(quantity));
        return this;
    }

    public Product setCouponCode(String couponCode) {
        fields.put("coupon", couponCode);
        return this;
    }

    public Map<String, String> fields() {
        return new HashMap<>(fields);
    }
}
