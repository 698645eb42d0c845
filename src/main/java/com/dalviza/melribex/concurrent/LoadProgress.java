package com.dalviza.melribex.concurrent;

/**
 * How far a download has come: loaded of total bytes (total is -1 when unknown).
 */
public class LoadProgress {

    public final int loaded;

    public final int total;

    public LoadProgress(int loaded, int total) {
        this.loaded = loaded;
        this.total = total;
    }
}
