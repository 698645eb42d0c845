package com.dalviza.melribex.rx;

/**
 * Declares no methods, so implementers only gain this type itself.
 */
public interface ActivityResultLifecycleProvider {
}
