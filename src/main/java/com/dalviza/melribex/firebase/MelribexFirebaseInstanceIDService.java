package com.dalviza.melribex.firebase;

import com.appboy.Appboy;
import com.dalviza.melribex.notifications.NotificationsHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives push token updates from FCM.
 */
public class MelribexFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MelribexFirebaseInstanceIDService.class.getName();

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public final void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance()
                                                  .getToken();

        // Send token to backend
        NotificationsHelper.sendPushToken(refreshedToken, true);

        // Share token with Appboy SDK
        Appboy.getInstance(getApplicationContext())
                .registerAppboyPushMessages(refreshedToken);
    }
}
