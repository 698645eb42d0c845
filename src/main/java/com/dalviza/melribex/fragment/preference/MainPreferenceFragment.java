/*
 * Builds the app's main settings screen from an XML preference resource, binding each entry to a
 * value read through Prefs and writing user changes back through listeners. onCreate looks up
 * every preference by key, detaches the QA category and the FPS switch, seeds each widget from
 * Prefs, then installs click or change listeners; the QA category is put back by showQaSettings
 * when QA mode is on. Some listeners do more than store a value: switching environment logs out,
 * clears all stored prefs and restarts at the first-launch screen, confirming logout fires both
 * public relays, and toggling HTTP debug resets Retrofit. onResume refreshes the log-in/log-out
 * title and hides the username switch while the watermark is off, and onCreateView strips list
 * padding and dividers.
 */
package com.dalviza.melribex.fragment.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.PreferencesActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.bytedance.applog.TTAppLog;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.fragment.BasePreferenceFragment;
import com.dalviza.melribex.login.LoginActivity;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.events.user.UserLogoutEvent;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.DeviceInformation;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.Coachmark;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jakewharton.rxrelay.PublishRelay;
import com.ss.android.common.applog.AppLog;

import java.io.IOException;

/**
 * A preference fragment for choosing general app settings.
 */
public class MainPreferenceFragment extends BasePreferenceFragment {

    /**
     * Called once, with null, when the user confirms logout; whoever hosts this fragment assigns
     * it, and it must be non-null by then because the handler calls it without a check.
     */
    public PublishRelay<Void> logoutRelay;
    /**
     * Called right after logoutRelay in the same logout confirmation, under the same assignment
     * rule.
     */
    public PublishRelay<Void> clearRelay;

    /**
     * Kept in a field so the category can be detached in onCreate and re-attached later by
     * showQaSettings.
     */
    private PreferenceCategory qaSettingsCategory;
    private PreferenceCategory watermarkSettingsCategory;
    /**
     * List whose values are the platform base URLs from fg_strings_platform_urls; picking one
     * starts the confirm, clear and restart flow below.
     */
    BottomSheetPreference      environmentPreference;
    private BottomSheetPreference autoPlayPreference;
    private BottomSheetPreference videoQualityPreference;
    private SwitchPreference      showWatermarkPreference;
    /**
     * Changed both by its own listener and by the watermark switch, which checks it and attaches
     * or detaches it from the "watermark_category" group.
     */
    SwitchPreference includeUsernamePreference;
    private Preference            sharePreference;
    private Preference resetCoachmarksPreference;
    private Preference            logInOutPreference;
    private SwitchPreference      musicCameraPreference;
    private SwitchPreference      externalEditorsPreference;
    private SwitchPreference      notificationsPreference;
    private SwitchPreference      backflipPreference;
    private SwitchPreference      enableVideoDebugPreference;
    private SwitchPreference      enableHttpDebugPreference;
    private SwitchPreference      allBackflipNotificationsPreference;
    private SwitchPreference      fpsViewPreference;
    /**
     * Edits the host that TTAppLog sends events to; its text and summary start from
     * Prefs.getApplogEventSenderHost.
     */
    EditTextPreference      applogHostPreference;
    private Preference            deviceInfoPreference;
    private Preference            abtestPreference;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findPreference below depends on its key existing in R.xml.app_prefs; a missing key
        // returns null and the first setter call on that field throws NullPointerException.
        addPreferencesFromResource(R.xml.app_prefs);

        final Resources resources = getResources();

        qaSettingsCategory =
                (PreferenceCategory) findPreference("qa_settings");
        watermarkSettingsCategory =
                (PreferenceCategory) findPreference("watermark_settings");
        environmentPreference = (BottomSheetPreference) findPreference("fg_pref_environment");

