// Google Analytics v3 stand-in: builds hits from Measurement Protocol fields.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hit maps keyed by Measurement Protocol fields, skipping null values and turning the rest
 * into text with String.valueOf; build hands back a copy.
 */
public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<>();

    private MapBuilder(String hitType) {
        set("&t", hitType);
    }

    private MapBuilder set(String key, Object value) {
        if (value != null) {
            mMap.put(key, String.valueOf(value));
        }
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder("event").set("&ec", category).set("&ea", action).set("&el", label).set("&ev", value);
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
            Double tax, Double shipping, String currencyCode) {
        return new MapBuilder("transaction").set("&ti", transactionId).set("&ta", affiliation).set("&tr", revenue)
                .set("&tt", tax).set("&ts", shipping).set("&cu", currencyCode);
    }

    public static MapBuilder createItem(String transactionId, String name, String sku, String category,
            Double price, Long quantity, String currencyCode) {
        return new MapBuilder("item").set("&ti", transactionId).set("&in", name).set("&ic", sku).set("&iv", category)
                .set("&ip", price).set("&iq", quantity).set("&cu", currencyCode);
    }

    public Map<String, String> build() {
        return new HashMap<>(mMap);
    }
}
