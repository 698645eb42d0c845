/*
 * A background task that builds a local notification from a link's query parameters and schedules
 * it. It reads id, title, text, date, url and an optional icon from the URI, builds the
 * notification through NotificationsHelper with defaults applied, and hands it to
 * LocalNotificationManager for the parsed date.
 */
package com.dalviza.melribex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalviza.melribex.notifications.LocalNotificationManager;
import com.dalviza.melribex.notifications.NotificationsHelper;
import com.dalviza.melribex.util.Strings;

    public class WebViewLinkManager$2 extends AsyncTask {
        final WebViewLinkManager manager;
        final Uri uri;
        final Context context;
        public WebViewLinkManager$2(WebViewLinkManager manager, Uri uri, Context context) {
            super();
            this.manager = manager;
            this.uri = uri;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... args) {
            // The notification id is the hash of the id string, so "7" gives 55. A missing id
            // parameter makes the intern call throw.
            int notificationId = this.uri.getQueryParameter("id").intern().hashCode();
            String queryTitle = this.uri.getQueryParameter("title");
            String queryText = this.uri.getQueryParameter("text");
            // A missing or non-numeric date makes Long.parseLong throw NumberFormatException, and
            // the task stops before anything is scheduled.
            long date = Long.parseLong(this.uri.getQueryParameter("date"));
            Uri url = Uri.parse(this.uri.getQueryParameter("url"));

            // The icon stays null unless the icon parameter is non-empty, so setLargeIconFromUri
            // may receive null.
            Uri icon = null;
            if (!Strings.isEmpty(this.uri.getQueryParameter("icon"))) {
                icon = Uri.parse(this.uri.getQueryParameter("icon"));
            }

            NotificationsHelper helper = new NotificationsHelper(this.context)
                    .applyDefaults()
                    .setText(queryText)
                    .setTitle(queryTitle)
                    .setWhen(date)
                    .setLargeIconFromUri(icon);

            // The notification carries a view intent whose data is the url parameter, and it is
            // scheduled for the same time as its shown date.
            LocalNotificationManager.scheduleNotification(helper.context, date, notificationId, new Intent(Intent.ACTION_VIEW).setData(url), helper.builder.build());
            return null;
        }
    }
