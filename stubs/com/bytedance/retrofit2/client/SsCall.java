/*
 * Stand-in for com.bytedance.retrofit2.client.SsCall of the vendor HTTP library (no source or
 * artifact here): a prepared request that can be executed once.
 */
package com.bytedance.retrofit2.client;

import java.io.IOException;

public interface SsCall {
    Response execute() throws IOException;

    void cancel();
}
