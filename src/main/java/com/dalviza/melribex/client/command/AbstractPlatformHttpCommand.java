package com.dalviza.melribex.client.command;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.device.DeviceApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Pairs;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.http.UnExpectedStatusCodeException;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import rx.observables.BlockingObservable;
import rx.schedulers.Schedulers;

/**
 * Base class for HTTP commands against the Melribex platform API. Adds the platform
 * headers to each request and registers the device when no access token is stored.
 *
 * @param <C> type of HttpCommand callbacks
 */
public abstract class AbstractPlatformHttpCommand<S, C extends AbstractPlatformHttpCommand.PlatformCallbacks>
        extends AbstractHttpCommand<S, C> {
    private boolean registerDevice = true;
    private boolean splitLines = false;
    public boolean connected = false;
    /**
     * Read once when the command object is built. A token saved to prefs afterwards is only picked
     * up if doExecute registers the device.
     */
    protected String accessToken = Prefs.getFgAccessToken();

    /**
     * Sends the request with this token instead of the one stored when the command was built
     * (e.g. a logout sent after the stored session was cleared).
     */
    public final void setAccessToken(String token) {
        this.accessToken = token;
    }

    /**
     * False for a command that obtains the access token itself: no device registration runs
     * before it.
     */
    protected final void setAuthenticationRequired(boolean required) {
        registerDevice = required;
    }

    @Override
    public final Request newRequest(Request.Method method) {
        Request request = super.newRequest(method);
        Pairs headers = new Pairs();
        headers.set("X-Melribex-ApiKey", "YOUR_MELRIBEX_API_KEY");
        headers.set("X-Melribex-AppVersion", Integer.toString(Android.getVersionCode()));
        headers.set("X-Melribex-Locale", Android.getLocale());
        headers.set("X-Melribex-DeviceBrand", Android.getDeviceModel());
        headers.set("X-Melribex-OsVersion", Android.getOsVersion());
        headers.set("X-Melribex-ConnectionType", Android.getNetworkType());
        // Entries are joined as key=value with commas, for example {a:1, b:2} becomes "a=1,b=2".
        // The header is omitted when there are no tests.
        Map<String, String> testInfo = ABTest.getTestInfo();
        if (!testInfo.isEmpty()) {
            headers.set("X-Melribex-TestGroups", Stream.of(testInfo.entrySet())
                            .map(e -> e.getKey() + "=" + e.getValue())
                            .collect(Collectors.joining(","))
            );
        }
        if (accessToken != null) {
            headers.set("X-Melribex-AccessToken", accessToken);
        }
        // Replaces any headers set by super.newRequest instead of adding to them.
        request.headers = headers;
        return request;
    }

    /**
     * If no token is stored, registers the device on the calling thread before running executeCommand.
     * Failures are logged selectively and always rethrown.
     */
    @Override
    protected final void doExecute(HttpClient client) throws HttpException, IOException {
        try {
            if (registerDevice && Strings.isEmpty(accessToken)) {
                if (AuthApi.isLoggedIn()) {
                    // Only a warning: registration still goes ahead while logged in.
                    Log.w("!!!!!!!!!RegisteringDevice", "You shouldn't be registering a device right now");
                }
                MetricsClient.logEvent("RegisteringDevice", MetricsClient.toMap(
                        "isLoggedIn", AuthApi.isLoggedIn(),
                        "userId", Optional.ofNullable(AuthApi.getCurrentUser()).map(User::getId).orElse(null),
                        "command", this.getClass().getName(),
                        "retrofit", false
                ));
                // Waits synchronously through BlockingObservable for registerDevice() and saves
                // the value it yields as the access token.
                Prefs.setFgAccessToken(
                        BlockingObservable.from(
                                new DeviceApi(MelribexApplication.getAppContext()).registerDevice()
                                        .observeOn(Schedulers.io()))
                                .single()
                );
                // Must run before executeCommand, because newRequest reads this field for every request
                // built after this point.
                accessToken = Prefs.getFgAccessToken();
            }
            executeCommand(client);

        } catch (Exception e) {
            // Expected HTTP and I/O failures are not reported; unexpected status codes and other errors are
            boolean recordException = UnExpectedStatusCodeException.class.isAssignableFrom(e.getClass())
                    || !(HttpException.class.isAssignableFrom(e.getClass()) || IOException.class.isAssignableFrom(e.getClass()));
            if (recordException) {
                MetricsClient.logException(e);
            }
            // Rethrown so callers still see the failure. Only HttpException, IOException or
            // unchecked exceptions can reach here, so the throws clause holds.
            throw e;
        }
    }


    /**
     * Subclass request logic. It runs only after any needed device registration has finished.
     */
    protected abstract void executeCommand(HttpClient client) throws HttpException, IOException;

    /**
     * Reads the whole body into memory and decodes it with the platform default charset. An
     * IOException is rethrown as Json.JsonException.
     */
    protected final JsonNode parseBody(Response response) {
        try {
            final String body = new String(IO.toByteArray(response.getContent()));
            JsonNode result = Json.parseTree(body);
            if (this.splitLines) body.split("[\r\n]");
            return result;

        } catch (IOException e) {
            throw new Json.JsonException(e);
        }
    }

    /**
     * Jackson returns null when "data" is absent, so callers that dereference the result fail on
     * such responses.
     */
    protected final JsonNode parseData(Response response) {
        return parseBody(response).get("data");
    }

    /**
     * Throws unless success is true. The server's error message is used only when error.code is
     * present.
     */
    protected static void checkSuccess(JsonNode response) throws HttpException {
        if (!isSuccess(response)) {
            if (response != null && response.hasNonNull("error") && response.get("error").hasNonNull("code")) {
                String errorCode = response.get("error").get("code").asText();
                String errorMessage = response.get("error").path("message").asText();
                throw new HttpException("Error from server: " + errorMessage);
            }
            throw new HttpException("ApiResponse.success == false");
        }
    }

    /**
     * False for a null response or a missing or null "success". Otherwise Jackson's asBoolean
     * applies, so {"success":1} is true and {"success":"yes"} is false.
     */
    protected static boolean isSuccess(JsonNode response) {
        return response != null && response.hasNonNull("success")
               && response.get("success").asBoolean();
    }

    /**
     * Anything starting with "http", including "https", is used as given. "/v2/x" becomes the base
     * URL plus "/v2/x".
     */
    protected static String resolveUrl(String url) {
        return url.startsWith("http") ? url : Prefs.getPlatformBaseUrl() + url;
    }

    /**
     * onError is final so the offline toast always shows. Subclasses override handleError instead.
     */
    public abstract static class PlatformCallbacks extends AbstractHttpCommand.Callbacks {
        @Override
        public final void onError(Throwable throwable) {
            // If we don't have an internet connection, show a message.
            if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                Toasts.forResource(R.string.fg_string_no_internet_connection).show();
            }
            handleError(throwable);
        }

        /**
         * Does nothing by default.
         */
        public void handleError(Throwable throwable) {
        }

        /**
         * The command's name for logs; subclasses give their own.
         */
        protected String getCommandName() {
            return getClass().getSimpleName();
        }
    }

}
