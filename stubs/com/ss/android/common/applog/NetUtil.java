/*
 * Stand-in for com.ss.android.common.applog.NetUtil of the vendor analytics SDK (no source or
 * artifact here): classifies a failed HTTP request into a status code for the network reports.
 */
package com.ss.android.common.applog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class NetUtil {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UNKNOWN = 1;
    public static final int STATUS_TIMEOUT = 2;
    public static final int STATUS_UNKNOWN_HOST = 3;
    public static final int STATUS_CONNECT = 4;
    public static final int STATUS_SOCKET = 5;
    public static final int STATUS_IO = 6;

    private NetUtil() {
    }

    /**
     * The status code of the failure; hosts is the request's remote address, left as it is.
     */
    public static int checkHttpRequestException(Throwable e, String[] hosts) {
        if (e == null) {
            return STATUS_NONE;
        }
        if (e instanceof SocketTimeoutException) {
            return STATUS_TIMEOUT;
        }
        if (e instanceof UnknownHostException) {
            return STATUS_UNKNOWN_HOST;
        }
        if (e instanceof ConnectException) {
            return STATUS_CONNECT;
        }
        if (e instanceof SocketException) {
            return STATUS_SOCKET;
        }
        if (e instanceof IOException) {
            return STATUS_IO;
        }
        return STATUS_UNKNOWN;
    }
}