        // These keys are string resources read through the application context rather than
        // literals, so renaming a key means changing the resource.
        externalEditorsPreference =
                (SwitchPreference) findPreference(MelribexApplication.getAppContext().getString(R.string.fg_pref_external_editors_enabled));
        musicCameraPreference =
                (SwitchPreference) findPreference(MelribexApplication.getAppContext().getString(R.string.fg_pref_music_camera_enabled));
        notificationsPreference =
                (SwitchPreference) findPreference(MelribexApplication.getAppContext().getString(R.string.fg_pref_notifications_enabled));
        backflipPreference =
                (SwitchPreference) findPreference(MelribexApplication.getAppContext().getString(R.string.fg_pref_backflip_enabled));
        autoPlayPreference = (BottomSheetPreference) findPreference("fg_pref_auto_play");
        videoQualityPreference =
                (BottomSheetPreference) findPreference("fg_pref_video_quality");
        showWatermarkPreference =
                (SwitchPreference) findPreference("fg_pref_show_watermark");
        includeUsernamePreference =
                (SwitchPreference) findPreference("fg_pref_include_username");
        sharePreference = findPreference("fg_pref_share_settings");
        resetCoachmarksPreference = findPreference("fg_pref_reset_coachmarks");
        logInOutPreference = findPreference("fg_pref_log_in_out");


        enableVideoDebugPreference =
                (SwitchPreference) findPreference("fg_pref_enable_video_debug");
        enableHttpDebugPreference =
                (SwitchPreference) findPreference("fg_pref_enable_http_debug");
        allBackflipNotificationsPreference =
                (SwitchPreference) findPreference("fg_pref_all_backflip_notifications");
        applogHostPreference =
                (EditTextPreference) findPreference("fg_pref_set_applog_event_sender_host");
        deviceInfoPreference =
                findPreference("fg_pref_show_device_info");
        fpsViewPreference =
                (SwitchPreference) findPreference(MelribexApplication.getAppContext().getString(R.string.fg_string_enable_fps_view));
        abtestPreference =
                findPreference("fg_pref_abtest_settings");


        // --- Remove/hide preferences if needed

        getPreferenceScreen().removePreference(qaSettingsCategory);
        // Both removals happen before any setup, so the QA entries stay hidden unless the QA-mode
        // check at the end of onCreate restores the category.
        getPreferenceScreen().removePreference(fpsViewPreference);

        // --- Setup/configure preferences

