/*
 * Declares an empty interface for the media picker's user interface.
 */
package com.dalviza.melribex.media;

public interface MediaPickerUI {
}
