/*
 * Receives one result of type T through onResult.
 */
package com.dalviza.melribex.concurrent;

public interface Callback<T> {
    void onResult(T result);
}
