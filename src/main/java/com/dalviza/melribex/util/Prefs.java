/*
 * Keeps the app's settings, linked-account tokens, onboarding flags, A/B test data and
 * server-supplied parameters in one private SharedPreferences file, which is opened once when the
 * class loads. The typed getters and setters funnel through a few small private and public put/get
 * helpers, and every write in the class commits synchronously. Many URL and key getters return a
 * stored override when one exists and otherwise fall back to an entry of a resource string array.
 * That entry is chosen by the QA mode flag, so setQaModeEnabled changes what those getters return
 * on their next call. Structured values such as the user, pending actions, A/B content and server
 * parameters are stored as JSON strings and parsed again on each read.
 */
package com.dalviza.melribex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.ByteDanceABContent;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.content.NetworkConnectionMonitor;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.events.user.NotLoggedInEvent;
import com.dalviza.melribex.tw.TwitterClient;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared preferences utilities.
 */
public class Prefs {

    /**
     * This runs in the class initializer, so MelribexApplication.getAppContext() must already
     * return a context the first time any Prefs member is touched. If it throws here, every later
     * use of Prefs fails with a class initialization error.
     */
    private static final SharedPreferences prefs = MelribexApplication
            .getAppContext()
            .getSharedPreferences("MelribexPrefs", Context.MODE_PRIVATE);

    /**
     * The string values are the names the data is stored under, not the constant names. Changing a
     * value orphans whatever earlier runs wrote under the old string, and readers then see their
     * defaults.
     */
    public static final String WEBVIEW_BASE_URL = "fg_webview_base_url";
    public static final String DOTCOM_BASE_URL = "fg_dotcom_base_url";
    public static final String APPTIMIZE_KEY = "fg_apptimize_key";
    public static final String AMPLITUDE_KEY = "fg_amplitude_key";
    public static final String APPBOY_KEY = "fg_appboy_key";
    public static final String AMAZON_APP_ID = "fg_amazon_app_id";
    private static final String GOOGLE_ANALYTICS_KEY = "fg_google_analytics_key";
    private static final String PLATFORM_BASE_URL = "fg_platform_base_url";
    private static final String QA_MODE_ENABLED = "fg_qa_mode_enabled";
    /**
     * Written by setFirstInstallTime as a "yyyy-MM-dd HH:mm:ss" string and read back through
     * parseDateTime, so both sides must keep the same pattern.
     */
    private static final String PREFS_FIRST_INSTALL_TIME = "fg_pref_first_install_time";

    /**
     * Both display flags default to true in their getters, so a fresh install shows the watermark
     * and the username until they are turned off.
     */
    public static final String FG_PREF_WATERMARK = "use_watermark";
    public static final String FG_PREF_USERNAME = "show_username";
    public static final String FG_PREF_VIDEO_QUALITY = "fg_pref_video_quality";
    /**
     * This key is the only value clearAll keeps, and getDeviceId creates it lazily the first time
     * it is read.
     */
    public static final String FG_DEVICE_ID = "fg_device_id";

    /**
     * Holds a long that getTimeSkew reads with a default of 0 when it was never set.
     */
    private static final String FG_TIME_SKEW = "fg_time_skew";
    private static final String FG_TWITTER_ACCESS_TOKEN = "tw_access_token";
    private static final String FG_TWITTER_ACCESS_TOKEN_SECRET = "tw_access_token_secret";
    private static final String FG_TWITTER_USER_ID = "tw_user_id";
    private static final String FG_TWITTER_USER_NAME = "tw_user_name";
    private static final String FG_IG_ACCESS_TOKEN = "ig_access_token";
    private static final String FG_GP_ACCESS_TOKEN = "gp_access_token";
    private static final String BUCKET_REGION = "fg_pref_bucket_region";
    private static final String FG_GPH_USER_NAME = "gph_user_name";
    private static final String FG_GCM_REG_ID = "fg_gcm_reg_id";
    private static final String FG_GCM_APP_VERSION = "fg_gcm_app_version";
    private static final String FG_ACCESS_TOKEN = "fg_access_token";
    private static final String FG_FACEBOOK_ACCESS_TOKEN = "fb_access_token";
    private static final String FG_FACEBOOK_USER_NAME = "fb_user_name";
    private static final String FG_FACEBOOK_FULL_NAME = "fb_full_name";
    /**
     * Holds one JSON object that maps action keys to string values; getPendingActionJson,
     * putPendingAction, removePendingAction and getPendingAction all share it.
     */
    private static final String FG_PENDING_ACTION = "fg_pending_action";
    /**
     * Holds the JSON form of the User written by setUser; getUser treats a missing or empty value
     * as "no user".
     */
    private static final String FG_USER_OBJECT = "fg_user_object";
    /**
     * Stores 1 for fill or 0 for fit; getAutoCropMode falls back to 1 when nothing is stored.
     */
    private static final String FG_AUTO_CROP_MODE = "auto_crop_mode";
    private static final String FG_PREF_ENABLE_HTTP_DEBUG = "fg_pref_enable_http_debug";
    private static final String FG_PREF_ENABLE_VIDEO_DEBUG = "fg_pref_enable_video_debug";
    private static final String FG_OGL_MAX_TEX_SIZE = "fg_ogl_max_tex_size";
    private static final String SHOW_FPS_VIEW = "show_fps_view";
    private static final String FG_PENDING_FOLLOW_USER_ID = "fg_pending_follow_user_id";
    private static final String FIND_FRIENDS_FACEBOOK_ENABLED = "findFriendsFacebookEnabled";
    /**
     * Read as a JSON object by the server-switched feature checks, each of which parses it again
     * with "{}" as the fallback when it is absent.
     */
    private static final String PREF_SERVER_PARAMETERS = "pref_server_parameters";
    private static final String FG_PREF_HAS_SEEN_FIRST_LAUNCH_DIALOG = "fg_has_seen_first_launch_dialog";
    private static final String FG_PREF_HAS_LOGGED_IN_BEFORE = "fg_pref_has_logged_in_before";
    /**
     * Consumed by getLastMelribexCreated, which deletes it on every read that finds a value.
     */
    private static final String FG_LAST_FLIP_CREATED_OBJECT = "fg_last_flip_created_object";
    private static final String FG_FLIP_FOR_CHALLENGE = "fg_challenge_created_from";

    /**
     * The stored integer differs from the mode callers pass in: setAutoPlayMode writes 2 for mode
     * 1, and getAutoPlayMode maps stored values back.
     */
    private static final String FG_PREF_AUTO_PLAY = "fg_pref_auto_play";
    /**
     * Despite the name, this key holds a boolean flag, read by hasUnreadActivity and written by
     * setUnreadActivity.
     */
    private static final String FG_PREF_UNREAD_ACTIVITY_COUNT = "fg_pref_unread_activity_count";
    private static final String FG_PREF_UNREAD_ACTIVITY_LAST_VIEWED = "fg_pref_unread_activity_last_viewed";
    private static final String FG_PREF_HAS_UNREAD_FOLLOWING = "fg_has_unread_following";
    /**
     * Holds epoch milliseconds from Dates.now(); getLong returns 0 for it before the first denial.
     */
    private static final String FG_PREF_LAST_DATE_UPDATE_DENIED = "pref_last_date_update_denied";
    private static final String FG_PREF_LAST_DATE_SURVEY_SHOWN = "pref_last_date_survey_shown";
    private static final String FG_PREF_SURVEY_SHOW = "pref_survey_should_show";

