/*
 * Stand-in for com.ralvotix.proxyserver.cache.Cache of the vendor video proxy (no source or
 * artifact here): one file per video key in a directory, with counts of the readers and writers
 * using each file so that trimming leaves those alone.
 */
package com.ralvotix.proxyserver.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class Cache {
    protected final File directory;
    private final Map<String, Integer> inUse = new HashMap<>();

    protected Cache(File directory) {
        this.directory = directory;
    }

    /**
     * The file of the key; it may not exist yet, and grows as the video is downloaded.
     */
    public File getFile(String key) {
        return new File(directory, key);
    }

    public void beginUse(String key) {
        acquire(key);
    }

    public void endUse(String key) {
        release(key);
    }

    public void beginWrite(String key) {
        acquire(key);
    }

    /**
     * A finished write may push the cache over its size, so it is trimmed afterwards.
     */
    public void endWrite(String key) {
        release(key);
        trim();
    }

    protected final synchronized boolean isInUse(String key) {
        return inUse.containsKey(key);
    }

    /**
     * Removes files until the cache fits its size, skipping the ones in use.
     */
    protected abstract void trim();

    private synchronized void acquire(String key) {
        Integer count = inUse.get(key);
        inUse.put(key, count == null ? 1 : count + 1);
        // Reading or writing counts as a use for the least-recently-used order.
        File file = getFile(key);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    private synchronized void release(String key) {
        Integer count = inUse.get(key);
        if (count == null || count <= 1) {
            inUse.remove(key);
        } else {
            inUse.put(key, count - 1);
        }
    }
}
