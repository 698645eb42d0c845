/*
 * Switches the app to a backend environment chosen by index. It reads the same position from eight
 * parallel string arrays and stores each non-null value in Prefs. It then resets the Retrofit
 * client so the new base URLs take effect. Position 4 turns QA mode off, and any other position
 * turns it on.
 */
package com.dalviza.melribex.fragment.preference;

import android.content.Context;
import android.content.res.Resources;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.util.Prefs;

public class PreferenceController {
    public static void applyEnvironment(Context context, int environmentPosition) {
        Resources res = context.getResources();
        // Every array needs more than environmentPosition items; otherwise an exception is thrown
        // before any value is saved.
        String platformBaseUrl     = res.getStringArray(R.array.fg_strings_platform_urls)[environmentPosition];
        String webviewBaseUrl      = res.getStringArray(R.array.fg_strings_webview_urls)[environmentPosition];
        String dotComBaseUrl       = res.getStringArray(R.array.fg_strings_dotcom_urls)[environmentPosition];
        String apptimizeKey        = res.getStringArray(R.array.fg_strings_apptimize_keys)[environmentPosition];
        String amplitudeKey        = res.getStringArray(R.array.fg_strings_amplitude_keys)[environmentPosition];
        String gaKey               = res.getStringArray(R.array.fg_strings_ga_keys)[environmentPosition];
        String amazonAppId         = res.getStringArray(R.array.fg_strings_amazon_keys)[environmentPosition];
        String bucketRegion        = res.getStringArray(R.array.fg_strings_bucket_regions)[environmentPosition];

        if (platformBaseUrl != null)    Prefs.setPlatformBaseUrl(platformBaseUrl);
        if (webviewBaseUrl != null)     Prefs.setWebviewBaseUrl(webviewBaseUrl);
        if (dotComBaseUrl != null)      Prefs.setDotcomBaseUrl(dotComBaseUrl);
        if (apptimizeKey != null)       Prefs.setApptimizeKey(apptimizeKey);
        if (amplitudeKey != null)       Prefs.setAmplitudeKey(amplitudeKey);
        if (gaKey != null)              Prefs.setGoogleAnalyticsKey(gaKey);
        if (amazonAppId != null)        Prefs.setAmazonAppId(amazonAppId);
        if (bucketRegion != null)       Prefs.setBucketRegion(bucketRegion);

        // Runs after the Prefs writes, so the next client is built from the new URLs.
        RetrofitApiBuilder.resetRetrofit();
        // For example, position 4 yields false, and position 0 yields true.
        Prefs.setQaModeEnabled(environmentPosition != 4);
    }

}
