package com.dalviza.melribex.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's purchases and the store listings of the queried products, by SKU. The stand-in
 * IabHelper has no store to ask, so its inventories hold neither.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
