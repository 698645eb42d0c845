// Stand-in for com.ss.android.common.util.ToolUtils of the vendor SDK (no source or artifact here):
// the device helpers the app calls.
package com.ss.android.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public final class ToolUtils {

    private ToolUtils() {
    }

    /**
     * The country of the SIM card's carrier as an upper-case ISO code ("US"), or null when there
     * is no SIM or it names none.
     */
    public static String getSimCardCarrierRegion(Context context) {
        if (context == null) {
            return null;
        }
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        final String iso = telephony.getSimCountryIso();
        return TextUtils.isEmpty(iso) ? null : iso.toUpperCase(Locale.US);
    }

    /**
     * Whether this is the app's main process: the one whose name is the package name (other
     * processes are named "package:suffix").
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        final android.app.ActivityManager manager =
                (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int pid = android.os.Process.myPid();
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // No process list to read: the app runs in one process, its main one.
        return true;
    }
}
