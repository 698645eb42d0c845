package com.dalviza.melribex.upload;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The items waiting for upload, taken in order by the upload workers (take() waits for one).
 * An item already waiting is not queued twice; addFirst moves it to the front.
 */
public class UploadQueue<T> extends LinkedBlockingDeque<T> {

    @Override
    public synchronized boolean add(T item) {
        if (contains(item)) {
            return false;
        }
        return super.add(item);
    }

    @Override
    public synchronized void addFirst(T item) {
        remove(item);
        super.addFirst(item);
    }
}
