package com.dalviza.melribex.activity.main;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.dalviza.melribex.api.notification.NotificationData;
import com.dalviza.melribex.notifications.LocalNotificationManager;
import com.dalviza.melribex.util.Longs;
import com.dalviza.melribex.view.MelribexWebView;

public class WebViewLinkManager {

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("webview", "doneLoading", 1);
        uriMatcher.addURI("webview", "scheduleNotification", 2);
    }

    /**
     * Its callbacks receive the finished-page call for code 1.
     */
    public MelribexWebView webView;

    public WebViewLinkManager(MelribexWebView webView) {
        this.webView = webView;
    }

    public static boolean matchesUri(Uri uri) {
        return uriMatcher.match(uri) != UriMatcher.NO_MATCH;
    }

    /**
     * webview://doneLoading tells the web view that a page doing its own loading has finished.
     * webview://scheduleNotification?id&when&title&text&iconUrl&deeplinkUrl schedules a local
     * notification, as the React notifications module does. Returns false for any other link.
     */
    public final boolean handleUri(Context context, Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // The view reports itself as the page that finished.
                webView.callbacks.onPageFinished(webView);
                return true;
            case 2:
                NotificationData notification = new NotificationData();
                // The parsed long is cast to int, which keeps only its low 32 bits, so an id of
                // 4294967297 becomes 1.
                notification.setId((int) Longs.parse(uri.getQueryParameter("id")));
                notification.setWhen(Longs.parse(uri.getQueryParameter("when")));
                notification.setTitle(uri.getQueryParameter("title"));
                notification.setText(uri.getQueryParameter("text"));
                String iconUrl = uri.getQueryParameter("iconUrl");
                // One icon URL sets both the small icon and the big picture. When iconUrl is
                // absent, neither is set.
                if (iconUrl != null) {
                    notification.setIconUri(Uri.parse(iconUrl));
                    notification.setBigPictureUri(Uri.parse(iconUrl));
                }
                String deeplinkUrl = uri.getQueryParameter("deeplinkUrl");
                if (deeplinkUrl != null) {
                    notification.setDeeplinkUri(Uri.parse(deeplinkUrl));
                }
                // Returns true as soon as the notification is handed off. A scheduling failure
                // does not change the result.
                LocalNotificationManager.scheduleNotification(context, notification);
                return true;
            default:
                return false;
        }
    }
}
