/*
 * Declares an empty interface that the Facebook, Instagram, gallery and photo booth providers
 * implement.
 */
package com.dalviza.melribex.media;

public interface MediaProvider {
}