        // Update to include the current environment.
        environmentPreference.setSummary(Prefs.getPlatformBaseUrl());
        // Selects the list entry equal to the stored base URL; for example, if the stored URL
        // equals strings[2], index 2 is selected, and if no entry matches, the selection is left
        // as it was.
        String s = Prefs.getPlatformBaseUrl();
        String[] strings = resources.getStringArray(R.array.fg_strings_platform_urls);
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(s)) {
                environmentPreference.setValueIndex(i);
                break;
            }
        }

        environmentPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    // The index is resolved here, outside the dialog, so the positive-button
                    // callback can hand it to applyEnvironment later.
                    final String env = newValue.toString();

                    final int environment = environmentPreference.findIndexOfValue(env);

                    // The listener returns true as soon as the dialog is shown; clearing and
                    // switching happen only if the user taps the positive button.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.fg_string_confirm_switch_environment, env))
                            .setNegativeButton(R.string.fg_string_cancel, null)
                            .setPositiveButton(R.string.fg_string_yes,
                                    (dialog, which) -> {
                                        // Shown before the server logout starts, so the toast
                                        // appears before the prefs are actually cleared in the
                                        // callback.
                                        Toasts.forMessage("Deleted all stored prefs!").show();

                                        // The callback runs the reset in a fixed order: clear all
                                        // Prefs, apply the chosen environment, then delete the
                                        // Firebase instance ID.
                                        AuthApi.logoutWithServer(true, () -> {
                                            try {
                                                Prefs.clearAll();
                                                PreferenceController.applyEnvironment(getActivity(), environment);
                                                FirebaseInstanceId.getInstance().deleteInstanceId();
                                            } catch(IOException e) {
                                                // An IOException from the try block is only logged;
                                                // the token request and the restart below still run.
                                                Log.e("Fg/MainPreferenceFragment", "Error removing FCM push registration token: " + e.getMessage(), e);
                                            }
                                            // After the instance ID is deleted, asking for a token
                                            // makes Firebase start generating a new registration
                                            // token.
                                            FirebaseInstanceId.getInstance().getToken();

                                            // Restarts at the first-launch screen so the app comes
                                            // back up under the newly applied environment.
                                            MelribexApplication.startFirstLaunchActivity();
                                        });
                                    })
                            .show();
                    return true;
                });

        // The stored mode is used directly as the list index, so mode numbers must match entry
        // order: 0 is always and 1 is never, as the listener below writes them.
        autoPlayPreference.setValueIndex(Prefs.getAutoPlayMode());
        autoPlayPreference.setOnPreferenceChangeListener(
                (preference, o) -> {
                    // The chosen value is compared with localized strings, so entry values must
                    // equal fg_string_always or fg_string_never; any other value still returns
                    // true but updates neither Prefs nor the summary.
                    if (o.equals(resources.getString(R.string.fg_string_always))) {
                        Prefs.setAutoPlayMode(0);
                        preference.setSummary(R.string.fg_string_always);
                    }
                    else if (o.equals(resources.getString(R.string.fg_string_never))) {
                        Prefs.setAutoPlayMode(1);
                        preference.setSummary(R.string.fg_string_never);
                    }

                    return true;
                });

        // Same index-as-value scheme as auto-play: 0 is auto, 1 is high, 2 is low.
        videoQualityPreference.setValueIndex(Prefs.getVideoQuality());
        videoQualityPreference.setOnPreferenceChangeListener(
                (preference, o) -> {
                    if (o.equals(resources.getString(R.string.fg_string_auto))) {
                        preference.setSummary(R.string.fg_string_auto);
                        Prefs.setVideoQuality(0);
                    }
                    else if (o.equals(resources.getString(R.string.fg_string_high))) {
                        preference.setSummary(R.string.fg_string_high);
                        Prefs.setVideoQuality(1);
                    }
                    else if (o.equals(resources.getString(R.string.fg_string_low))) {
                        preference.setSummary(R.string.fg_string_low);
                        Prefs.setVideoQuality(2);
                    }

                    // Tracked on every change, including an unmatched value that left Prefs
                    // untouched.
                    MetricsGlobals.trackVideoQuality();
                    return true;
                });

        showWatermarkPreference.setChecked(Prefs.isWatermarkEnabled());
        showWatermarkPreference.setOnPreferenceChangeListener(
                (preference, o) -> {
                    // Turning the watermark on forces the username option on and shows its switch;
                    // turning it off clears the option and removes the switch, so the username can
                    // only be included while a watermark is shown.
                    Prefs.setWatermarkEnabled((Boolean) o);
                    if ((Boolean) o) {
                        Prefs.setUsernameShown(true);
                        includeUsernamePreference.setChecked(true);
                        // The category is looked up by key on each change rather than kept in a
                        // field.
                        PreferenceCategory watermarkCategory =
                                (PreferenceCategory) findPreference("watermark_category");
                        watermarkCategory.addPreference(includeUsernamePreference);
                    } else {
                        Prefs.setUsernameShown(false);
                        includeUsernamePreference.setChecked(false);
                        PreferenceCategory watermarkCategory =
                                (PreferenceCategory) findPreference("watermark_category");
                        watermarkCategory.removePreference(includeUsernamePreference);
                    }
                    return true;
                });

        // onResume later removes this switch from its category whenever the watermark is off, so
        // this seeded state only matters while it is visible.
        includeUsernamePreference.setChecked(Prefs.isUsernameShown());
        includeUsernamePreference.setOnPreferenceChangeListener(
                (preference, o) -> {
                    Prefs.setUsernameShown((Boolean) o);
                    return true;
                });

        sharePreference.setOnPreferenceClickListener(
                preference -> {
                    Intent intent = new Intent(getActivity(), PreferencesActivity.class);
                    // Sub-screen type 0 is sent for this entry and type 1 for the A/B-test entry
                    // below; PreferencesActivity reads the extra to pick the screen.
                    intent.putExtra("EXTRA_SUB_PREF_TYPE", 0);
                    Activities.startActivity(getActivity(), intent);

                    return true;
                });

        resetCoachmarksPreference.setOnPreferenceClickListener(
                preference -> {
                    Coachmark.resetAll(getActivity());
                    return true;
                });

        logInOutPreference.setOnPreferenceClickListener(
                preference -> {
                    // Login state is checked at click time, so one entry either confirms logout or
                    // opens the login screen; onResume keeps its title in step.
                    if (AuthApi.isLoggedIn()) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.fg_string_confirm_logout)
                                .setNegativeButton(R.string.fg_string_cancel, null)
                                .setPositiveButton(R.string.fg_string_log_out,
                                        (dialog, which) -> {
                                            // On confirm the logout event is sent, both relays
                                            // fire, then the server logout runs and its callback
                                            // restarts at the first-launch screen.
                                            new UserLogoutEvent().send();
                                            logoutRelay.call(null);
                                            clearRelay.call(null);
                                            AuthApi.logoutWithServer(true, () -> MelribexApplication.startFirstLaunchActivity());
                                        })
                                .show();
                    }
                    else {
                        LoginActivity.start((Context) getActivity());
                    }
                    return true;
                });

        // Set up the static URL links.
        Preference.OnPreferenceClickListener linkClickListener =
                preference -> {
                    // The intent declared in XML may hold a relative path: data starting with
                    // "http" (which also covers "https") is kept as is, anything else gets
                    // Prefs.getWebviewBaseUrl prepended, so "faq" becomes the webview base URL
                    // followed by "faq".
                    Intent intent = preference.getIntent();
                    String uriStr = intent.getData().toString();
                    String baseUrl = (uriStr.startsWith("http")) ? "" : Prefs.getWebviewBaseUrl();

                    // The intent is changed in place, so a later click sees the already-prefixed
                    // URL; when the base URL starts with "http", it is not prefixed a second time.
                    intent.setData(Uri.parse(baseUrl + uriStr));

                    // Returning false lets the framework go on to start the preference's own
                    // intent, now carrying the rewritten URL.
                    return false;
                };

        findPreference("fg_pref_faq")
                .setOnPreferenceClickListener(linkClickListener);

        findPreference("fg_pref_tos")
                .setOnPreferenceClickListener(linkClickListener);

        findPreference("fg_prefs_report_a_problem")
                .setOnPreferenceClickListener(
                        preference -> {
                            // The mailto URI addresses the support email resource; subject and
                            // body come from resources and buildSupportInfo.
                            Intent intent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", getString(R.string.fg_support_email), null));
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fg_support_subject));
                            intent.putExtra(Intent.EXTRA_TEXT, buildSupportInfo());
                            // A handler is checked for first; without one a message dialog is
                            // shown instead of starting the intent.
                            if (Android.canHandleIntent(getActivity(), intent)) {
                                Activities.startActivity(getActivity(), intent);
                            }
                            else {
                                Dialogs.createMessageDialog(getActivity(), getString(R.string.fg_string_unable_to_share_via_email));
                            }

                            return true;
                        });

        findPreference("fg_prefs_help")
                .setOnPreferenceClickListener(
                        preference -> {
                            // Same handler check as the problem report, but opening the help URL
                            // in a browser.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fg_url_desk)));
                            if (Android.canHandleIntent(getActivity(), intent)) {
                                Activities.startActivity(getActivity(), intent);
                            }
                            else {
                                Dialogs.createMessageDialog(getActivity(), getString(R.string.fg_string_unable_to_open_browser));
                            }

                            return true;
                        });

        externalEditorsPreference.setChecked(Prefs.isExternalEditorsEnabled());
        externalEditorsPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    // The instanceof guard means a non-Boolean value is accepted but not stored,
                    // unlike the switches below, which cast directly.
                    if (newValue instanceof Boolean) {
                        Prefs.setExternalEditorsEnabled((Boolean) newValue);
                    }

                    return true;
                });

        musicCameraPreference.setChecked(Prefs.isMusicCameraEnabled());
        musicCameraPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    if (newValue instanceof Boolean) {
                        Prefs.setMusicCameraEnabled((Boolean) newValue);
                    }

                    return true;
                });

        enableVideoDebugPreference.setChecked(Prefs.isVideoDebugEnabled());
        enableVideoDebugPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    boolean enabled = (Boolean) newValue;
                    Prefs.setVideoDebugEnabled(enabled);
                    return true;
                });

        enableHttpDebugPreference.setChecked(Prefs.isHttpDebugEnabled());
        enableHttpDebugPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    boolean enabled = (Boolean) newValue;
                    Prefs.setHttpDebugEnabled(enabled);
                    // resetRetrofit runs after the flag is saved, so anything it rebuilds sees the
                    // new value.
                    RetrofitApiBuilder.resetRetrofit();
                    return true;
                });

        notificationsPreference.setChecked(Prefs.areNotificationsEnabled());
        notificationsPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    boolean enabled = (Boolean) newValue;
                    Prefs.setNotificationsEnabled(enabled);

                    return true;
                });
        backflipPreference.setChecked(Prefs.isBackflipEnabled());
        backflipPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    boolean enabled = (Boolean) newValue;
                    Prefs.setBackflipEnabled(enabled);

                    return true;
                });

        allBackflipNotificationsPreference.setChecked(Prefs.areAllBackflipNotificationsEnabled());
        allBackflipNotificationsPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    boolean enabled = (Boolean) newValue;
                    Prefs.setAllBackflipNotificationsEnabled(enabled);

                    return true;
                });

        // Text and summary both come from Prefs; the listener below updates TTAppLog and the
        // summary without calling a Prefs setter.
        applogHostPreference.setText(Prefs.getApplogEventSenderHost());
        applogHostPreference.setSummary(Prefs.getApplogEventSenderHost());
        applogHostPreference.setOnPreferenceChangeListener(
                (preference, newValue) -> {
                    // A null value becomes an empty host string rather than reaching
                    // setEventSenderHost as null.
                    final String host = newValue != null ? newValue.toString() : "";

                    TTAppLog.getInstance().setEventSenderHost(host);
                    applogHostPreference.setSummary(host);

                    return true;
                });

        deviceInfoPreference.setOnPreferenceClickListener(
                (preference) -> {
                    // "-" is shown as the user ID when nobody is logged in, so getCurrentUser is
                    // only called while logged in.
                    final String userId =
                            AuthApi.isLoggedIn()
                            ? AuthApi.getCurrentUser().getId()
                            : "-";
                    final String fgDeviceId = Prefs.getDeviceId();

                    final String bdDeviceId = AppLog.getServerDeviceId();

                    final String deviceModel = Android.getDeviceModel();
                    final String osVersion = Android.getOsVersion();

                    // Each entry is a label line followed by its value indented two spaces, with a
                    // blank line between entries.
                    final String deviceInfo =
                            Strings.join("\n\n",
                                         ("Device Name:\n  " + deviceModel),
                                         ("OS Version:\n  " + osVersion),
                                         ("BD Device Id:\n  " + bdDeviceId),
                                         ("FG Device Id:\n  " + fgDeviceId),
                                         ("User Id:\n  " + userId));

                    Dialogs.createMessageDialog(getActivity(), deviceInfo);

                    return true;
                });

        fpsViewPreference.setOnPreferenceChangeListener(
                (preference, o) -> {
                    // The cast assumes the switch always delivers a Boolean, as with the other
                    // direct-cast switches.
                    boolean enabled = (Boolean) o;
                    Prefs.setFpsViewEnabled(enabled);

                    return true;
                });

        abtestPreference.setOnPreferenceClickListener(
                preference -> {
                    Intent intent = new Intent(getActivity(), PreferencesActivity.class);
                    intent.putExtra("EXTRA_SUB_PREF_TYPE", 1);
                    Activities.startActivity(getActivity(), intent);

                    return true;
                });

        // QA mode is checked once at creation; showQaSettings is public, so the category can also
        // be revealed later.
        if (Prefs.isQaModeEnabled()) {
            showQaSettings();
        }
    }

    /**
     * Reports the version name of this app's own package, or "unknown" if the lookup throws,
     * followed by DeviceInformation's report; for example a failed lookup yields "App Version:
     * unknown" as the first line.
     */
    final String buildSupportInfo() {
        Activity activity = getActivity();

        String versionName;
        {
            String packageName = activity.getPackageName();
            try {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "unknown";
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("App Version: ").append(versionName).append('\n').append(DeviceInformation.buildReport(activity));

        return builder.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the standard preference list; its padding and dividers are then
        // removed for this screen's layout.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setPadding(0, 0, 0, 0);
        listView.setDividerHeight(0);

        return rootView;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the title matches the current login state after returning
        // from login or logout.
        logInOutPreference.setTitle(AuthApi.isLoggedIn() ? R.string.fg_string_log_out : R.string.fg_string_log_in);
        super.onResume();
        // Rechecked on every resume so the username switch stays hidden while the watermark is
        // off; removing a preference that is already absent has no effect.
        if (!Prefs.isWatermarkEnabled()) {
            PreferenceCategory watermarkCategory =
                    (PreferenceCategory) findPreference("watermark_category");
            watermarkCategory.removePreference(includeUsernamePreference);
        }
    }

    /**
     * Re-adds the category saved in onCreate, so it may only be called after onCreate has run.
     */
    public final void showQaSettings() {
        getPreferenceScreen().addPreference(qaSettingsCategory);
    }

}
