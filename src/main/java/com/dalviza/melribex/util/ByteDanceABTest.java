/*
 * Resolves each ABTestVar to a boolean or int through a process-wide singleton. A value set by
 * hand in a private QA SharedPreferences file is used first, then the client config, then the
 * variable's default. overrideData, clearOverrideData and the preference listeners write that QA
 * file. getDisplayTitle shows the current value and which of the three sources supplied it. The
 * constructor fills values with a group per entry in defaults, reusing groups stored in Prefs, and
 * writes them back when it had to pick one.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.model.VideoEditorSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ByteDanceABTest extends ByteDanceABTestBase {

    /**
     * Double-checked locking: the volatile instance field lets a thread that skips the lock see a
     * fully built object. The first call runs the constructor, which reads Prefs and may write to
     * it.
     */
    public static ByteDanceABTest getInstance() {
        if (instance == null) {
            synchronized (ByteDanceABTest.class) {
                if (instance == null) {
                    instance = new ByteDanceABTest();
                }
            }
        }
        return instance;
    }

    /**
     * Initialised when the class loads. The class therefore depends on getAppContext() returning a
     * context at that moment; otherwise loading fails.
     */
    private static final SharedPreferences qaPrefs = MelribexApplication.getAppContext()
            .getSharedPreferences("ByteDanceABTestQaPrefs", Context.MODE_PRIVATE);
    private static volatile ByteDanceABTest instance;
    /**
     * Maps a test name to the group key chosen for this install. The constructor fills it and
     * writes it to Prefs.
     */
    public Map<String, String> values = new ArrayMap<>();
    /**
     * Maps a test name to its possible groups, keyed by group name. The constructor draws a random
     * group from each key set.
     */
    private Map<String, Map<String, Object>> defaults = new ArrayMap<>();

    private ByteDanceABTest() {
        Random random = new Random();
        boolean saved = false;
        final JSONObject groupsInClient = Prefs.getByteDanceAbTestGroupsInClient();
        // Each entry in defaults must have at least one group key, because nextInt(0) throws. With
        // keys "a" and "b", nextInt(2) picks either one with equal chance.
        for (String name : defaults.keySet()) {
            // optString returns "" for a missing key, so an empty value means no group was stored
            // yet for this test.
            String value = groupsInClient.optString(name);
            if (TextUtils.isEmpty(value)) {
                final Map<String, Object> pairs = defaults.get(name);
                final List<String> keys = new ArrayList<>(pairs.keySet());
                value = keys.get(random.nextInt(keys.size()));
                Log.d("FG/ByteDanceABTest", "init abtest " + name + " => (" + value + ", " + pairs.get(value) + ")");
                saved = true;
            }
            values.put(name, value);
        }

        // Remember to save to prefs only when new abtests introduced
        if (saved) {
            // The whole values map is written, not only new groups, so groups chosen earlier stay
            // stored. If put throws, the error is logged and the groups copied so far are still
            // saved.
            final JSONObject groups = new JSONObject();
            try {
                for (String key : values.keySet()) {
                    groups.put(key, values.get(key));
                }
            } catch (JSONException e) {
                Log.e("FG/ByteDanceABTest", "Fail to save bytedance client ab test to preference, " + e.toString());
            }
            Prefs.setByteDanceAbTestGroupsInClient(groups);
        }
    }

    /**
     * With the default of 0 and no manual or config value, this returns 0. Per the variable's
     * description, 0 means the guide is not shown.
     */
    public final int getShareGuideCount() {
        return getIntValue(ABTestVar.SHOW_SHARE_GUIDE_IN_DETAIL);
    }

    /**
     * These accessors are typed shortcuts over isEnabled for one fixed variable. Each resolves
     * through the same three sources.
     */
    public final boolean isTwoLineShareStyleInDetail() {
        return isEnabled(ABTestVar.TWO_LINE_SHARE_STYLE_IN_DETAIL);
    }

    public final boolean isPreloadVideoNewStrategy() {
        return isEnabled(ABTestVar.PRELOAD_VIDEO_NEW_STRATEGY);
    }

    public final boolean isUseFeedNewRatio() {
        return isEnabled(ABTestVar.USE_FEED_NEW_RATIO);
    }

    public final boolean isSupportTrackOffset() {
        return isEnabled(ABTestVar.SUPPORT_TRACK_OFFSET);
    }

    public final boolean isUseFeedHomeRefreshIcon() {
        return isEnabled(ABTestVar.USE_FEED_HOME_REFRESH_ICON);
    }

    /**
     * Stores a manual value for the variable named name (QA settings); it wins over the server
     * config until cleared. A Boolean or an Integer, as the variable's type.
     */
    public final void overrideData(String name, Object value) {
        // The stored type must match the variable's type. isEnabled reads with getBoolean and
        // getIntValue with getInt, and SharedPreferences throws ClassCastException when a key
        // holds another type.
        if (value instanceof Boolean) {
            qaPrefs.edit().putBoolean(name, (Boolean) value).apply();
        } else if (value instanceof Integer) {
            qaPrefs.edit().putInt(name, (Integer) value).apply();
        } else {
            // Anything other than a Boolean or an Integer, including null, is rejected before
            // anything is written.
            throw new IllegalArgumentException("Only support type of Boolean/Integer");
        }
    }

    /**
     * Drops the manual value, so the server or default value applies again.
     */
    public final void clearOverrideData(String name) {
        // apply makes the removal visible to readers of qaPrefs at once and writes it to disk in
        // the background. The next isEnabled or getIntValue call then falls through to the config
        // or the default.
        qaPrefs.edit().remove(name).apply();
    }

    // A value set manually in the QA preferences wins over the server config.
    public final boolean isEnabled(ABTestVar variable) {
        // Only valid for variables whose defValue is a Boolean, since it is cast in both branches.
        // Without a manual value, it looks up variable.name in the client config and runs the
        // filter and mapping steps. defValue is used when that chain yields nothing.
        return qaPrefs.contains(variable.name)
                ? qaPrefs.getBoolean(variable.name, (Boolean) variable.defValue)
                : (Boolean) super.getClientConfig().map(ByteDanceABTestBase$$Lambda$12.create(variable.name))
                        .filter(ByteDanceABTestBase$$Lambda$13.getInstance()).map(ByteDanceABTestBase$$Lambda$14.getInstance())
                        .orElse((Boolean) variable.defValue);
    }

    /**
     * Same lookup order as isEnabled, for variables whose defValue is an Integer. For example,
     * COVER_ANIMATION_TIME with no manual value and nothing in the config returns 150.
     */
    public final int getIntValue(ABTestVar variable) {
        return qaPrefs.contains(variable.name)
                ? qaPrefs.getInt(variable.name, (Integer) variable.defValue)
                : (Integer) super.getClientConfig().map(ByteDanceABTestBase$$Lambda$15.create(variable.name))
                        .filter(ByteDanceABTestBase$$Lambda$16.getInstance()).map(ByteDanceABTestBase$$Lambda$17.getInstance())
                        .orElse((Integer) variable.defValue);
    }

    /**
     * Each constant carries the config key used for lookups, a description for the QA settings, a
     * value type and a default. The type decides how getDisplayTitle prints the value.
     */
    public enum ABTestVar {
        SHOW_DOWNVOTE_IN_DETAIL("melribex_detail_show_downvote", "Show down vote button at the title bar in detail", Boolean.class, false),
        HIDE_CACHE_IN_FEATURED_HOME_FEED("melribex_feed_remove_cache", "Hide cache in the 'For You' feed when start app\n* Need to restart the app", Boolean.class, false),
        SHOULD_DISABLE_PRELOAD_COVER_IN_FEED("melribex_feed_disable_preload_cover", "Should disable preload cover in feed\n* Need to restart app", Boolean.class, false),
        SHOW_SHARE_GUIDE_IN_DETAIL("melribex_detail_strong_guide_share", "Show share guide in detail page.\n* 0: Do not show\n* n(n>0): Show after play for n times", Integer.class, 0),
        TWO_LINE_SHARE_STYLE_IN_DETAIL("melribex_detail_new_share_page_design", "Show two line share style in detail.\n* true: Show two line share style in detail\n* false: Show grid share style in detail.", Boolean.class, false),
        SWIPE_LEFT_FOR_PROFILE("melribex_detail_swipe_left_for_profile", "Support to swipe left to enter profile page.\n* Need to restart App", Boolean.class, false),
        USE_FEED_NEW_RATIO("melribex_feed_new_ratio_android", "The ratio for melribex should be 6:4 when the actual ratio of the melribex ratio is more than 16:9", Boolean.class, false),
        COVER_ANIMATION_TIME("melribex_cover_animation_time", "You can set cover animation time(ms) in local. Not a real ABTest.\n* Need to restart App.", Integer.class, 150),
        USE_FEED_HOME_REFRESH_ICON("melribex_feed_new_home_design", "Show refresh icon when home tab is selected.", Boolean.class, false),
        HIDE_RATING_DIALOG("melribex_remove_review_request", "Remove dialog for rating app", Boolean.class, true),
        SHOW_NEXT_WHEN_RECORDING("melribex_camera_show_next_when_recording", "Show next button when recording in camera", Boolean.class, true),
        USE_NEW_FACE_STICKER_ICON("melribex_creation_facesticker_icon", "Use new face sticker icon.", Boolean.class, false),
        SUPPORT_TRACK_OFFSET("melribex_camera_support_track_offset", "Use track offset by default when adding music in camera", Boolean.class, true),
        SHOW_FEED_DETAIL_MUSIC("feed_detail_show_music", "Show music name and icon in detail page.", Boolean.class, false),
        PRELOAD_VIDEO_NEW_STRATEGY("use_preload_video_new_strategy", "Use new preload video strategy.\n* false: Original preload strategy.\n* true: New preload strategy.", Boolean.class, false),
        AUTO_REFRESH_FEED_FROM_BACKGOUND("melribex_refresh_after_30_min", "Auto refresh feed in for you only when users come from background.", Boolean.class, true),
        SHOW_FEED_DETAIL_EFFECT("melribex_detail_show_effect_name", "Show effect name and icon in detail page.", Boolean.class, false),
        REMOVE_SWIPE_FAST_BACKWARD("melribex_detail_remove_fast_forward", "remove long press and swipe right for fast forward.", Boolean.class, false),
        /**
         * createDefault() runs once, when the enum is initialised. Its type is Object.class, so
         * getDisplayTitle prints no value for it.
         */
        VIDEO_EDITOR_SETTING("video_editor", "get video editor settings.", Object.class, VideoEditorSetting.createDefault()),
        OPEN_SPEED_TEST("open_speed_test", "open speed test for bytedance.", Boolean.class,  false),
        USE_PUSH_OPTIMIZE("use_push_optimize", "use push optimize, prefetch melribex object when received push.", Boolean.class, true),
        USE_PUSH_BIG_PIC("use_push_big_pic", "use push big picture.", Boolean.class, true),
        USE_PUSH_SMALL_PIC("use_push_small_pic", "use push small picture.", Boolean.class, true),
        FOLLOW_SHOW_RED_BADGE("melribex_follow_show_red_badge", "Show a red badge on the Following feed tab when followed users posted.", Boolean.class, false),
        PROFILE_GUIDE_FOR_CREATION("melribex_profile_guide_for_creation", "Show the create tooltip on the own profile.", Boolean.class, false),
        DETAIL_NEW_DESIGN("melribex_detail_new", "Show the caption, the tags and the comment box in the detail page v2.", Boolean.class, false);

        public String name;
        public String description;
        public Class<?> type;
        /**
         * Its runtime class must match type, because isEnabled and getIntValue cast it to Boolean
         * or Integer.
         */
        Object defValue;

        ABTestVar(String name, String description, Class<?> type, Object defValue) {
            this.name = name;
            this.description = description;
            this.type = type;
            this.defValue = defValue;
        }

        /**
         * Empty text clears the manual value. Otherwise the text must parse as an int: "12" stores
         * 12, while "abc" only shows a toast and leaves the stored value and the title unchanged.
         * The method always returns false.
         */
        final boolean onEditTextChanged(final EditTextPreference preference, ByteDanceABTest test, final Object newValue) {
            try {
                if (TextUtils.isEmpty(newValue.toString())) {
                    qaPrefs.edit().remove(name).apply();
                } else {
                    final int value = Integer.parseInt(newValue.toString());
                    qaPrefs.edit().putInt(name, value).apply();
                }
                // The title is rebuilt after storing, so it shows the new value and its source.
                preference.setTitle(getDisplayTitle(test));
            } catch (NumberFormatException ex) {
                Toasts.forMessage(String.format(
                        Locale.getDefault(), "Illegal value of %s : %s", name, newValue)).show();
            }

            return false;
        }

        /**
         * Builds titles like "melribex_cover_animation_time [ 150 (default) ]". Everything from
         * start onward, the value plus its source tag, is coloured red for a manual value and grey
         * for a default. A config value stays uncoloured.
         */
        public final CharSequence getDisplayTitle(ByteDanceABTest test) {
            final SpannableStringBuilder title = new SpannableStringBuilder();
            title.append(name).append(" [ ");
            final int start = title.length();
            if (type == Boolean.class) {
                title.append(String.valueOf(test.isEnabled(this)));
            } else if (type == Integer.class) {
                title.append(String.valueOf(test.getIntValue(this)));
            }
            if (qaPrefs.contains(name)) {
                title.append(" (manually)");
                title.setSpan(new ForegroundColorSpan(Color.RED), start, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!test.getClientConfig().map(ByteDanceABTestBase$$Lambda$21.create(name)).filter(ByteDanceABTestBase$$Lambda$22.getInstance()).isPresent()){
                title.append(" (default)");
                title.setSpan(new ForegroundColorSpan(Color.GRAY), start, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                title.append(" (server)");
            }
            title.append(" ]");
            return title;
        }

        /**
         * Only "true", "false" and "clear" change the QA preferences; any other value leaves them
         * as they were. The title is refreshed in every case, and false is returned so the
         * ListPreference does not keep newValue.
         */
        static boolean onListValueChanged(ABTestVar variable, ListPreference preference, ByteDanceABTest test, Object newValue) {
            if ("true".equals(newValue)) {
                qaPrefs.edit().putBoolean(variable.name, true).apply();
            } else if ("false".equals(newValue)) {
                qaPrefs.edit().putBoolean(variable.name, false).apply();
            } else if ("clear".equals(newValue)) {
                qaPrefs.edit().remove(variable.name).apply();
            }
            preference.setTitle(variable.getDisplayTitle(test));
            return false;
        }
    }
}
