package com.dalviza.melribex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

/**
 * Intents that open the device's SMS app.
 */
public final class Sms {

    private Sms() {
    }

    /**
     * A new message with the given text to the given numbers, in the default SMS app when the
     * device names one.
     */
    public static Intent createIntent(Context context, String body, String... recipients) {
        final String to = recipients != null ? android.text.TextUtils.join(";", recipients) : "";
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(to)))
                .putExtra("sms_body", body);
        final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        if (defaultSmsPackage != null) {
            intent.setPackage(defaultSmsPackage);
        }
        return intent;
    }
}
