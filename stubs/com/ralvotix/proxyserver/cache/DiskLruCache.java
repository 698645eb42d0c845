/*
 * Stand-in for com.ralvotix.proxyserver.cache.DiskLruCache of the vendor video proxy (no source or
 * artifact here): the video cache directory kept under a size limit by removing the least
 * recently used files first.
 */
package com.ralvotix.proxyserver.cache;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskLruCache extends Cache {
    /** 200 MB. */
    public static final long DEFAULT_MAX_SIZE = 200L * 1024 * 1024;
    private final long maxSize;

    /**
     * @throws IOException if the directory can't be created or written
     */
    public DiskLruCache(File directory) throws IOException {
        super(directory);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Can't create the video cache directory " + directory);
        }
        if (!directory.canWrite()) {
            throw new IOException("Can't write the video cache directory " + directory);
        }
        this.maxSize = DEFAULT_MAX_SIZE;
    }

    /**
     * Brings a cache left over from an earlier run within its size.
     */
    public void init() {
        trim();
    }

    @Override
    protected synchronized void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            if (!isInUse(file.getName())) {
                long length = file.length();
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }
}
