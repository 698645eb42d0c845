/*
 * OkHttp interceptor that stamps each outgoing API request with app, device, locale, network,
 * timezone and experiment headers, then attaches an access token. When no token is stored, a
 * request carrying the X-Melribex-AccessTokenOptional marker goes out without one. Any other
 * request first registers the device synchronously, stores the returned token in Prefs and then
 * uses it. The marker header is removed on both paths, so the server never receives it.
 */
package com.dalviza.melribex.api;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.device.DeviceApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.CarrierRegion;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.ss.android.common.applog.AppLog;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import rx.observables.BlockingObservable;

public class MelribexInterceptor
        implements Interceptor
{
    public Response intercept(Interceptor.Chain chain)
            throws IOException
    {
        // header() replaces any caller-set value of the same name. The offset is in milliseconds
        // divided by 1000, so UTC+5:30 gives 19800000 / 1000 = 19800 seconds.
        final Request.Builder builder = chain.request().newBuilder()
                .header("X-Melribex-ApiKey", "YOUR_MELRIBEX_API_KEY")
                .header("X-Melribex-AppVersion", Integer.toString(Android.getVersionCode()))
                .header("X-Melribex-AppVersionName", Android.getVersionName())
                .header("X-Melribex-Locale", Android.getLocale())
                .header("X-Melribex-DeviceBrand", Android.getDeviceModel())
                .header("X-Melribex-OsVersion", Android.getOsVersion())
                .header("X-Melribex-ConnectionType", Android.getNetworkType())
                .header("X-Melribex-TimezoneOffset", String.valueOf(Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 1000))
                .header("X-Melribex-TimezoneName", Calendar.getInstance().getTimeZone().getID());
        // addHeader appends rather than replaces, and the header is absent when the Optional
        // region is empty.
        CarrierRegion.getCarrierRegion().ifPresent(region -> builder.addHeader("X-Melribex-CarrierRegion", region));
        Request request = builder.build();
        final String serverDeviceId = AppLog.getServerDeviceId();
        if (!Strings.isEmpty(serverDeviceId)) {
            request = request.newBuilder().header("X-Bytedance-DeviceId", serverDeviceId).build();
        }
        final String installId = Android.getInstallId();
        if (!Strings.isEmpty(installId)) {
            request = request.newBuilder().header("X-Bytedance-InstallId", installId).build();
        }
        final Map<String, String> testInfo = ABTest.getTestInfo();
        if (!testInfo.isEmpty()) {
            // Entries are joined as key=value pairs separated by commas, so {a=1, b=2} gives
            // a=1,b=2 in the map's iteration order.
            request = request.newBuilder().header("X-Melribex-TestGroups",
                    Stream.of(testInfo.entrySet())
                          .map(entry -> entry.getKey() + "=" + entry.getValue())
                          .collect(Collectors.joining(","))
            ).build();
        }
        final Map<String, String> values = ByteDanceABTest.getInstance().values;
        if (!values.isEmpty()) {
            // Only the map's values are sent, comma-joined; the keys are not part of this header.
            request = request.newBuilder().header("X-Bytedance-TestGroups",
                    Stream.of(values.values())
                          .collect(Collectors.joining(","))
            ).build();
        }
        final String fgAccessToken = Prefs.getFgAccessToken();
        Response proceed;
        // A token-optional request skips the token only when none is stored; if one exists, it
        // still gets the token in the else branch.
        if (Strings.isEmpty(fgAccessToken) && request.header("X-Melribex-AccessTokenOptional") != null) {
            Log.d("FG/MelribexInterceptor", "Allowing API request without AccessToken");
            proceed = chain.proceed(request.newBuilder().removeHeader("X-Melribex-AccessTokenOptional").build());
        }
        else {
            String access_token;
            if (Strings.isEmpty(fgAccessToken)) {
                Log.d("FG/MelribexInterceptor", "Device may not be registered, registering device first");
                // Being logged in at this point is only logged, and registration still proceeds.
                if (AuthApi.isLoggedIn()) {
                    Log.e("!!!!!!!!!RegisteringDevice", "You shouldn't be registering a device right now");
                }
                MetricsClient.logEvent("RegisteringDevice", MetricsClient.toMap(
                        "isLoggedIn", AuthApi.isLoggedIn(),
                        "userId", Optional.ofNullable(AuthApi.getCurrentUser()).map(User::getId).orElse(null),
                        "requestUrl", request.url().toString(),
                        "requestMethod", request.method(),
                        "retrofit", true));
                try {
                    // This blocks the OkHttp thread until registration emits. single() throws on
                    // an empty or multi-item result, and that exception lands in the catch below.
                    access_token = BlockingObservable.from(new DeviceApi(MelribexApplication.getAppContext()).registerDevice()).single();
                }
                catch (RuntimeException ex) {
                    // IOException is the checked type intercept may throw, so callers see the
                    // failure as a failed call.
                    throw new IOException("Unable to get access token for Device");
                }
                if (Strings.isEmpty(access_token)) {
                    throw new IOException("Unable to get access token for Device");
                }
                // Once the token is persisted, later requests take the else branch and skip
                // registration.
                Prefs.setFgAccessToken(access_token);
            }
            else {
                access_token = fgAccessToken;
            }
            proceed = chain.proceed(request.newBuilder().removeHeader("X-Melribex-AccessTokenOptional").header("X-Melribex-AccessToken", access_token).build());
        }
        return proceed;
    }
}
