/*
 * Holds one product's store listing as four strings fixed by the constructor. Title, description
 * and price have getters; the sku is stored but has no getter.
 */
package com.dalviza.melribex.iab;

/**
 * The store listing of an in-app product: its title, description and price.
 */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public SkuDetails(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
