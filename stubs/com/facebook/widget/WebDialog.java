/*
 * Stand-in for com.facebook.widget.WebDialog of the Facebook SDK 3 (served SDK 4 lacks it): the
 * feed dialog, a web page of Facebook's. Facebook can't be reached here, so the dialog shows
 * what would have been shared and says it can't be posted.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class WebDialog extends Dialog {

    WebDialog(Context context, Bundle parameters) {
        super(context);
        setTitle("Facebook");
        TextView text = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        String description = parameters.getString("description");
        String link = parameters.getString("link");
        text.setText((description != null ? description + "\n" : "") + (link != null ? link + "\n\n" : "\n")
                + "Facebook cannot be reached, so this can't be posted.");
        setContentView(text);
        setCanceledOnTouchOutside(true);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle parameters;

        public FeedDialogBuilder(Context context, String applicationId, Bundle parameters) {
            this.context = context;
            this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        }

        public WebDialog build() {
            return new WebDialog(context, parameters);
        }
    }
}