    public static final String SET_AVATAR_AFTER_CREATE = "pref_set_avatar_after_create_shown";
    public static final String SET_AVATAR_AFTER_COMMENT = "pref_set_avatar_after_comment_shown";

    private static final String FG_PREF_PHONE_NUMBER = "fg_pref_phone_number";

    // Onboarding Tool Tips
    private static final String FG_PREF_HAS_CLICKED_EFFECTS_TOOLS_VER8_12 = "fg_pref_has_clicked_effects_tool_ver8_12";
    /**
     * The version suffix is part of the stored string. Changing the string starts every user over
     * with false, so the matching hint shows again.
     */
    private static final String FG_PREF_HAS_CLICKED_DRAW_TOOLS_VER8_14 = "fg_pref_has_clicked_draw_tool_ver8_14";
    private static final String FG_PREF_HAS_CLICKED_FACE_STICKER_VER8_18 = "fg_pref_has_clicked_face_sticker_ver8_18";
    private static final String FG_PREF_HAS_CLICKED_BEAUTIFY_VER8_18 = "fg_pref_has_clicked_beautify_ver8_18";
    private static final String FG_PREF_HAS_CLICKED_CAMERA_TAB_BUTTON_VER8_18 = "fg_pref_has_clicked_camera_tab_button_ver8_18";
    private static final String FG_PREF_HAS_SEEN_CAMERA_LABELS_VER8_19 = "fg_pref_has_seen_camera_labels_ver8_19";

    /**
     * Despite the name, this holds an int count that getUpdatePromptCount and setUpdatePromptCount
     * read and write.
     */
    private static final String FG_PREF_LAST_DATE_PROMPT_FOR_UPDATE = "pref_update_prompt_count";

    /**
     * These three keys hold the A/B content as JSON, the participation string (empty when none)
     * and the client-side groups as a JSON object string.
     */
    private static final String FG_BYTEDANCE_AB_TEST = "fg_bytedance_ab_test";
    private static final String FG_BYTEDANCE_AB_TEST_PARTICIPATION = "fg_bytedance_ab_test_participation";
    private static final String FG_BYTEDANCE_AB_TEST_GROUPS_IN_CLIENT = "fg_bytedance_ab_test_groups_in_client";

    private static final String FG_APPLOG_EVENT_SENDER_HOST = "fg_applog_event_sender_host";
    private static final String FG_PREF_LAST_VERSION_CODE = "fg_pref_last_version_code";

    /**
     * Both swipe guides default to showing and are turned off only through their dismiss methods.
     */
    private static final String SHOW_SWIPE_UP_GUIDE = "fg_pref_show_siwpe_up_guide";
    private static final String SHOW_SWIPE_LEFT_GUIDE = "fg_pref_show_swipe_left_guide";
    /**
     * Holds only a date, formatted with the same "YYYY-MM-dd" pattern that wasPromotionSeenToday
     * formats the current date with.
     */
    private static final String FG_PREF_PROMOTION_LAST_SEEN_DATE = "fg_pref_promotion_last_seen_date";

    /**
     * Holds a plain int. Nothing in this class resets it per day, so the caller decides when the
     * count starts over.
     */
    private static final String FG_PREF_SHOW_SHARE_GUIDE_COUNT_PER_DAY = "fg_pref_show_share_guide_count_per_day";

    private static final String FG_PREF_LAST_SHOW_SHARE_GUIDE_DATE_TIME = "fg_pref_last_show_share_guide_date_time";

    /**
     * Holds epoch milliseconds as a long, with 0 meaning it was never set.
     */
    private static final String FG_BYTEDANCE_PUSH_LAST_SHOW_TIME_IN_MILLISECONDS = "fg_bytedance_push_last_show_time_in_milliseconds";


    /**
     * Clears the whole file except the device id. The id is read first and written back after the
     * clear; without that, getDeviceId would create a new UUID afterwards.
     */
    @SuppressLint("CommitPrefEdits")
    public static void clearAll() {
        Log.d("Prefs", "CLEARING ALL PREFERENCES!");
        final String deviceId = getString(FG_DEVICE_ID, null);
        prefs.edit().clear().commit();
        // A null or empty id is not written back, so the next getDeviceId call creates a fresh
        // one.
        if (!Strings.isEmpty(deviceId)) {
            putString(FG_DEVICE_ID, deviceId);
        }
    }

    /**
     * Besides the flag itself, this changes which resource entry the URL and key getters fall back
     * to and which server API key getServerApiKey picks. Stored overrides win either way.
     */
    public static void setQaModeEnabled(boolean isOn) {
        Prefs.putBoolean(QA_MODE_ENABLED, isOn);
    }

    public static boolean isQaModeEnabled() {
        return Prefs.getBoolean(QA_MODE_ENABLED, false);
    }

    public static boolean isVideoDebugEnabled() {
        return Prefs.getBoolean(FG_PREF_ENABLE_VIDEO_DEBUG, false);
    }

    public static void setVideoDebugEnabled(boolean isOn) {
        Prefs.putBoolean(FG_PREF_ENABLE_VIDEO_DEBUG, isOn);
    }

    public static boolean isHttpDebugEnabled() {
        return Prefs.getBoolean(FG_PREF_ENABLE_HTTP_DEBUG, false);
    }

    public static void setHttpDebugEnabled(boolean isOn) {
        Prefs.putBoolean(FG_PREF_ENABLE_HTTP_DEBUG, isOn);
    }

    /**
     * Hands out the last created melribex at most once: the stored value is removed in the
     * finally block whether parsing succeeds or throws. A parse failure is reported to metrics and
     * yields null.
     */
    @Nullable
    public static Melribex getLastMelribexCreated() {

        // getString returns null when the key is absent, and the Optional turns that into the
        // empty case that skips straight to return null.
        Optional<String> optMelribexString = Optional.ofNullable(Prefs.getString(FG_LAST_FLIP_CREATED_OBJECT, null));

        if (optMelribexString.isPresent()) {

            try {

                // If Json.parse returns null, map yields an empty Optional and orElse gives null.
                // A parse exception goes to the catch block instead.
                return optMelribexString.map(s -> Json.parse(Melribex.class, s)).orElse(null);

            } catch (Exception e) {

                // After logging, control leaves the try block, the finally block removes the
                // value, and the method falls through to return null.
                MetricsClient.logException(e);

            } finally {

                Prefs.removeValue(FG_LAST_FLIP_CREATED_OBJECT);
            }
        }

        return null;
    }

    public static void setChallengeCreatedFrom(final String challengeId) {
        Prefs.putString(FG_FLIP_FOR_CHALLENGE, challengeId);
    }

