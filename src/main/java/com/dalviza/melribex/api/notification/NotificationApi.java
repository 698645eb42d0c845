/*
 * Holds one NotificationDataDao, built from the given Context when constructed and exposed as a
 * public final field.
 */
package com.dalviza.melribex.api.notification;

import android.content.Context;

import com.dalviza.melribex.api.AbstractApi;

public class NotificationApi extends AbstractApi {

    public final NotificationDataDao notificationDataDao;

    public NotificationApi(Context context) {
        notificationDataDao = new NotificationDataDao(context);
    }
}
