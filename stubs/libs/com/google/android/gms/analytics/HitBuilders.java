// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not served here:
// only the members the app calls. A built hit is a plain map of its fields.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hits are maps keyed by plain names such as type, category and the product1.id form, unlike the
 * library, whose builders key them by Measurement Protocol parameters such as &t for the hit type.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder() {
            fields.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder {
        private final List<Product> products = new ArrayList<>();
        private ProductAction productAction;

        public ScreenViewBuilder addProduct(Product product) {
            products.add(product);
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            productAction = action;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> fields = new HashMap<>();
            fields.put("type", "screenview");
            if (productAction != null) {
                fields.putAll(productAction.fields());
            }
            for (int i = 0; i < products.size(); i++) {
                for (Map.Entry<String, String> e : products.get(i).fields().entrySet()) {
                    fields.put("product" + (i + 1) + "." + e.getKey(), e.getValue());
                }
            }
            return fields;
        }
    }
}
