/*
 * Follows every activity in the app through one ActivityLifecycleCallbacks registered on the
 * Application and turns changes in activity counts into CallbackCenter events. The started/stopped
 * count drives the foreground and background switch events and the isForeground flag. The
 * created/destroyed count drives an exit event. Each resume asks a registered DiamondService, if
 * there is one, to resume its dialog. All state is static, so register must run only once: a
 * second listener would change every count twice per event.
 */
package com.bytedance.diamond.api.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.diamond.api.callback.CallbackCenter;
import com.bytedance.diamond.api.sdk.DiamondService;
import com.bytedance.diamond.api.service.DiamondServiceManager;

public class GlobalStateMonitor {

    /**
     * Activities created and not yet destroyed.
     */
    private static int sAliveActivityNum = 0;

    /**
     * Activities started and not yet stopped. A move between 0 and 1 marks a switch between
     * background and foreground.
     */
    private static int sForegroundActivityNum = 0;

    private static boolean sIsForeground;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                sAliveActivityNum++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only a start with the count at 0 posts BackgroundSwitchEvent(false) and sets
                // foreground. Opening a second activity over the first takes the count from 1 to 2
                // and posts nothing.
                if (sForegroundActivityNum == 0) {
                    CallbackCenter.postEvent(new BackgroundSwitchEvent(false));
                    sIsForeground = true;
                }
                sForegroundActivityNum++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                DiamondService service = DiamondServiceManager.getService(DiamondService.class);
                if (service != null) {
                    service.resumeSDKDialog();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sForegroundActivityNum--;
                // The check comes after the decrement, so the event fires when the last started
                // activity stops, for example 1 to 0, posting BackgroundSwitchEvent(true).
                if (sForegroundActivityNum == 0) {
                    CallbackCenter.postEvent(new BackgroundSwitchEvent(true));
                    sIsForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sAliveActivityNum--;
                // When the last live activity is destroyed (1 to 0), the exit event is posted.
                if (sAliveActivityNum == 0) {
                    CallbackCenter.postEvent(new AppExitEvent());
                }
            }
        });
    }

    /**
     * 是否处于前台
     *
     * @return is foreground
     */
    public static boolean isForeground() {
        // Mirrors the last switch event; it is false until any activity has started.
        return sIsForeground;
    }
}