    @SuppressWarnings("unused")
    public static String getPendingFollowUserId() {

        return Prefs.getString(FG_PENDING_FOLLOW_USER_ID, null);
    }

    @SuppressWarnings("unused")
    public static void clearPendingFollowUserId() {

        Prefs.removeValue(FG_PENDING_FOLLOW_USER_ID);
    }

    public static void markFirstLaunchDialogSeen() {

        Prefs.putBoolean(FG_PREF_HAS_SEEN_FIRST_LAUNCH_DIALOG, true);
    }


    public static boolean hasSeenFirstLaunchDialog() {

        return Prefs.getBoolean(FG_PREF_HAS_SEEN_FIRST_LAUNCH_DIALOG, false);
    }

    public static void markLoggedInBefore() {

        Prefs.putBoolean(FG_PREF_HAS_LOGGED_IN_BEFORE, true);
    }

    public static void setOglMaxTexSize(int oglMaxTexSize) {

        Prefs.putInt(FG_OGL_MAX_TEX_SIZE, oglMaxTexSize);
    }

    public static int getOglMaxTexSize() {

        // Returns 2048 until setOglMaxTexSize has stored a value.
        return Prefs.getInt(FG_OGL_MAX_TEX_SIZE, 2048);
    }

    public static boolean isFindFriendsFacebookEnabled() {

       // An absent parameters value parses from "{}". The method then looks up a single field in
       // the resulting tree.
       JsonNode prefServerParams = Json.parseTree(Prefs.getString(PREF_SERVER_PARAMETERS, "{}"));

        JsonNode findFriendsFacebookEnabledNode = prefServerParams.get(FIND_FRIENDS_FACEBOOK_ENABLED);

        // A missing field means enabled. Otherwise Jackson's asBoolean decides:
        // {"findFriendsFacebookEnabled":false} gives false, a nonzero number gives true, and text
        // other than "true" gives false.
        return findFriendsFacebookEnabledNode == null || findFriendsFacebookEnabledNode.asBoolean();
    }

    /**
     * Stores all four values, each with its own commit, before fetchAccountSettings runs, so
     * anything it reads from these keys already sees the new credentials.
     */
    public static void saveTwitterCredentials(String accessToken, String accessTokenSecret, String userId, String userName) {
        Prefs.putString(FG_TWITTER_ACCESS_TOKEN, accessToken);
        Prefs.putString(FG_TWITTER_ACCESS_TOKEN_SECRET, accessTokenSecret);
        Prefs.putString(FG_TWITTER_USER_ID, userId);
        Prefs.putString(FG_TWITTER_USER_NAME, userName);

        TwitterClient.fetchAccountSettings();
    }

    /**
     * Removes the same four keys that saveTwitterCredentials writes, which makes
     * hasTwitterAccessToken false afterwards.
     */
    public static void clearTwitterCredentials() {
        Prefs.removeValue(FG_TWITTER_ACCESS_TOKEN);
        Prefs.removeValue(FG_TWITTER_ACCESS_TOKEN_SECRET);
        Prefs.removeValue(FG_TWITTER_USER_ID);
        Prefs.removeValue(FG_TWITTER_USER_NAME);
    }

    public static String getTwitterUserId() {
        return Prefs.getString(FG_TWITTER_USER_ID, null);
    }

    public static String getTwitterAccessToken() {
        return Prefs.getString(FG_TWITTER_ACCESS_TOKEN, null);
    }

    public static String getTwitterAccessTokenSecret() {
        return Prefs.getString(FG_TWITTER_ACCESS_TOKEN_SECRET, null);
    }

    public static String getTwitterUserName() {
        return Prefs.getString(FG_TWITTER_USER_NAME, null);
    }

    public static void setTwitterUserName(String name) {
        Prefs.putString(FG_TWITTER_USER_NAME, name);
    }

    public static boolean hasTwitterAccessToken() {
        // Only a missing value counts as absent, so a stored empty string still returns true.
        return Prefs.getString(FG_TWITTER_ACCESS_TOKEN, null) != null;
    }

    public static void setGphUserName(String userGphName) {
        Prefs.putString(FG_GPH_USER_NAME, userGphName);
    }

    public static void clearGphUserName() {
        Prefs.removeValue(FG_GPH_USER_NAME);
    }

    public static String getGphUserName() {
        return Prefs.getString(FG_GPH_USER_NAME, null);
    }

    public static void setBucketRegion(String bucketRegion) {
        Prefs.putString(BUCKET_REGION, bucketRegion);
    }

    public static String getBucketRegion() {
        // Falls back to a fixed region string when setBucketRegion was never called.
        return Prefs.getString(BUCKET_REGION, "us-east-1");
    }

    public static String getIgAccessToken() {
        return Prefs.getString(FG_IG_ACCESS_TOKEN, null);
    }

    public static boolean hasIgAccessToken() {
        return Prefs.getString(FG_IG_ACCESS_TOKEN, null) != null;
    }

    public static void setIgAccessToken(String token) {
        Prefs.putString(FG_IG_ACCESS_TOKEN, token);
    }

    public static void setGpAccessToken(String token) {
        Prefs.putString(FG_GP_ACCESS_TOKEN, token);
    }

    public static String getGpAccessToken() {
        return Prefs.getString(FG_GP_ACCESS_TOKEN, null);
    }

    public static void setFbAccessToken(String token) {
        Prefs.putString(FG_FACEBOOK_ACCESS_TOKEN, token);
    }

    /**
     * Besides the token and the two name keys, this also removes two count keys that appear here
     * only as literals.
     */
    public static void clearFacebookCredentials() {
        Prefs.removeValue(FG_FACEBOOK_ACCESS_TOKEN);
        Prefs.removeValue("fb_album_count");
        Prefs.removeValue("fb_friend_count");
        Prefs.removeValue(FG_FACEBOOK_USER_NAME);
        Prefs.removeValue(FG_FACEBOOK_FULL_NAME);
    }

    public static String getFbAccessToken() {
        return Prefs.getString(FG_FACEBOOK_ACCESS_TOKEN, null);
    }

    public static boolean hasFbAccessToken() {
        return Prefs.getString(FG_FACEBOOK_ACCESS_TOKEN, null) != null;
    }

    public static String getFbUserName() {
        return Prefs.getString(FG_FACEBOOK_USER_NAME, null);
    }

    /**
     * Falls back to an empty object both when nothing is stored ("{}") and when the stored text is
     * not valid JSON. The next write then replaces the unreadable text.
     */
    private static JSONObject getPendingActionJson() {
        String json = Prefs.getString(FG_PENDING_ACTION, "{}");
        JSONObject obj;

        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            obj = new JSONObject();
        }

