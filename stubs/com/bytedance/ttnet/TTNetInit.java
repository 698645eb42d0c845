/*
 * Stand-in for com.bytedance.ttnet.TTNetInit of the vendor network library TTNet (no source or
 * artifact here): keeps the host's dependency object and installs its request hooks.
 */
package com.bytedance.ttnet;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public final class TTNetInit {
    private static volatile ITTNetDepend depend;

    private TTNetInit() {
    }

    public static void setTTNetDepend(ITTNetDepend ttNetDepend) {
        depend = ttNetDepend;
    }

    public static ITTNetDepend getTTNetDepend() {
        return depend;
    }

    /**
     * Installs the hooks every request of the library goes through.
     *
     * @param mainProcess whether this is the app's main process (the hooks are used either way)
     */
    public static void tryInitTTNet(Context context, NetworkParams.ApiProcessHook<?> apiProcessHook,
                                    NetworkParams.MonitorProcessHook<?> monitorProcessHook, boolean mainProcess) {
        NetworkParams.setApiProcessHook(apiProcessHook);
        NetworkParams.setMonitorProcessHook(monitorProcessHook);
        if (apiProcessHook != null) {
            apiProcessHook.onTryInit();
        }
    }
}
