/*
 * Stand-in for com.bytedance.frameworks.baselib.network.http.IHttpClient of the vendor network
 * library (no source or artifact here).
 */
package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.SsCall;

import java.io.IOException;

public interface IHttpClient {
    SsCall newSsCall(Request request) throws IOException;
}
