/*
 * Holds the in-app product identifiers, here only the watermark SKU.
 */
package com.dalviza.melribex.iab;

public class Products {

    public static final String WATERMARK_SKU = "com.dalviza.melribex.watermark";

    public Products() {
    }

}