        return obj;
    }

    /**
     * Reads, changes and rewrites the whole object, so the other keys come through as they were
     * read. Android's JSONObject.put removes the mapping when value is null.
     */
    public static void putPendingAction(final String key, final String value) {

        JSONObject obj = getPendingActionJson();
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            // org.json throws here for a null key, and the object is then saved back unchanged.
            e.printStackTrace();
        }
        Prefs.putString(FG_PENDING_ACTION, obj.toString());
    }

    public static String removePendingAction(final String key) {
        JSONObject obj = getPendingActionJson();
        // remove returns the old value, or null if the key was absent. The cast assumes
        // putPendingAction stored a String there.
        String ret = (String) obj.remove(key);
        // The object is written back even when the key was missing, which leaves the stored data
        // the same apart from its formatting.
        Prefs.putString(FG_PENDING_ACTION, obj.toString());

        return ret;
    }

    /**
     * New photos are cropped to fill the square frame (auto crop mode 1).
     */
    public static void setDefaultCropAspectFill() {
        Prefs.putInt(FG_AUTO_CROP_MODE, 1);
    }

    /**
     * New photos keep their original aspect, fitted into the frame (auto crop mode 0).
     */
    public static void setDefaultCropAspectFit() {
        Prefs.putInt(FG_AUTO_CROP_MODE, 0);
    }

    public static void removeIgAccessToken() {
        Prefs.removeValue(FG_IG_ACCESS_TOKEN);
    }

    public static int getAutoCropMode() {
        // Defaults to 1, so photos fill the frame until setDefaultCropAspectFit is called.
        return getInt(FG_AUTO_CROP_MODE, 1);
    }

    public static boolean isWatermarkEnabled() {
        // The watermark stays on by default until setWatermarkEnabled(false) is called.
        return Prefs.getBoolean(FG_PREF_WATERMARK, true);
    }

    public static void setWatermarkEnabled(boolean enabled) {
        Prefs.putBoolean(FG_PREF_WATERMARK, enabled);
    }

    public static boolean isUsernameShown() {
        return Prefs.getBoolean(FG_PREF_USERNAME, true);
    }

    public static void setUsernameShown(boolean enabled) {
        Prefs.putBoolean(FG_PREF_USERNAME, enabled);
    }

    public static void setFpsViewEnabled(boolean enabled) {
        Prefs.putBoolean(SHOW_FPS_VIEW, enabled);
    }

    /**
     * The method is synchronized on the class, so two concurrent first calls cannot each generate
     * and store a different UUID. The first caller stores the id, and the second reads it.
     */
    public synchronized static String getDeviceId() {
        String deviceId = Prefs.getString(Prefs.FG_DEVICE_ID, null);

        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            Prefs.putString(Prefs.FG_DEVICE_ID, deviceId);
        }

        return deviceId;
    }

    public static void setGcmAppVersion(int versionCode) {
        Prefs.putInt(FG_GCM_APP_VERSION, versionCode);
    }

    /**
     * The app version for which the push registration id was stored (0 if none was).
     */
    public static int getGcmAppVersion() {
        // A result of 0 is never a real stored version unless 0 was set, so callers can compare it
        // with the current version code to tell if the id needs renewing.
        return Prefs.getInt(FG_GCM_APP_VERSION, 0);
    }

    public static void setTimeSkew(long timeSkew) {
        Prefs.putLong(FG_TIME_SKEW, timeSkew);
    }

    public static long getTimeSkew() {
        // Returns 0 when no skew has been stored.
        return Prefs.getLong(FG_TIME_SKEW);
    }

    public static void setGcmRegId(String gcmRegId) {
        Prefs.putString(FG_GCM_REG_ID, gcmRegId);
    }

    public static String getGcmRegId() {
        return Prefs.getString(FG_GCM_REG_ID, null);
    }

    /**
     * Blank covers null, empty and whitespace-only tokens. In that case the value returned is the
     * result of the second read, whatever it is.
     */
    public static String getFgAccessToken() {
        String token = Prefs.getString(FG_ACCESS_TOKEN, null);

        // Log a bug if we are registering an access token incorrectly.
        if (StringUtil.isBlank(token)) {
            token = getString(FG_ACCESS_TOKEN, null);
            if (!StringUtil.isBlank(token)) {
                MetricsClient.logEvent("RegisteringDeviceBug", new HashMap<String, Object>());
                Log.e("!!!!!!!!!RegisteringDevice", "A second call to getFgAccessToken returned a non null value!");
            }

        }

        return token;
    }

    public static boolean hasFgAccessToken() {
        // Only null counts as missing here. A stored empty or blank token still makes this true,
        // even though getFgAccessToken treats blank as worth a second read.
        return Prefs.getFgAccessToken() != null;
    }

    public static void setFgAccessToken(String token) {
        Prefs.putString(FG_ACCESS_TOKEN, token);
    }

    public static void clearFgAccessToken() {
        Prefs.removeValue(FG_ACCESS_TOKEN);
    }

    /**
     * Returns null for both "never stored" and "stored but unparseable". Only the second case also
     * sends an event and logs the user out.
     */
    public static User getUser() {
        final String userString = Prefs.getString(Prefs.FG_USER_OBJECT, "");
        if (Strings.isEmpty(userString)) {
            return null;
        }
        try {
            return Json.parse(User.class, userString);
        } catch (Throwable e) {
            Log.e("Prefs", "Error getUserObject: " + e.getMessage());
            NotLoggedInEvent event = new NotLoggedInEvent();
            event.location = "Prefs_getUserObject";
            event.send();
            // Logout runs before null is returned, so a caller never sees a partly parsed user
            // while the session is still active.
            AuthApi.logout();
            return null;
        }
    }

    public static void setUser(final User user) {
        Prefs.putString(Prefs.FG_USER_OBJECT, Json.toJson(user));
    }

    public static void clearUser() {
        Prefs.removeValue(Prefs.FG_USER_OBJECT);
    }

    public static String getWebviewBaseUrl() {
        // A stored override always wins. Otherwise the entry comes from the resource array, and
        // nothing is cached, so the next call repeats the lookup.
        String baseUrl = Prefs.getString(Prefs.WEBVIEW_BASE_URL, null);

        if (baseUrl == null) {
            final Resources resources = MelribexApplication.getAppContext()
                                                            .getResources();

            // With QA mode on the fallback is entry 2, otherwise entry 4, so the array needs at
            // least five entries or the lookup throws ArrayIndexOutOfBoundsException.
            final int index = Prefs.getBoolean(QA_MODE_ENABLED, false) ? 2 : 4;

            baseUrl = resources.getStringArray(R.array.fg_strings_webview_urls)[index];
        }

        return baseUrl;
    }

    public static void setWebviewBaseUrl(String url) {
        Prefs.putString(Prefs.WEBVIEW_BASE_URL, url);
    }

    public static String getDotcomBaseUrl() {
        // Follows the same override-then-resource rule as getWebviewBaseUrl, using the dotcom URL
        // array.
        String baseUrl = Prefs.getString(Prefs.DOTCOM_BASE_URL, null);

        if (baseUrl == null) {
            final Resources resources = MelribexApplication.getAppContext()
                                                            .getResources();

            final int index = Prefs.getBoolean(QA_MODE_ENABLED, false) ? 2 : 4;

            baseUrl = resources.getStringArray(R.array.fg_strings_dotcom_urls)[index];
        }

        return baseUrl;
    }

    public static void setDotcomBaseUrl(String url) {
        Prefs.putString(Prefs.DOTCOM_BASE_URL, url);
    }

    public static String getPlatformBaseUrl() {
        // Follows the same rule with the platform URL array; setPlatformBaseUrl supplies the
        // override.
        String baseUrl = Prefs.getString(Prefs.PLATFORM_BASE_URL, null);

        if (baseUrl == null) {
            final Resources resources = MelribexApplication.getAppContext()
                                                            .getResources();

            final int index = Prefs.getBoolean(QA_MODE_ENABLED, false) ? 2 : 4;

            baseUrl = resources.getStringArray(R.array.fg_strings_platform_urls)[index];
        }

        return baseUrl;
    }

    public static void setApptimizeKey(String url) {
        Prefs.putString(Prefs.APPTIMIZE_KEY, url);
    }

    public static void setAmplitudeKey(String amplitudeKey) {
        Prefs.putString(Prefs.AMPLITUDE_KEY, amplitudeKey);
    }

    /**
     * The Google Analytics property the app reports to: the stored one, else the environment's
     * default (index 2 in QA mode, 4 otherwise).
     */
    public static String getGoogleAnalyticsKey() {
        // Like the URL getters, this needs the ga_keys array to have at least five entries for the
        // index 4 lookup.
        String key = Prefs.getString(Prefs.GOOGLE_ANALYTICS_KEY, null);
        if (key == null) {
            final Resources resources = MelribexApplication.getAppContext().getResources();
            final int index = Prefs.getBoolean(QA_MODE_ENABLED, false) ? 2 : 4;
            key = resources.getStringArray(R.array.fg_strings_ga_keys)[index];
        }
        return key;
    }

    public static void setGoogleAnalyticsKey(String url) {
        Prefs.putString(Prefs.GOOGLE_ANALYTICS_KEY, url);
    }

    public static void setAmazonAppId(String url) {
        Prefs.putString(Prefs.AMAZON_APP_ID, url);
    }

    // Pick the server api key based on QA mode
    public static String getServerApiKey() {
        String apiKey;

        final Resources resources = MelribexApplication.getAppContext()
                                                        .getResources();

        // The index runs the other way from the getters above, with 0 in QA mode and 1 otherwise.
        // No stored override is consulted.
        final int index = !Prefs.getBoolean(QA_MODE_ENABLED, false) ? 1 : 0;

        apiKey = resources.getStringArray(R.array.gp_server_apiKey)[index];

        return apiKey;
    }

    public static String getApptimizeKey() {
        // Follows the same override-then-resource rule; despite the local name, the value is the
        // key written by setApptimizeKey.
        String baseUrl = Prefs.getString(Prefs.APPTIMIZE_KEY, null);

        if (baseUrl == null) {
            final Resources resources = MelribexApplication.getAppContext()
                                                            .getResources();

            final int index = Prefs.getBoolean(QA_MODE_ENABLED, false) ? 2 : 4;

            baseUrl = resources.getStringArray(R.array.fg_strings_apptimize_keys)[index];
        }

        return baseUrl;
    }

    public static String getAmplitudeKey() {
        // Follows the same fallback, choosing entry 2 or 4 of the amplitude key array by QA mode.
        String amplitudeKey = Prefs.getString(Prefs.AMPLITUDE_KEY, null);

        if (amplitudeKey == null) {
            final Resources resources = MelribexApplication.getAppContext()
                                                            .getResources();

            final int index = Prefs.getBoolean(QA_MODE_ENABLED, false) ? 2 : 4;

            amplitudeKey = resources.getStringArray(R.array.fg_strings_amplitude_keys)[index];
        }

        return amplitudeKey;
    }

    public static String getAppboyKey() {
        // Follows the same fallback with the appboy key array.
        String appboyKey = Prefs.getString(Prefs.APPBOY_KEY, null);

        if (appboyKey == null) {
            final Resources resources = MelribexApplication.getAppContext()
                                                            .getResources();

            final int index = Prefs.getBoolean(QA_MODE_ENABLED, false) ? 2 : 4;

            appboyKey = resources.getStringArray(R.array.fg_strings_appboy_keys)[index];
        }

        return appboyKey;
    }

    @SuppressWarnings("unused")
    public static String getAmazonAppId() {
        // Follows the same fallback with the amazon key array. The local variable name does not
        // reflect which key is read.
        String appboyKey = Prefs.getString(Prefs.AMAZON_APP_ID, null);

        if (appboyKey == null) {
            final Resources resources = MelribexApplication.getAppContext()
                                                            .getResources();

            final int index = Prefs.getBoolean(QA_MODE_ENABLED, false) ? 2 : 4;

            appboyKey = resources.getStringArray(R.array.fg_strings_amazon_keys)[index];
        }

        return appboyKey;
    }

    public static void setPlatformBaseUrl(String url) {
        Prefs.putString(Prefs.PLATFORM_BASE_URL, url);
    }

    public static void setAutoPlayMode(int mode) {
        // Only modes 0 and 1 report a user property, so any other value is stored silently.
        switch (mode) {
            case 0:
                MetricsGlobals.trackUserProperty("Autoplay Setting", "Always");
                break;
            case 1:
                MetricsGlobals.trackUserProperty("Autoplay Setting", "Never");
                break;
        }
        // Mode 1 (never) is stored as 2; other modes are stored unchanged
        int autoPlay = (mode == 0) ? 0 : ((mode == 1) ? 2 : mode);
        Prefs.putInt(FG_PREF_AUTO_PLAY, autoPlay);
    }

    public static boolean isAutoPlayAlways() {
        return getAutoPlayMode() == 0;
    }

    public static int getAutoPlayMode() {
        // A stored 1 can only come from writes outside setAutoPlayMode, and it reads back as
        // "always". A stored 5, for example, reads as 1.
        int mode = Prefs.getInt(FG_PREF_AUTO_PLAY, 0);
        // Stored 0 and 1 both read as always (0), anything else as never (1)
        if (mode == 1) {
            mode = 0;
        }
        return mode != 0 ? 1 : 0;
    }

    /**
     * The number of the ffmpeg binary last installed from the assets (0 if none was).
     */
    public static int getFfmpegNumber() {
        return Prefs.getInt("fg_ffmpeg_number", 0);
    }

    public static void setFfmpegNumber(int number) {
        Prefs.putInt("fg_ffmpeg_number", number);
    }

    public static void setVideoQuality(int mode) {
        Prefs.putInt(FG_PREF_VIDEO_QUALITY, mode);
    }

    public static int getVideoQuality() {
        return Prefs.getInt(FG_PREF_VIDEO_QUALITY, 0);
    }

    public static boolean shouldPlayVideo() {
        // Quality 1 always plays, quality 0 plays only on Wi-Fi, and any other value never plays.
        if (Prefs.getInt(FG_PREF_VIDEO_QUALITY, 0) == 1) {
            return true;
        } else if (Prefs.getInt(Prefs.FG_PREF_VIDEO_QUALITY, 0) == 0) {
            // The cached condition lives on the shared network monitor, so this method refreshes
            // state that other readers of that monitor also see.
            NetworkConnectionMonitor monitor = MelribexApplication.getInstance().networkMonitor;
            long now = System.currentTimeMillis();
            // Refresh the cached connection state when missing or older than three seconds
            if (monitor.currentCondition == null || now - monitor.lastConditionCheck > 3000L) {
                monitor.currentCondition = monitor.readCondition();
                monitor.lastConditionCheck = now;
            }
            return monitor.currentCondition.isWifi();
        }

        return false;
    }

    public static void setExternalEditorsEnabled(boolean value) {
        // The stored key is the string resource's value, so any other code that uses that resource
        // string as a key shares this setting.
        Prefs.putBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_external_editors_enabled), value);
    }

    public static void setMusicCameraEnabled(boolean value) {
        Prefs.putBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_music_camera_enabled), value);
    }

    public static boolean isExternalEditorsEnabled() {
        return Prefs.getBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_external_editors_enabled), false);
    }

    public static boolean isMusicCameraEnabled() {
        return Prefs.getBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_music_camera_enabled), false);
    }

    public static Date getLastDateUpdateDenied() {
        // Before the first denial the stored value is 0, and that 0 is what Dates.fromMillis
        // receives.
        return Dates.fromMillis(Prefs.getLong(FG_PREF_LAST_DATE_UPDATE_DENIED));
    }

    public static void setLastDateUpdateDenied() {
        // Stores the current time in milliseconds from Dates.now().
        Prefs.putLong(FG_PREF_LAST_DATE_UPDATE_DENIED, Dates.now().getTime());
    }

    public static long getLastDateSurveyShown() {
        // Returns 0 until setLastDateSurveyShown has run once.
        return Prefs.getLong(FG_PREF_LAST_DATE_SURVEY_SHOWN);
    }

    public static void setLastDateSurveyShown() {
        Prefs.putLong(FG_PREF_LAST_DATE_SURVEY_SHOWN, Dates.now().getTime());
    }

    public static boolean shouldShowSurvey() {
        // Shown by default until dismissed.
        return Prefs.getBoolean(FG_PREF_SURVEY_SHOW, true);
    }

    public static void dismissSurvey() {
        Prefs.putBoolean(FG_PREF_SURVEY_SHOW, false);
    }

    public static boolean isSetAvatarAfterCreateShown() {
        return Prefs.getBoolean(SET_AVATAR_AFTER_CREATE, false);
    }

    public static void markSetAvatarAfterCreateShown() {
        Prefs.putBoolean(SET_AVATAR_AFTER_CREATE, true);
    }

    public static boolean isSetAvatarAfterCommentShown() {
        return Prefs.getBoolean(SET_AVATAR_AFTER_COMMENT, false);
    }

    public static void markSetAvatarAfterCommentShown() {
        Prefs.putBoolean(SET_AVATAR_AFTER_COMMENT, true);
    }

    public static int getUpdatePromptCount() {
        // Returns 0 until a count is stored.
        return Prefs.getInt(FG_PREF_LAST_DATE_PROMPT_FOR_UPDATE, 0);
    }

    public static void setUpdatePromptCount(int timesSinceLastPrompt) {
        Prefs.putInt(FG_PREF_LAST_DATE_PROMPT_FOR_UPDATE, timesSinceLastPrompt);
    }

    public static String getPhoneNumber() {
        return Prefs.getString(FG_PREF_PHONE_NUMBER, null);
    }

    public static void setPhoneNumber(String phoneNumber) {
        Prefs.putString(FG_PREF_PHONE_NUMBER, phoneNumber);
    }

    /**
     * commit writes to disk on the calling thread before returning, which is why the lint warning
     * is suppressed. Android treats a null value as removing the key.
     */
    @SuppressLint("CommitPrefEdits")
    private static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    @SuppressLint("CommitPrefEdits")
    private static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Synchronized so increments made through this method on different threads are not lost. The
     * first call on a new key returns 1, and past Integer.MAX_VALUE the count wraps to a negative
     * number.
     */
    public synchronized static int incrementCounter(String counterKey) {
        int count = Prefs.getInt(counterKey, 0);
        count++;
        Prefs.putInt(counterKey, count);
        return count;
    }

    /**
     * The value is unboxed for the editor, so passing null throws NullPointerException.
     */
    @SuppressLint("CommitPrefEdits")
    public static void putLong(String key, Long value) {
        prefs.edit().putLong(key, value).commit();
    }

    @SuppressLint("CommitPrefEdits")
    private static void removeValue(String key) {
        prefs.edit().remove(key).commit();
    }

    /**
     * Android throws ClassCastException if the key holds a non-String value. The same applies to
     * the other typed getters below.
     */
    private static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        // Returns 0 for a missing key, which the date getters in this class rely on to mean
        // "never".
        return prefs.getLong(key, 0);
    }

    public static void setNotificationsEnabled(boolean value) {
        Prefs.putBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_notifications_enabled), value);
    }

    public static void setBackflipEnabled(boolean value) {
        Prefs.putBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_backflip_enabled), value);
    }

    public static void setAllBackflipNotificationsEnabled(boolean value) {
        Prefs.putBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_all_backflip_notifications_enabled), value);
    }

    public static boolean areNotificationsEnabled() {
        // Notifications and the backflip feature default to on, while all backflip notifications
        // default to off.
        return Prefs.getBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_notifications_enabled), true);
    }

    public static boolean isBackflipEnabled() {
        return Prefs.getBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_backflip_enabled), true);
    }

    public static boolean areAllBackflipNotificationsEnabled() {
        return Prefs.getBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_all_backflip_notifications_enabled), false);
    }

    public static boolean hasOkInstagramPolicyChange() {
        // Defaults to false, so the policy notice counts as not yet acknowledged.
        return Prefs.getBoolean(MelribexApplication.getAppContext().getString(R.string.fg_pref_has_ok_instagram_policy_change), false);
    }

    public static boolean hasUnreadActivity() {
        return Prefs.getBoolean(FG_PREF_UNREAD_ACTIVITY_COUNT, false);
    }

    public static void setUnreadActivity(boolean value) {
        Prefs.putBoolean(FG_PREF_UNREAD_ACTIVITY_COUNT, value);
    }

    public static String getUnreadActivityLastViewed() {
        // Falls back to a fixed timestamp string, so callers always get a parseable value even
        // before the first view.
        return Prefs.getString(FG_PREF_UNREAD_ACTIVITY_LAST_VIEWED, "2000-11-28 20:19:47.663");
    }

    public static void setUnreadActivityLastViewed(String value) {
        Prefs.putString(FG_PREF_UNREAD_ACTIVITY_LAST_VIEWED, value);
    }

    public static boolean hasUnreadFollowing() {
        return Prefs.getBoolean(FG_PREF_HAS_UNREAD_FOLLOWING, false);
    }

    public static void setUnreadFollowing(boolean value) {
        Prefs.putBoolean(FG_PREF_HAS_UNREAD_FOLLOWING, value);
    }

    public static boolean hasClickedEffectsTool() {
        return Prefs.getBoolean(FG_PREF_HAS_CLICKED_EFFECTS_TOOLS_VER8_12, false);
    }

    public static void markClickedEffectsTool() {
        Prefs.putBoolean(FG_PREF_HAS_CLICKED_EFFECTS_TOOLS_VER8_12, true);
    }

    public static boolean hasClickedDrawTool() {
        return Prefs.getBoolean(FG_PREF_HAS_CLICKED_DRAW_TOOLS_VER8_14, false);
    }

    public static boolean hasClickedFaceSticker() {
        return Prefs.getBoolean(FG_PREF_HAS_CLICKED_FACE_STICKER_VER8_18, false);
    }

    public static void setClickedFaceSticker(boolean value) {
        Prefs.putBoolean(FG_PREF_HAS_CLICKED_FACE_STICKER_VER8_18, value);
    }

    public static boolean hasClickedBeautify() {
        return Prefs.getBoolean(FG_PREF_HAS_CLICKED_BEAUTIFY_VER8_18, false);
    }

    public static void markClickedBeautify() {
        Prefs.putBoolean(FG_PREF_HAS_CLICKED_BEAUTIFY_VER8_18, true);
    }

    public static void markClickedDrawTool() {
        Prefs.putBoolean(FG_PREF_HAS_CLICKED_DRAW_TOOLS_VER8_14, true);
    }

    public static boolean hasClickedCameraTabButton() {
        return Prefs.getBoolean(FG_PREF_HAS_CLICKED_CAMERA_TAB_BUTTON_VER8_18, false);
    }

    public static void markClickedCameraTabButton() {
        Prefs.putBoolean(FG_PREF_HAS_CLICKED_CAMERA_TAB_BUTTON_VER8_18, true);
    }

    public static boolean hasSeenCameraLabels() {
        return Prefs.getBoolean(FG_PREF_HAS_SEEN_CAMERA_LABELS_VER8_19, false);
    }

    public static void markSeenCameraLabels() {
        Prefs.putBoolean(FG_PREF_HAS_SEEN_CAMERA_LABELS_VER8_19, true);
    }

    public static void setByteDanceAbContent(ByteDanceABContent byteDanceABContent) {
        Prefs.putString(FG_BYTEDANCE_AB_TEST, Json.toJson(byteDanceABContent));
    }

    public static ByteDanceABContent getByteDanceAbContent() {
        // Reads the JSON that setByteDanceAbContent wrote. When nothing is stored, an empty string
        // is what reaches Json.parse.
        return Json.parse(ByteDanceABContent.class, Prefs.getString(FG_BYTEDANCE_AB_TEST, ""));
    }

    public static void setByteDanceAbTestParticipation(String abTestParticipation) {
        // A null is stored as an empty string, which makes "cleared" and "never set" read back the
        // same way.
        Prefs.putString(FG_BYTEDANCE_AB_TEST_PARTICIPATION, (abTestParticipation == null) ? "" : abTestParticipation);
    }

    public static String getByteDanceAbTestParticipation() {
        return Prefs.getString(FG_BYTEDANCE_AB_TEST_PARTICIPATION, "");
    }

    public static JSONObject getByteDanceAbTestGroupsInClient() {
        // Both an empty value and invalid text make the JSONObject constructor throw, and each
        // case ends as an empty object.
        String json = Prefs.getString(FG_BYTEDANCE_AB_TEST_GROUPS_IN_CLIENT, "");
        JSONObject groups;

        try {
            groups = new JSONObject(json);
        } catch (JSONException e) {
            groups = new JSONObject();
        }

        return groups;
    }

    public static void setByteDanceAbTestGroupsInClient(JSONObject groups) {
        // groups must not be null, because toString is called on it directly.
        Prefs.putString(FG_BYTEDANCE_AB_TEST_GROUPS_IN_CLIENT, groups.toString());
    }

    public static String getApplogEventSenderHost() {
        return Prefs.getString(FG_APPLOG_EVENT_SENDER_HOST, "");
    }

    public static void setApplogEventSenderHost(String applogEventSenderHost) {
        Prefs.putString(FG_APPLOG_EVENT_SENDER_HOST, applogEventSenderHost);
    }

    public static int getLastVersionCode() {
        return Prefs.getInt(FG_PREF_LAST_VERSION_CODE, 0);
    }

    public static void setLastVersionCode(int versionCode) {
        Prefs.putInt(FG_PREF_LAST_VERSION_CODE, versionCode);
    }

    public static boolean shouldShowSwipeUpGuide() {
        return getBoolean(SHOW_SWIPE_UP_GUIDE, true);
    }

    public static void dismissSwipeUpGuide() {
        putBoolean(SHOW_SWIPE_UP_GUIDE, false);
    }

    public static boolean shouldShowSwipeLeftGuide() {
        return getBoolean(SHOW_SWIPE_LEFT_GUIDE, true);
    }

    public static void dismissSwipeLeftGuide() {
        putBoolean(SHOW_SWIPE_LEFT_GUIDE, false);
    }

    public static boolean wasPromotionSeenToday() {
        String seenDate = getString(FG_PREF_PROMOTION_LAST_SEEN_DATE, "");
        // True only when the stored date equals today's date formatted with the same pattern. A
        // value saved yesterday gives false, and so does an empty value.
        return Strings.isNotBlank(seenDate) && DateTime.now().toString("YYYY-MM-dd").equals(seenDate);
    }

    public static void setPromotionLastSeenDate(DateTime dateTime) {
        // The date is formatted in the dateTime's own zone, while the check uses DateTime.now()'s
        // zone, so both are usually the default zone.
        putString(FG_PREF_PROMOTION_LAST_SEEN_DATE, dateTime.toString("YYYY-MM-dd"));
    }

    public static void setFirstInstallTime(DateTime dateTime) {
        // Only second precision is kept, with no time zone, so parseDateTime reads it back in the
        // default zone.
        prefs.edit()
             .putString(PREFS_FIRST_INSTALL_TIME, dateTime.toString("yyyy-MM-dd HH:mm:ss"))
             .commit();
    }

    @Nullable
    public static DateTime getFirstInstallTime() {

        // Returns null until setFirstInstallTime has run.
        return parseDateTime(prefs.getString(PREFS_FIRST_INSTALL_TIME, ""));
    }

    public static int getShareGuideCountPerDay() {

        return prefs.getInt(FG_PREF_SHOW_SHARE_GUIDE_COUNT_PER_DAY, 0);
    }

    public static void setShareGuideCountPerDay(int shareGuideCountPerDay) {

        prefs.edit()
             .putInt(FG_PREF_SHOW_SHARE_GUIDE_COUNT_PER_DAY, shareGuideCountPerDay)
             .commit();
    }

    public static void setLastShowShareGuideTime(DateTime lastShowTime) {

        prefs.edit()
             .putString(FG_PREF_LAST_SHOW_SHARE_GUIDE_DATE_TIME, lastShowTime.toString("yyyy-MM-dd HH:mm:ss"))
             .commit();
    }

    public static DateTime getLastShowShareGuideTime() {

        // Returns null if the guide was never shown. Malformed text makes the Joda parse throw
        // IllegalArgumentException.
        return parseDateTime(prefs.getString(FG_PREF_LAST_SHOW_SHARE_GUIDE_DATE_TIME, ""));
    }

    public static void setBytedancePushLastShowTime(long milliSeconds) {

        prefs.edit()
             .putLong(FG_BYTEDANCE_PUSH_LAST_SHOW_TIME_IN_MILLISECONDS, milliSeconds)
             .commit();
    }

    public static long getBytedancePushLastShowTime() {

        return prefs.getLong(FG_BYTEDANCE_PUSH_LAST_SHOW_TIME_IN_MILLISECONDS, 0);
    }

    private static DateTime parseDateTime(String strDateTime) {

        // Only an empty string maps to null. Any other text must match the pattern used by the two
        // writers above.
        return TextUtils.isEmpty(strDateTime) ?
                null :
                DateTime.parse(strDateTime, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---------------------------------------------------------------------------------------
    // Members the screens and commands call under their own names. Most read or write a value
    // kept above under another name; the rest keep their own fg_ key.
    // ---------------------------------------------------------------------------------------

    private static final String FG_GOOGLE_EMAIL = "fg_google_email";
    private static final String FG_CODE_PUSH_KEY = "fg_code_push_key";
    private static final String FG_PREF_BACKGROUND_COLOR = "fg_pref_background_color";
    private static final String FG_PREF_HAS_SEEN_SUGGESTED_USERS = "fg_pref_has_seen_suggested_users";
    private static final String FG_PREF_FAST_LOCAL_NOTIFICATIONS = "fg_pref_fast_local_notifications";
    private static final String FG_PREF_MUTED = "fg_pref_muted";
    private static final String FG_WATERMARK_PURCHASED = "fg_watermark_purchased";
    private static final String FG_WATERMARK_GRANTED = "fg_watermark_granted";
    private static final String FG_PREF_HAS_CREATED_MELRIBEX = "fg_pref_has_created_melribex";
    private static final String FG_SESSION_FLAG = "fg_session_flag";
    private static final String FG_SESSION_OPTION = "fg_session_option";
    private static final String FOLLOW_FRIENDS_ENABLED = "followFriendsEnabled";
    private static final String COMPOSITION_DIALOG_ENABLED = "compositionDialogEnabled";

    /**
     * All state lives in the static prefs field, so this object carries no data of its own.
     */
    private static final Prefs instance = new Prefs();

    /**
     * For code that keeps a Prefs object; every member is static, so all share the one file.
     */
    public static Prefs getInstance(Context context) {
        // The context is not used, and every call returns the same object.
        return instance;
    }

    /**
     * Waits until the preferences file has been read from storage.
     */
    public static void load() {
        // The returned map is discarded; the call is made only for its blocking wait.
        prefs.getAll();
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * The pending action under the key, left in place (removePendingAction takes it out).
     */
    public static String getPendingAction(final String key) {
        // Android's optString returns the fallback null when the key is missing, and turns a
        // non-string value into its text.
        return getPendingActionJson().optString(key, null);
    }

    // The app's own session (the same token and user AuthApi keeps)

    public static void setSessionFlag(boolean value) {
        // Both session values are plain booleans that default to false when read through
        // getBoolean.
        Prefs.putBoolean(FG_SESSION_FLAG, value);
    }

    public static void setSessionOption(boolean value) {
        Prefs.putBoolean(FG_SESSION_OPTION, value);
    }

    // Server addresses

    /**
     * The deployment key of the React bundle updates; null when none is stored.
     */
    public static String getCodePushKey() {
        return Prefs.getString(FG_CODE_PUSH_KEY, null);
    }

    // Linked accounts

    public static void clearFacebookToken() {
        // Unlike clearFacebookCredentials, this removes only the token and keeps the user name,
        // full name and count keys.
        Prefs.removeValue(FG_FACEBOOK_ACCESS_TOKEN);
    }

    public static void setGoogleEmail(String email) {
        Prefs.putString(FG_GOOGLE_EMAIL, email);
    }

    public static void clearGoogleEmail() {
        Prefs.removeValue(FG_GOOGLE_EMAIL);
    }

    public static void clearInstagramAuth() {
        // Removes the same key as removeIgAccessToken, which makes hasIgAccessToken false
        // afterwards.
        Prefs.removeValue(FG_IG_ACCESS_TOKEN);
    }

    // Features the server can switch (server parameters; on when the server says nothing)

    public static boolean isFollowFriendsEnabled() {
        // Same rule as isFindFriendsFacebookEnabled: the field is on when the parameters lack it,
        // and each call parses the stored parameters again.
        final JsonNode node = Json.parseTree(Prefs.getString(PREF_SERVER_PARAMETERS, "{}")).get(FOLLOW_FRIENDS_ENABLED);
        return node == null || node.asBoolean();
    }

    public static boolean isCompositionDialogEnabled() {
        // A stored {"compositionDialogEnabled":false} disables the dialog, while {} leaves it on.
        final JsonNode node = Json.parseTree(Prefs.getString(PREF_SERVER_PARAMETERS, "{}")).get(COMPOSITION_DIALOG_ENABLED);
        return node == null || node.asBoolean();
    }

    // Onboarding and hints

    public static boolean hasSeenSuggestedUsers() {
        return Prefs.getBoolean(FG_PREF_HAS_SEEN_SUGGESTED_USERS, false);
    }

    public static void markMelribexCreated() {
        // Once set, nothing in this class sets the flag back to false.
        Prefs.putBoolean(FG_PREF_HAS_CREATED_MELRIBEX, true);
    }

    // Playback

    public static boolean isMuted() {
        return Prefs.getBoolean(FG_PREF_MUTED, false);
    }

    public static boolean isFastLocalNotificationsEnabled() {
        return Prefs.getBoolean(FG_PREF_FAST_LOCAL_NOTIFICATIONS, false);
    }

    // The legacy editor (frame cropping and rendering)

    /**
     * The colour behind frames that don't fill the picture; black unless set.
     */
    public static int getBackgroundColor() {
        // Returns the packed ARGB int for black until a colour is stored.
        return Prefs.getInt(FG_PREF_BACKGROUND_COLOR, android.graphics.Color.BLACK);
    }

    // The watermark: a free setting, plus the paid unlock of the legacy editor

    /**
     * Set only by a completed or restored purchase.
     */
    public static boolean isWatermarkPurchased() {
        return Prefs.getBoolean(FG_WATERMARK_PURCHASED, false);
    }

    public static void setWatermarkPurchased(boolean purchased) {
        // Stores the flag that isWatermarkPurchased reads, replacing any earlier value.
        Prefs.putBoolean(FG_WATERMARK_PURCHASED, purchased);
    }

    /**
     * An unlock given other than by purchase; nothing in the app gives one.
     */
    public static boolean isWatermarkGranted() {
        return Prefs.getBoolean(FG_WATERMARK_GRANTED, false);
    }
}
