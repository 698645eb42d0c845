package com.dalviza.melribex.iab;

/**
 * A purchase of an in-app product, as the store reports it.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
