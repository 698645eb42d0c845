/*
 * Stand-in for com.ss.android.medialib.D3StickerInterface of the vendor media SDK (no source or
 * artifact here): the app side of the engine's 3D stickers.
 */
package com.ss.android.medialib;

public interface D3StickerInterface {
}
