/*
 * Stand-in for com.bytedance.frameworks.baselib.network.http.NetworkParams of the vendor network
 * library (no source or artifact here): the hooks the host app installs for its requests.
 */
package com.bytedance.frameworks.baselib.network.http;

public final class NetworkParams {
    private static volatile ApiProcessHook<?> apiProcessHook;
    private static volatile MonitorProcessHook<?> monitorProcessHook;

    private NetworkParams() {
    }

    public interface ApiProcessHook<T> {
        void handleApiOk(String path, long requestBegin, T requestInfo);

        void handleApiError(String path, Throwable e, long requestBegin, T requestInfo);

        void onTryInit();

        /** The url with the host's common parameters added. */
        String addCommonParams(String url, boolean isApi);
    }

    public interface MonitorProcessHook<T> {
        void monitorApiError(long requestBeginTs, long requestEndTs, String path, String sdkMonitorUrl, T requestInfo, Throwable e);

        void monitorApiOk(long requestBeginTs, long requestEndTs, String path, String sdkMonitorUrl, T requestInfo);
    }

    public static void setApiProcessHook(ApiProcessHook<?> hook) {
        apiProcessHook = hook;
    }

    public static ApiProcessHook<?> getApiProcessHook() {
        return apiProcessHook;
    }

    public static void setMonitorProcessHook(MonitorProcessHook<?> hook) {
        monitorProcessHook = hook;
    }

    public static MonitorProcessHook<?> getMonitorProcessHook() {
        return monitorProcessHook;
    }
}
