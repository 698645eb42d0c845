/*
 * Stand-in for com.bytedance.frameworks.baselib.network.dispatcher.ApiDispatcher of the vendor
 * network library (no source or artifact here): a thread, named by name, that takes requests from
 * its queue one at a time and runs them, until it is interrupted.
 */
package com.bytedance.frameworks.baselib.network.dispatcher;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

public class ApiDispatcher extends Thread {
    private final BlockingQueue<IRequest> queue;
    private final String tag;

    public ApiDispatcher(BlockingQueue<IRequest> queue, String name, String tag) {
        super(name);
        this.queue = queue;
        this.tag = tag;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            IRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                request.run();
            } catch (RuntimeException e) {
                // One failing request does not stop the thread.
                Log.w(tag, "request failed", e);
            }
        }
    }
}
