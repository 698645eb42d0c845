/*
 * Keeps a task's lifecycle in one volatile int (0 running, 1 cancelled, 2 finished) and keeps a
 * per-task set of source URLs marked failed. Subclasses record failures with addFailed and then
 * skip or filter those URLs on later attempts.
 */
package com.ralvotix.proxyserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class AbsTask implements Task {
    // 0: running, 1: cancelled, 2: finished
    volatile int state = 0;
    private final Set<String> failedUrls = new HashSet<>();

    public void cancel() {
        this.state = 1;
    }

    public final boolean isCancelled() {
        return this.state == 1;
    }

    public final boolean isFinished() {
        return this.state == 2;
    }

    protected final boolean isFailed(String url) {
        return failedUrls.contains(url);
    }

    protected final void addFailed(String url) {
        failedUrls.add(url);
    }

    /**
     * Builds a new list without the failed URLs. A null or empty input is returned unchanged, so
     * in that case the caller gets back the same object it passed in.
     */
    protected final List<String> filterFailed(List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            List<String> filteredUrls = new ArrayList<>(urls.size());
            for (String url : urls) {
                if (!isFailed(url)) {
                    filteredUrls.add(url);
                }
            }
            urls = filteredUrls;
        }
        return urls;
    }

}
