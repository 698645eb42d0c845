/*
 * Serializes writes to a file among threads of this process. The callback gets a sibling temp
 * file, which is moved over the target once the callback returns. Each file gets a ReentrantLock
 * plus a count of callers holding or waiting for it, and the entry is dropped when that count
 * reaches zero.
 */
package com.dalviza.melribex.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Locks {

    private static Map<File, Lock> locks = new HashMap<File, Lock>();

    private static Map<File, Integer> users = new HashMap<File, Integer>();

    public static <R> R withFileLock(File file, FileLockCallback<R> callback) throws IOException {
        return withFileLock(file, false, callback);
    }

    /**
     * Returns null without calling the callback when the file already exists and overwrite is
     * false. If the callback throws, the temp file is not moved and the lock is still released.
     */
    public static <R> R withFileLock(File file, boolean overwrite, FileLockCallback<R> callback) throws IOException {
        Lock lock = lockFor(file);
        lock.lock();
        try {
            if (IO.exists(file) && !overwrite) {
                return null;
            }
            File tempFile = new File(file.getParent(), file.getName() + ".tmp");
            R result = callback.call(tempFile);
            IO.move(tempFile, file);
            file.setReadable(true);
            file.setWritable(true);
            return result;
        } finally {
            releaseLock(file);
        }
    }

    private static Lock lockFor(File file) {
        synchronized (locks) {
            if (!locks.containsKey(file)) {
                locks.put(file, new ReentrantLock());
            }
            Integer count = users.get(file);
            // The count rises before the caller blocks on lock(), so a releasing thread can't
            // remove a lock someone is about to wait on; with two callers the count is 2 and the
            // entry survives the first release.
            users.put(file, count == null ? 1 : count + 1);
            return locks.get(file);
        }
    }

    private static void releaseLock(File file) {
        synchronized (locks) {
            if (locks.containsKey(file)) {
                locks.get(file).unlock();
                int count = users.get(file) - 1;
                if (count == 0) {
                    locks.remove(file);
                    users.remove(file);
                } else {
                    users.put(file, count);
                }
            }
        }
    }

    public interface FileLockCallback<R> {
        R call(File output) throws IOException;
    }

}
