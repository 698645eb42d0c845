/*
 * An ApiDispatcher subclass whose only member passes its request queue, name and tag straight to
 * the parent constructor.
 */
package com.bytedance.frameworks.baselib.network.dispatcher;

import java.util.concurrent.BlockingQueue;

public class DownloadDispatcher extends ApiDispatcher {
   public DownloadDispatcher(BlockingQueue<IRequest> queue, String name, String tag) {
      super(queue, name, tag);
   }
}
