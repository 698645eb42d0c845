package com.dalviza.melribex.prefab.photobooth;

/**
 * The flash setting of the photo booth, cycled by its flash button in this order. The ordinal is
 * saved with the screen's state.
 */
enum FlashMode {
    OFF,
    AUTO,
    ON
}
