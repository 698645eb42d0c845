/*
 * Checked exception, thrown by AudioTrack.setSourceStart when Util.canDecode fails.
 */
package com.dalviza.melribex.renderer;

public class UnsupportedMediaException extends Exception {
    UnsupportedMediaException() {
    }

    UnsupportedMediaException(String message) {
        super(message);
    }
}
