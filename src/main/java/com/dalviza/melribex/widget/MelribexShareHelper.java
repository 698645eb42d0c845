/*
 * Builds and runs the app's share sheet for one melribex. It asks the package manager which
 * activities accept a plain-text share and which accept a video share, and merges them into
 * ShareDestination entries. Those entries are ordered by scores kept in a preferences file, and
 * in-app entries such as copy link, save to device and private message are added. setMelribex
 * supplies the melribex that captions, links and ownership are read from, so it comes before
 * showShareDialog or shareTo. shareTo turns a chosen entry into an intent, records the share in
 * preferences and metrics, and tells the server. It then starts the target, opens the SDK share
 * dialog, or downloads, transcodes and media-scans the video before sending it.
 */
package com.dalviza.melribex.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.melribex.CopyShareLinkActivity;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.concurrent.FileDownloadOnSubscribe;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.dm.create.DirectMessageShareMelribexToRoomActivity;
import com.dalviza.melribex.feed.MelribexDetailViewOverflowMenuHelper;
import com.dalviza.melribex.feed.MelribexSaveToDeviceActivity;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.melribex.MelribexShareEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.share.TranscodeCroppedVideoActivity;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Uris;
import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A useful class that tracks which shares a user makes, and summarizes the data into a useful order
 * in which to show possible places to share.  The algorithm is pretty simple right now, it sums
 * pertinent events and just sorts things by the total score that each id has gotten.
 **/
@SuppressLint("DefaultLocale")
public class MelribexShareHelper {

    /**
     * Name of the intent extra that carries the chosen destination's title from shareTo to
     * recordShare, which reads it back only when the channel is the target's package name.
     */
    private static final String destinationTitleExtra = ActivityConstants.extraName("SHARE_DESTINATION_TITLE");

    /**
     * Package-and-title pairs built in the static block; containsDestination matches against such
     * sets by package and, where a title is given, by that exact title.
     */
    public static Set<ShareDestination> defaultDestinations;

    /**
     * Filled once by loadDefaultScores from a string-array resource and shared by every instance;
     * maps a case-insensitive package-name pattern to the score used when no recorded score exists
     * for a destination.
     */
    private static Map<Pattern, Float> defaultScores = null;
    /**
     * Entries dropped by removeExcluded through containsDestination; since each pair here has a
     * title, it drops only the destination with that package and exactly that label.
     */
    private static Set<ShareDestination> excludedDestinations;
    /**
     * Read once when the class loads. When true, the two-line sheet is used and the in-app
     * destinations move from the scored destination list into the tool list built by
     * showShareDialog.
     */
    public static final boolean byteDanceEnabled = ByteDanceABTest.getInstance().isTwoLineShareStyleInDetail();
    private SharedPreferences prefs;

    /**
     * Emits the melribex returned by the server after notifyMelribexShared succeeds, on the main
     * thread, so subscribers get one value per share the server accepts.
     */
    public PublishRelay<Melribex> shareRelay = PublishRelay.create();
    private Resources resources;
    public RxBaseActivity activity;
    /**
     * Set by shareVideo and scanAndShare just before connecting; their callbacks call scanFile and
     * disconnect through this field, not through a local.
     */
    MediaScannerConnection mediaScanner;


    static {
        // The two titled "com.facebook.katana" entries are put in both sets; because they carry
        // titles, containsDestination needs the title to match as well as the package.
        defaultDestinations = new HashSet<ShareDestination>();
        defaultDestinations.add(new ShareDestination("com.dalviza.melribex", ""));//melribex
        defaultDestinations.add(new ShareDestination("com.google.android.apps.photos", ""));
        defaultDestinations.add(new ShareDestination("com.android.bluetooth", ""));//bluetooth
        defaultDestinations.add(new ShareDestination("com.google.android.apps.maps", ""));//google maps
        defaultDestinations.add(new ShareDestination("com.facebook.katana", "Set as Profile Video"));//Set as Profile Video

        defaultDestinations.add(new ShareDestination("com.facebook.katana", "Camera"));//camera

        excludedDestinations = new HashSet<ShareDestination>();
        excludedDestinations.add(new ShareDestination("com.facebook.katana", "Set as Profile Video"));//Set as Profile Video
        excludedDestinations.add(new ShareDestination("com.facebook.katana", "Camera"));//camera
    }

    /**
     * The melribex being shared, read by every text builder below; a null value makes the builders
     * fall back to fixed or empty text.
     */
    Melribex melribex;

    /**
     * True when the current user created the melribex; picks owner or viewer wording in share
     * texts, and entries titled "Youtube" or "Vine" are kept only when it is true.
     */
    private boolean isOwned;
    /**
     * The activity serves as context for resources and the package manager, as lifecycle provider
     * for the download, and as owner of the storage permission check.
     */
    public MelribexShareHelper(RxBaseActivity activity) {
        this.resources = activity.getResources();
        this.activity = activity;
        // The "share_history" file holds per-destination scores and per-melribex share counts,
        // all stored as floats.
        this.prefs = activity.getSharedPreferences("share_history", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Same, with the channel name (the screen or prompt the share starts from) that the share
     * metrics report.
     */
    public MelribexShareHelper(RxBaseActivity activity, String channelName) {
        this(activity);
        this.channelName = channelName;
    }

    /**
     * isOwned is computed before the null check. A null melribex is accepted and reported, and
     * later calls fall back to empty ids, captions and links.
     */
    public final MelribexShareHelper setMelribex(Melribex melribex) {
        this.melribex = melribex;
        isOwned = Flipagrams.isCreatedByCurrentUser(melribex);
        if(melribex == null) {
            // Index 1 of a stack trace taken here is the caller's frame, so the log shows where
            // the null melribex came from.
            StackTraceElement[] trace = new Throwable().getStackTrace();
            if (trace.length > 1) {
                Crashlytics.log(String.format("MelribexShareHelper.setMelribex is null, called from %s", trace[1].toString()));
            }
        }
        return this;
    }

    /**
     * A tool is an option in the share sheet that is not another app.
     * The melribex App will handle all related actions itself.
     */
    public static class ShareTool {
        public int iconResId;
        public String label;
        /**
         * Runs when the tool is tapped in the sheet; the hide, show and delete actions also close
         * the sheet through ShareMelribexDialog.dismissDialog, while report and edit do not close
         * it here.
         */
        public Action0 action;

        public ShareTool(int iconResId, String label, Action0 action) {
            this.iconResId = iconResId;
            this.label = label;
            this.action = action;
        }
    }
    /**
     * Mixed list handed to ShareMelribexDialog.showShareSheet: ShareDestination entries for the
     * in-app destinations first, then ShareTool entries, which is why its element type is Object.
     */
    private List<Object> shareTools;
    /**
     * 0 makes shareTo build the intent from the destination's kind, link or video; any other value
     * makes it send the destination's customText as plain text. showShareDialog and
     * getShareDestinations both reset it to 0.
     */
    private int shareMode;
    /**
     * With the two-line style, the tools come in a fixed order: copy link, save to device and
     * private message when available, then report, hide, show, edit and delete as the menu
     * helper's checks allow for this melribex. That last group is skipped when menuHelper is null.
     * The older sheet gets only the scored list. Both sheets call shareTo when an entry is picked.
     */
    public final MelribexShareHelper showShareDialog(@NonNull Optional<DialogInterface.OnDismissListener> onDismissListener, @Nullable MelribexDetailViewOverflowMenuHelper menuHelper) {

        if(byteDanceEnabled) {
            RxBaseActivity activity = this.activity;
            List<ShareDestination> shareDestinations = getShareDestinations();
            shareMode = 0;
            String creatorName = getCreatorName();
            shareTools = new ArrayList<>();

            // hardcoded destinations on top
            getCopyLinkDestination(isOwned, creatorName)
                    .ifPresent((ShareDestination shareDestination) -> { shareTools.add(shareDestination); });

            getSaveToDeviceDestination()
                    .ifPresent((ShareDestination shareDestination) -> { shareTools.add(shareDestination); });

            getPrivateMessageDestination(isOwned, creatorName)
                    .ifPresent((ShareDestination shareDestination) -> { shareTools.add(shareDestination); });

            // tool
            if (menuHelper != null) {
                if (MelribexDetailViewOverflowMenuHelper.isNotEditable(melribex)) {
                    shareTools.add(new ShareTool(R.drawable.fg_icon_report_vector, getStringResource(R.string.fg_string_report), () -> menuHelper.confirmReport(melribex)));
                }

                if (MelribexDetailViewOverflowMenuHelper.canHide(melribex)) {
                    shareTools.add(new ShareTool(R.drawable.fg_icon_hide_vector, getStringResource(R.string.fg_string_hide), () -> {
                        menuHelper.toggleVisibility();
                        ShareMelribexDialog.dismissDialog();
                    }));
                }

                if (MelribexDetailViewOverflowMenuHelper.canShow(melribex)) {
                    shareTools.add(new ShareTool(R.drawable.fg_icon_unhide_vector, getStringResource(R.string.fg_string_show), () -> {
                        menuHelper.toggleVisibility();
                        ShareMelribexDialog.dismissDialog();
                    }));
                }
                if (MelribexDetailViewOverflowMenuHelper.canEdit(melribex)) {
                    shareTools.add(new ShareTool(R.drawable.fg_icon_edit_vector, getStringResource(R.string.fg_string_edit_caption), menuHelper::editCaption));
                }
                if (MelribexDetailViewOverflowMenuHelper.canDelete(melribex)) {
                    shareTools.add(new ShareTool(R.drawable.fg_icon_red_delete_vector, getStringResource(R.string.fg_string_delete), () -> {
                        menuHelper.confirmDelete();
                        ShareMelribexDialog.dismissDialog();
                    }));
                }
            }


            // In this mode getShareDestinations leaves out copy link, private message and save to
            // device, since they were put in shareTools above, so each shows once.
            ShareMelribexDialog.showShareSheet(activity, shareDestinations, shareTools, this::shareTo, onDismissListener);
        } else {
            ShareMelribexDialog.showMelribexShareSheet(activity, melribex, getShareDestinations(), this::shareTo, onDismissListener);
        }

        return this;
    }

    /**
     * Reads through the application context, so the static tool labels need no activity.
     */
    private static String getStringResource(int resId) {
        return MelribexApplication.getAppContext().getResources().getString(resId);
    }

    /**
     * Null when there is no melribex or it has no creator; the viewer templates receive that null
     * as the creator name.
     */
    private String getCreatorName() {
        return melribex != null && melribex.getCreatedBy() != null ? melribex.getCreatedBy().getName() : null;
    }

    /**
     * Returns the score of the first default pattern that fully matches the package name, or 0
     * when none matches. matches() needs the whole name to fit, so a pattern such as
     * "com\\.foo\\..*" scores "com.foo.app" but not "xcom.foo.app".
     */
    private synchronized Float scoreFor(ResolveInfo activity) {
        for (Map.Entry<Pattern, Float> appInfoStringEntry : loadDefaultScores().entrySet()) {
            if (appInfoStringEntry.getKey().matcher(activity.activityInfo.packageName).matches()) {
                return appInfoStringEntry.getValue();
            }
        }
        return 0.0f;
    }

    /**
     * Stores the count as a float under the melribex id and returns the new value, so a first
     * share returns 1. A null melribex stores nothing and returns 0.
     */
    private synchronized int incrementShareCount (Melribex f) {
        if (f == null) {
            return 0;
        }
        String key = f.getId();
        float currentCount = prefs.getFloat(key, 0.0f);
        currentCount++;
        prefs.edit().putFloat(key, currentCount).apply();
        // Each call adds exactly 1 to a whole number, so the cast back to int loses nothing; a
        // second share of the same melribex returns 2.
        return (int) currentCount;
    }

    /**
     * Scores accumulate as floats in the same preferences file that holds the per-melribex share
     * counts.
     */
    private synchronized void incrementScore(String key, Number number) {
        Number currentScore = 0;
        // A key not stored yet reads as 0, so the first share of a destination stores 1.0; a key
        // at 2.0 plus 1 becomes 3.0.
        currentScore = prefs.getFloat(key, currentScore.floatValue());
        prefs.edit().putFloat(key, currentScore.floatValue() + number.floatValue()).apply();
    }

    /**
     * Snapshot of every stored float, destination scores and per-melribex counts alike, taken so
     * the sort reads one fixed map. The unchecked cast holds because this helper writes only
     * floats to the file.
     */
    private synchronized Map<String, Float> copyPrefs() {
        Map<String, Float> recom = new HashMap<String, Float>();
        recom.putAll((Map<String,Float>) prefs.getAll());
        return recom;
    }

    /**
     * Each array entry has the form "pattern,score". The text before the first comma is compiled
     * as a case-insensitive regex and the text after it is parsed as a float. For example,
     * "com\\.foo.*,2.5" maps that pattern to 2.5, and text after a second comma is ignored. An
     * entry with no comma, or with a score that is not a number, throws while loading. The result
     * stays in the static field, so the resource is read once per process.
     */
    private synchronized Map<Pattern, Float> loadDefaultScores() {
        if (defaultScores == null) {
            defaultScores = new HashMap<Pattern, Float>();
            String[] stringScores = MelribexApplication.getAppContext().getResources().getStringArray(R.array.fg_default_scores);
            for (String scoreDef : stringScores) {
                String[] splits = scoreDef.split(",");
                defaultScores.put(Pattern.compile(splits[0], Pattern.CASE_INSENSITIVE), Float.parseFloat(splits[1]));
            }
        }

        return defaultScores;
    }

    /**
     * One entry in the sheet: a package and label plus the activity that takes the text share
     * (primaryInfo), the activity that takes the video share (fallbackInfo), or both. shareTo
     * sends the link when primaryInfo is set and the video otherwise.
     */
    public static class ShareDestination implements Parcelable {

        public ResolveInfo primaryInfo;
        public ResolveInfo fallbackInfo;

        public String packageName;
        public String title;

        public Drawable icon;

        /**
         * shareTo passes forOwner and extraText to createShareIntent; the callers here fill
         * extraText with the creator's name, which the viewer templates and email subject use.
         */
        public boolean forOwner;
        public String extraText;

        /**
         * Sent as the whole text when shareMode is not 0; the four-argument constructor sets it to
         * null.
         */
        public String customText;

        public ShareDestination(String packageName, String title, boolean forOwner, String extraText) {
            this.packageName = packageName;
            this.title = title;
            this.forOwner = forOwner;
            this.extraText = extraText;
            this.customText = null;
        }

        /**
         * Leaves forOwner false and extraText and customText null; used for the static sets and
         * for the save-to-device entry.
         */
        ShareDestination(String pkg, String title) {
            this.packageName = pkg;
            this.title = title;
        }

        /**
         * Rebuilds a destination through the Parcel constructor, which must read fields in the
         * order writeToParcel writes them.
         */
        public static final Parcelable.Creator<ShareDestination> CREATOR = new Parcelable.Creator()
        {
            @Override
            public final Object createFromParcel(Parcel parcel) {
                return new MelribexShareHelper.ShareDestination(parcel);
            }

            @Override
            public final Object[] newArray(int n) {
                return new MelribexShareHelper.ShareDestination[n];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int differentialGroup) {
            parcel.writeValue((Object)this.primaryInfo);
            parcel.writeValue((Object)this.fallbackInfo);
            parcel.writeString(this.packageName);
            parcel.writeString(this.title);
            parcel.writeByte((byte)(this.forOwner ? 1 : 0));
            parcel.writeString(this.extraText);
            parcel.writeString(this.customText);
        }

        /**
         * Prefers the text-share activity; scoreDestinations and the save-to-device check in
         * createShareIntent use this to get a package and activity name.
         */
        public final ResolveInfo getResolveInfo() {
            return this.primaryInfo != null ? this.primaryInfo : this.fallbackInfo;
        }
        ShareDestination(Parcel p) {
            this.primaryInfo = (ResolveInfo)p.readValue(ResolveInfo.class.getClassLoader());
            this.fallbackInfo = (ResolveInfo)p.readValue(ResolveInfo.class.getClassLoader());
            this.packageName = p.readString();
            this.title = p.readString();
            this.forOwner = p.readByte() != 0;
            this.extraText = p.readString();
            this.customText = p.readString();
        }
    }

    /**
     * With an entry ("com.foo", ""), any destination from "com.foo" matches; with ("com.foo",
     * "Camera"), only the one titled exactly "Camera" does. Matching uses these two fields rather
     * than the set's own lookup.
     */
    public static boolean containsDestination(ShareDestination destination, Set<ShareDestination> destinationList) {
        boolean found = false;
        for (ShareDestination untitledDestination : destinationList) {
            if (TextUtils.equals(untitledDestination.packageName, destination.packageName)) {
                if (TextUtils.isEmpty(untitledDestination.title) || TextUtils.equals(untitledDestination.title, destination.title)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * A plain-text ACTION_SEND intent; the branches of createShareIntent that use it pass the same
     * string as both title and text.
     */
    private static Intent createTextIntent(String title, String text) {
        return new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, text)
                .setType("text/plain");
    }
    /**
     * Picks the share text by the destination's title, by its package for Instagram, or by its
     * activity class for save to device. A null destination falls to the last branch, which
     * getShareDestinations and findDestinationForPackage use as their query intent. forOwner picks
     * owner or viewer wording and creatorName fills the viewer templates. Returns null only when a
     * private message must wait for a login.
     */
    private Intent createShareIntent(ShareDestination shareDestination, boolean forOwner, String creatorName) {
        Intent sendIntent;
        if (shareDestination != null &&
                (shareDestination.title.equals("Messaging") || shareDestination.title.equals("Commands"))) {
            String messageText;
            if (forOwner) {
                messageText = activity.getString(R.string.fg_string_share_template_direct_message, getShareUrl());
            } else {
                messageText = String.format(activity.getString(R.string.fg_string_sharing_text_other), creatorName, getShareUrl());
            }

            sendIntent = createTextIntent(messageText, messageText);
        } else if (shareDestination != null && shareDestination.title.equals("Tweet")) {
            // The rename happens before shareTo copies the title into the intent, so the share is
            // recorded under "Twitter".
            shareDestination.title = "Twitter";
            String shareText;
            String shareUrl = getShareUrl();
            if (forOwner) {
                shareText = getCaptionText() + getArtistHashtag() + " " + activity.getString(R.string.fg_string_hashtag_melribex)+ " " + activity.getString(R.string.fg_string_made_with_melribex) + " " + shareUrl;
                int count = 0;
                // The URL is counted as 23 characters whatever its real length, and the rest must
                // fit in 140. Passes 1 and 2 drop the app hashtag, pass 3 keeps it but drops the
                // artist hashtag, pass 4 drops both, and pass 5 cuts the caption. After pass 5 the
                // loop ends because count has reached 5.
                while (count < 5 && shareText.length() - shareUrl.length() + 23 > 140) {
                    count++;
                    switch (count) {
                        case 1:
                            shareText = getCaptionText() + getArtistHashtag() + " " + activity.getString(R.string.fg_string_made_with_melribex) + " " + shareUrl;
                            break;
                        case 2:
                            shareText = getCaptionText() + getArtistHashtag() + " " + activity.getString(R.string.fg_string_made_with_melribex) + " " + shareUrl;
                            break;
                        case 3:
                            shareText = getCaptionText() + activity.getString(R.string.fg_string_hashtag_melribex)+ " " + activity.getString(R.string.fg_string_made_with_melribex) + " " + shareUrl;
                            break;
                        case 4:
                            shareText = getCaptionText() + activity.getString(R.string.fg_string_made_with_melribex) + " " + shareUrl;
                            break;
                        case 5:
                            // Example: a URL of 30 characters leaves 140 - 14 - 30 = 96, so the
                            // caption keeps its first 96 characters, is trimmed, and gets "..."
                            // before the app hashtag and the URL.
                            int remainingLength = 140 - 14 - shareUrl.length();
                            shareText = StringUtils.left(getCaptionText(), remainingLength).trim() + "..." + activity.getString(R.string.fg_string_hashtag_melribex) + " " + shareUrl;
                            break;
                    }
                }
            } else {
                shareText = String.format(activity.getString(R.string.fg_string_sharing_other_on_twitter), creatorName, getArtistHashtag(), shareUrl);
            }
            sendIntent = createTextIntent(shareText, shareText);
        } else if (shareDestination != null && shareDestination.packageName.contains("instagram")) {
            String shareText;
            // Without a login the Instagram text names no user; with one it names the melribex's
            // creator.
            if(!AuthApi.isLoggedIn()) {
               shareText = activity.getString(R.string.fg_string_share_template_instagram_no_user, getCaptionText(), getArtistHashtag());
            } else {
                shareText = activity.getString(R.string.fg_string_share_template_instagram, getCaptionText(), getArtistHashtag(), melribex.getCreatedBy().getUsername());
            }
            sendIntent = createTextIntent(shareText, shareText);
        } else if (shareDestination != null &&  shareDestination.title.equals("Google+")) {
            // The music line is empty when there is no melribex or it has no music; otherwise it
            // holds the attribution from Flipagrams.getMusicAttribution.
            String music = melribex == null || melribex.getMusic() == null ? "" : resources.getString(R.string.fg_string_share_template_music, Flipagrams.getMusicAttribution(melribex));
            String shareText = activity.getString(R.string.fg_string_share_template_google_plus, getCaptionText(), "", music, getShareUrl());
            sendIntent = createTextIntent(shareText, shareText);
        } else if (shareDestination != null && (shareDestination.title.equals("WhatsApp") || shareDestination.title.equals("Kik") || shareDestination.title.equals("LINE"))) {
            String shareText;
            if (forOwner) {
                shareText = activity.getString(R.string.fg_string_sharing_generic, getShareUrl());
            } else {
                shareText = activity.getString(R.string.fg_string_sharing_generic_other, creatorName, getShareUrl());
            }

            sendIntent = createTextIntent(shareText, shareText);
        } else if (shareDestination != null &&  shareDestination.title.equals("Tumblr")) {
            String titleText;
            if (forOwner) {
                titleText = activity.getString(R.string.fg_string_share_title);
            } else {
                titleText = activity.getString(R.string.fg_string_sharing_tumblr_other_title, creatorName, getShareUrl());
            }
            String shareText;

            if (forOwner) {
                shareText = activity.getString(R.string.fg_string_sharing_tumblr, getCaptionText(), getShareUrl(), getArtistHashtag());
            } else {
                shareText = activity.getString(R.string.fg_string_sharing_tumblr_other_description, creatorName, getShareUrl());
            }
            // Unlike the other text branches, Tumblr gets a title and subject that differ from the
            // body.
            sendIntent = new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TITLE, titleText)
                    .putExtra(Intent.EXTRA_SUBJECT, titleText)
                    .putExtra(Intent.EXTRA_TEXT, shareText)
                    .setType("text/plain");
        } else if (shareDestination != null &&  shareDestination.title.equals(activity.getString(R.string.fg_string_send_as_private_message))) {
            String flipId = "";
            if (melribex != null) {
                flipId = melribex.getId();
            }
            if (!AuthApi.isLoggedIn()) {
                // The destination is parked in pendingDestination while the login dialog is open,
                // and the null intent returned here makes shareTo stop without recording anything.
                this.pendingDestination = shareDestination;
                new RegistrationPromptSeenEvent().setRegistrationPrompt("Send DM").send();
                LoginDialogFragment loginFragment = LoginDialogFragment.newInstance(LoginLocationType.DETAIL);
                loginFragment.show(activity.getSupportFragmentManager(), "Fg/MelribexShareHelper");

                // after logging in, continue with the destination that asked for it
                loginFragment.authRelay.compose(loginFragment.bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    shareTo(pendingDestination);
                    pendingDestination = null;
                });

                sendIntent = null;
            } else {
                sendIntent = DirectMessageShareMelribexToRoomActivity.createIntent(activity, flipId, null, "Share Sheet");
            }

        } else if (shareDestination != null && shareDestination.title.equals(activity.getString(R.string.fg_string_copy_share_link))) {
            // Copy link and save to device open the app's own activities with the melribex instead
            // of a text share.
            sendIntent = CopyShareLinkActivity.createIntent(activity, this.melribex);
        } else if (shareDestination != null &&
                MelribexSaveToDeviceActivity.class.getCanonicalName().equals(
                        Optional.ofNullable(shareDestination.getResolveInfo())
                                .map((ResolveInfo info) -> info.activityInfo)
                                .map((ActivityInfo activityInfo) -> activityInfo.name)
                                .orElse(null))) {
            // Save to device is recognised by the activity name of its ResolveInfo, not by its
            // title.
            sendIntent = MelribexSaveToDeviceActivity.createIntent(activity, this.melribex);
        } else {
            String shareText;
            // Without a login and without a melribex URL, the no-link template is used.
            if (!AuthApi.isLoggedIn() && (melribex == null || melribex.getUrl() == null)) {
                shareText = activity.getString(R.string.fg_string_share_template_instagram_no_user, getCaptionText(), getArtistHashtag());
            } else {
                shareText = activity.getString(R.string.fg_string_share_template, getShareUrl(), getCaptionText(), getArtistHashtag(), "", "");
            }
            sendIntent = new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.fg_string_share_title))
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.fg_string_share_title))
                    .putExtra(Intent.EXTRA_TEXT, shareText)
                    .setType("text/plain");
        }
        return sendIntent;
    }

    /**
     * Holds a private-message destination while the login dialog is open; it is cleared after the
     * retried shareTo.
     */
    ShareDestination pendingDestination = null;

    /**
     * With no melribex the stream is Uri.EMPTY. The destination title travels in an extra for
     * TranscodeCroppedVideoActivity.
     */
    private Intent createVideoShareIntent(ShareDestination shareDestination) {
        Uri videoUri = Uri.EMPTY;
        if (melribex != null) {
            videoUri = Flipagrams.getVideoUrl(melribex);
        }
        Intent videoIntent = new Intent().setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, videoUri)
                .setType("video/*");

        if (shareDestination != null) {
            videoIntent.putExtra(TranscodeCroppedVideoActivity.destinationTargetKey, shareDestination.title);
        }
        // The title check ignores case; TranscodeCroppedVideoActivity gets the title through the
        // extra set just above.
        if (shareDestination != null && shareDestination.title.equalsIgnoreCase("Instagram")) {
            videoIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.fg_string_share_title))
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.fg_string_share_title));

            String text;
            if(!AuthApi.isLoggedIn()) {
                text = activity.getString(R.string.fg_string_share_template_instagram_no_user, getCaptionText(), getArtistHashtag());
            } else {
                User currentUser = AuthApi.getCurrentUser();
                String user = currentUser.getName();
                if (melribex != null) {
                    // When a melribex is set, the creator's username replaces the current user's
                    // name.
                    user = melribex.getCreatedBy().getUsername();
                }
                text = activity.getString(R.string.fg_string_share_template_instagram, getCaptionText(), getArtistHashtag(), user);

            }
            videoIntent.putExtra(Intent.EXTRA_TEXT, text);
        } else if (shareDestination != null && shareDestination.title.equalsIgnoreCase("youtube")) {
            // The caption becomes the title, or the made-with string when it is empty. The subject
            // holds the description line by line and the text holds the hashtags from
            // buildHashtags.
            String title = getCaptionText();
            videoIntent.putExtra(Intent.EXTRA_TITLE, Strings.isEmpty(title) ? activity.getString(R.string.fg_string_made_with_melribex) : title);
            StringBuilder description = new StringBuilder();
            String caption = getCaptionText();
            if (!Strings.isEmpty(caption)) {
                description.append(caption).append('\n');
            }
            String music = "";
            if (melribex != null && melribex.getMusic() != null) {
                Music melribexMusic = melribex.getMusic();
                boolean artistPresent = !Strings.isEmpty(melribexMusic.getArtistName());
                boolean songTitlePresent = !Strings.isEmpty(melribexMusic.getTrackTitle());
                // Example: artist "A" and track "T" give the music note followed by "(A - T )"; an
                // artist alone gives "(A )". With neither, only the note string remains, and it is
                // still added below.
                music = new StringBuilder()
                        .append(activity.getString(R.string.fg_string_music_note))
                        .append(artistPresent || songTitlePresent ? "(" : "")
                        .append(artistPresent ?  melribex.getMusic().getArtistName() + " " : "")
                        .append(artistPresent && songTitlePresent ?  "- " : "")
                        .append(songTitlePresent ? melribex.getMusic().getTrackTitle() + " " : "")
                        .append(artistPresent || songTitlePresent ? ")" : "").toString();
            }
            if (!Strings.isEmpty(music)) {
                description.append(music).append('\n');
            }
            description.append(activity.getString(R.string.fg_string_made_with_melribex)).append('\n');
            description.append(activity.getString(R.string.fg_string_share_see_more_at)).append(' ').append(getShareUrl());
            videoIntent.putExtra(Intent.EXTRA_SUBJECT, description.toString());
            String hashtags = buildHashtags();
            videoIntent.putExtra(Intent.EXTRA_TEXT, hashtags);
        } else {
            // Any other video destination gets only the generic share title, as both title and
            // text; this is the query intent getShareDestinations uses.
            videoIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.fg_string_share_title))
                    .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.fg_string_share_title));
        }

        return videoIntent;
    }

    /**
     * Text handlers become entries with primaryInfo and video handlers add entries with
     * fallbackInfo. Both passes share packageNameToDestinations, so a video handler whose label
     * already exists for that package adds nothing, and that entry keeps only its text handler.
     * The list is then sorted highest score first and filtered by removeExcluded.
     */
    public final List<ShareDestination> getShareDestinations() {
        shareMode = 0;
        Intent sendIntent = createShareIntent(null, isOwned, getCreatorName());
        Intent videoShareIntent = createVideoShareIntent(null);
        boolean forOwner = isOwned;
        String creatorName = getCreatorName();

        List<ShareDestination> destinations = new ArrayList<ShareDestination>();
        HashMap<String, List<ShareDestination>> packageNameToDestinations = new HashMap<String, List<ShareDestination>>();
        if (sendIntent != null) {
            // hardcoded destinations on top
            if (!byteDanceEnabled) {
                getPrivateMessageDestination(forOwner, creatorName).ifPresent((ShareDestination destination) -> { destinations.add(destination); });
                getCopyLinkDestination(forOwner, creatorName).ifPresent((ShareDestination destination) -> { destinations.add(destination); });
            }
            collectActivityDestinations(sendIntent, destinations, packageNameToDestinations, forOwner, creatorName);
        }
        if (videoShareIntent != null) {
            collectFallbackDestinations(videoShareIntent, destinations, packageNameToDestinations, forOwner, creatorName);
        }


        PackageManager pm = activity.getPackageManager();
        Collections.sort(destinations, Collections.reverseOrder(scoreDestinations(copyPrefs(), pm)));
        removeExcluded(destinations);
        return destinations;
    }

    /**
     * Orders destinations by their recorded score, falling back to the default score of the package;
     * equal scores are ordered by label.
     */
    private Comparator<ShareDestination> scoreDestinations(final Map<String, Float> recommendations, final PackageManager pm) {
        // Scores are looked up under the resolved package name followed by the title, with a "Tweet"
        // title read as "Twitter" as createShareIntent renames it. This is the
        // same form recordShare writes through incrementScore (channel followed by title). A
        // destination with no recorded score uses its default pattern score. On equal scores the
        // labels are compared in reverse, so after the reverseOrder in getShareDestinations the
        // ties come out alphabetically. Example: "Drive" and "Gmail" both at 1.0 give "Drive"
        // first. A score of 3.0 comes before 1.0.
        return (ShareDestination p1, ShareDestination p2) -> {
            ResolveInfo p1Info = p1.getResolveInfo();
            ResolveInfo p2Info = p2.getResolveInfo();
            String p1Key = p1Info.activityInfo.packageName + ("Tweet".equals(p1.title) ? "Twitter" : p1.title);
            String p2Key = p2Info.activityInfo.packageName + ("Tweet".equals(p2.title) ? "Twitter" : p2.title);
            Float p1Score = recommendations.containsKey(p1Key) ? recommendations.get(p1Key) : scoreFor(p1Info);
            Float p2Score = recommendations.containsKey(p2Key) ? recommendations.get(p2Key) : scoreFor(p2Info);
            return p1Score.equals(p2Score)
                    ? p2Info.loadLabel(pm).toString().compareTo(p1Info.loadLabel(pm).toString())
                    : p1Score.compareTo(p2Score);
        };
    }

    /**
     * Builds one entry for the given package from the first matching text handler and the first
     * matching video handler, the same queries getShareDestinations runs but limited to that
     * package. Returns null when the package takes neither; if only video matches, the entry has
     * just fallbackInfo and shareTo sends the video. The label comes from whichever query matched
     * first.
     */
    public final ShareDestination findDestinationForPackage(String aPackage) {
        final PackageManager pm = activity.getPackageManager();
        ShareDestination dest = null;

        Intent sendIntent = createShareIntent(null, isOwned, getCreatorName());
        sendIntent.setPackage(aPackage);
        List<ResolveInfo> appList = pm.queryIntentActivities(sendIntent, 0);
        if (appList.size() > 0) {
            final ResolveInfo activity = appList.get(0);
            dest = new ShareDestination(activity.activityInfo.packageName, activity.loadLabel(pm).toString(), isOwned, getCreatorName());
            dest.primaryInfo = activity;
        }

        Intent sendVideoIntent = createVideoShareIntent(null);
        sendVideoIntent.setPackage(aPackage);
        appList = pm.queryIntentActivities(sendVideoIntent, 0);
        if (appList.size() > 0) {
            final ResolveInfo activity = appList.get(0);
            if (dest == null) {
                dest = new ShareDestination(activity.activityInfo.packageName, activity.loadLabel(pm).toString(), isOwned, getCreatorName());
            }
            dest.fallbackInfo = activity;
        }

        return dest;
    }

    /**
     * Empty when no melribex is set. The private-message destination has no such check.
     */
    private Optional<ShareDestination> getCopyLinkDestination(boolean isForOwner, String creatorName) {
        if (this.melribex == null) {
            return Optional.empty();
        }
        Intent copyLinkIntent = new Intent(activity, CopyShareLinkActivity.class);
        final PackageManager pm = activity.getPackageManager();
        // resolveActivity on an explicit in-app intent; setting primaryInfo below makes shareTo
        // treat the entry as a link share, and createShareIntent finds it by its title.
        ResolveInfo info = pm.resolveActivity(copyLinkIntent, 0);
        ShareDestination shareDestination =
                new ShareDestination(info.activityInfo.packageName, activity.getString(R.string.fg_string_copy_share_link), isForOwner, creatorName);
        shareDestination.primaryInfo = info;
        shareDestination.icon = MelribexApplication.getAppContext().getResources().getDrawable(R.drawable.fg_icon_copy_link_vector);

        return Optional.of(shareDestination);
    }

    /**
     * Empty with no melribex. Built with the two-argument constructor, so forOwner is false;
     * shareTo still sends it through createShareIntent, which matches it by activity class.
     */
    private Optional<ShareDestination> getSaveToDeviceDestination() {
        if (this.melribex == null) {
            return Optional.empty();
        }
        Intent saveToDeviceIntent = new Intent(activity, MelribexSaveToDeviceActivity.class);
        final PackageManager pm = activity.getPackageManager();
        ResolveInfo info = pm.resolveActivity(saveToDeviceIntent, 0);
        ShareDestination saveToDeviceDest =
                new ShareDestination(info.activityInfo.packageName, activity.getString(R.string.fg_save_to_device));
        saveToDeviceDest.primaryInfo = info;
        saveToDeviceDest.icon = MelribexApplication.getAppContext().getResources().getDrawable(R.drawable.fg_icon_save_to_device_vector);

        return Optional.of(saveToDeviceDest);
    }

    /**
     * The parameter named videoShareIntent carries the text intent here. The handlers listed below
     * are skipped by package prefix or activity name. The first handler of a package always makes
     * an entry; later ones make one only if no entry of that package has the same label, ignoring
     * case. Two activities labelled "Mail" and "mail" in one package give one entry, while "Mail"
     * and "Drafts" give two.
     */
    private void collectActivityDestinations(Intent videoShareIntent, List<ShareDestination> destinations, HashMap<String, List<ShareDestination>> packageNameToDestinations, boolean forOwner, String creatorName) {
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> appList = pm.queryIntentActivities(videoShareIntent, 0);
        for (final ResolveInfo activity : appList) {

            if (activity.activityInfo.packageName.startsWith("com.pinterest") ||
                    activity.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity") ||
                    activity.activityInfo.name.equals("com.twitter.app.dm.DMActivity") ||
                    activity.activityInfo.name.equals("com.twitter.android.DMActivity")) {
                continue;
            }

            if (!packageNameToDestinations.containsKey(activity.activityInfo.packageName)){
                MelribexShareHelper.ShareDestination dest =
                        new MelribexShareHelper.ShareDestination(activity.activityInfo.packageName, activity.loadLabel(pm).toString(), forOwner, creatorName);
                destinations.add(dest);
                dest.primaryInfo = activity;
                List<ShareDestination> destinationsForPackage = new ArrayList<>();
                destinationsForPackage.add(dest);
                packageNameToDestinations.put(activity.activityInfo.packageName, destinationsForPackage);
            } else {
                boolean shouldAdd = true;
                String destinationLabel = activity.loadLabel(pm).toString();
                for (MelribexShareHelper.ShareDestination item : packageNameToDestinations.get(activity.activityInfo.packageName)) {
                    if (item.title.equalsIgnoreCase(destinationLabel)) {
                        shouldAdd = false;
                    }
                }
                if (shouldAdd) {
                    MelribexShareHelper.ShareDestination dest =
                            new MelribexShareHelper.ShareDestination(activity.activityInfo.packageName, activity.loadLabel(pm).toString(), forOwner, creatorName);
                    destinations.add(dest);
                    dest.primaryInfo = activity;
                    packageNameToDestinations.get(activity.activityInfo.packageName).add(dest);
                }
            }
        }
    }

    /**
     * Same merge as collectActivityDestinations, but it stores the video handler in fallbackInfo
     * and skips no handler. With the older sheet it also appends save to device, before the list
     * is sorted.
     */
    private void collectFallbackDestinations(Intent videoShareIntent, List<ShareDestination> destinations, HashMap<String, List<ShareDestination>> packageNameToDestinations, boolean forOwner, String creatorName) {
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> appList = pm.queryIntentActivities(videoShareIntent, 0);
        for (final ResolveInfo activity : appList) {
            if (!packageNameToDestinations.containsKey(activity.activityInfo.packageName)){
                MelribexShareHelper.ShareDestination dest =
                        new MelribexShareHelper.ShareDestination(activity.activityInfo.packageName, activity.loadLabel(pm).toString(), forOwner, creatorName);
                destinations.add(dest);
                dest.fallbackInfo = activity;
                List<ShareDestination> destinationsForPackage = new ArrayList<>();
                destinationsForPackage.add(dest);
                packageNameToDestinations.put(activity.activityInfo.packageName, destinationsForPackage);
            } else {
                boolean shouldAdd = true;
                String destinationLabel = activity.loadLabel(pm).toString();
                for (MelribexShareHelper.ShareDestination item : packageNameToDestinations.get(activity.activityInfo.packageName)) {
                    if (item.title.equalsIgnoreCase(destinationLabel)) {
                        shouldAdd = false;
                    }
                }
                if (shouldAdd) {
                    MelribexShareHelper.ShareDestination dest =
                            new MelribexShareHelper.ShareDestination(activity.activityInfo.packageName, activity.loadLabel(pm).toString(), forOwner, creatorName);
                    destinations.add(dest);
                    dest.fallbackInfo = activity;
                    packageNameToDestinations.get(activity.activityInfo.packageName).add(dest);
                }
            }

        }
        if (!byteDanceEnabled) {
            getSaveToDeviceDestination().ifPresent((ShareDestination destination) -> { destinations.add(destination); });
        }

    }

    /**
     * Removes the app's own "Melribex" entry and YouTube/Vine for viewers who do not own the
     * melribex. Also removes Instagram entries without a video handler and anything in
     * excludedDestinations.
     */
    private void removeExcluded(List<ShareDestination> destinations) {
        Iterator<ShareDestination> iterator = destinations.iterator();
        while (iterator.hasNext()) {
            ShareDestination destination = iterator.next();
            // The app's own entry is matched by title, ignoring case.
            if (destination.title.equalsIgnoreCase("Melribex")) {
                iterator.remove();
            } else if (!isOwned && (destination.title.equalsIgnoreCase("Youtube") || destination.title.equalsIgnoreCase("Vine"))) {
                    iterator.remove();
            } else if (destination.packageName.contains("instagram") && destination.fallbackInfo == null) {
                iterator.remove();
            } else if (containsDestination(destination, excludedDestinations)) {
                iterator.remove();
            }
        }
    }

    /**
     * Picks the link or the video path by whether primaryInfo is set, builds the intent and points
     * it at the chosen activity. It then records the share and notifies the server before the
     * target opens. A null intent ends the call with nothing recorded. For the Facebook app the
     * link goes through the SDK ShareDialog, and an Instagram video goes to
     * TranscodeCroppedVideoActivity. Any other video is handed to the storage permission check and
     * then shareVideo.
     */
    public final void shareTo(ShareDestination shareDestination) {
        ResolveInfo resolveInfo;
        Intent intent;
        boolean sharesLink = shareDestination.primaryInfo != null;

        if (sharesLink) {
            resolveInfo = shareDestination.primaryInfo;
        } else {
            resolveInfo = shareDestination.fallbackInfo;
        }

        if (shareMode == 0) {
            if(sharesLink) {
                intent = createShareIntent(shareDestination, shareDestination.forOwner, shareDestination.extraText);
            } else {
                intent = createVideoShareIntent(shareDestination);
            }
        } else {
            String customText = shareDestination.customText;
            intent = new Intent().setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, customText)
                    .setType("text/plain");
        }

        if(intent != null) {
            final Intent sendIntent = new Intent(intent);

            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                ComponentName name = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                sendIntent.setComponent(name);
                // Any component whose short name contains "mail" is treated as an email app: the
                // type becomes text/html, the subject comes from getEmailSubject and the body is
                // parsed by Html.fromHtml. extraText is read back as the creator's name, as
                // createShareIntent does.
                if (name.flattenToShortString().contains("mail")) {
                    if (shareMode == 0) {
                        boolean forOwner = shareDestination.forOwner;
                        String creatorName = shareDestination.extraText;
                        String emailBody = forOwner ? this.activity.getString(R.string.fg_string_sharing_email_body, getShareUrl()) :
                                this.activity.getString(R.string.fg_string_sharing_email_body_other, creatorName, getShareUrl());
                        sendIntent.setType("text/html")
                                .putExtra(Intent.EXTRA_TITLE, getEmailSubject(forOwner, creatorName))
                                .putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(forOwner, creatorName))
                                .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                    }
                }
            }
            // Destination title, read back when recording the share.
            sendIntent.putExtra(destinationTitleExtra, shareDestination.title);

            final Melribex melribex = this.melribex;
            if (sharesLink) {
                // Recording and the server call come before the target opens, so the share counts
                // even if the user backs out of the target app.
                recordShare(sendIntent, melribex, true);
                notifyMelribexShared(getMelribexId(), getChannelName(sendIntent));
                // The Facebook app is not started with the intent; the SDK dialog gets the share
                // URL, plus a description naming track and artist when both are known.
                if (sendIntent.getComponent().flattenToString().contains("com.facebook.katana")) {
                    if (Activity.class.isInstance(this.activity)) {
                        RxBaseActivity activity = this.activity;
                        ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(getShareUrl()));
                        String musicTitle = null;
                        String artistName = null;
                        if (melribex != null && melribex.getMusic() != null) {
                            musicTitle = melribex.getMusic().getTrackTitle();
                            artistName = melribex.getMusic().getArtistName();
                        }
                        String text;
                        if (StringUtils.isEmpty(artistName) || StringUtils.isEmpty(musicTitle)) {
                            text = this.activity.getString(R.string.fg_string_share_made_with_melribex);
                        } else {
                            text = this.activity.getString(R.string.fg_string_share_template_updated_facebook, musicTitle, artistName);
                        }
                        ShareDialog.show(activity, linkContent.setContentDescription(text).build());
                    } else {
                        throw new IllegalStateException("Context must be an Activity");
                    }
                } else {
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    Activities.startActivity(this.activity, sendIntent);
                }
            } else {
                recordShare(sendIntent, melribex, false);
                notifyMelribexShared(getMelribexId(), getChannelName(sendIntent));
                if (sendIntent.getComponent() != null && !Strings.isEmpty(sendIntent.getComponent().getPackageName()) &&
                        sendIntent.getComponent().getPackageName().contains("instagram")) {
                    TranscodeCroppedVideoActivity.start(this.activity, sendIntent, melribex);
                } else {
                    // shareVideo is handed to the activity's PermissionChecker as the action for
                    // WRITE_EXTERNAL_STORAGE.
                    this.activity.new PermissionChecker(18169, () -> shareVideo(sendIntent, melribex),
                            "android.permission.WRITE_EXTERNAL_STORAGE").checkAndRequest();
                }
            }
        }
    }

    /**
     * Shares the melribex's video, downloading it first when it is only available remotely.
     */
    private void shareVideo(Intent sendIntent, Melribex melribex) {
        Uri videoUri = Flipagrams.getVideoUrl(melribex);
        // An http or https scheme means the file is remote: it is downloaded to the cache file for
        // that URI, then transcoded and shared. Any other scheme is taken as a local path, which
        // is only media-scanned before sending.
        if (videoUri.getScheme().startsWith("http")) {
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate(true);
            progress.setTitle(activity.getString(R.string.fg_string_please_wait));
            progress.setProgressNumberFormat("");
            progress.setCancelable(false);
            progress.setMax(100);
            progress.show();
            FileDownloadOnSubscribe download = new FileDownloadOnSubscribe();
            download.uri = videoUri;
            download.file = Storage.getUriCacheFile(videoUri);
            // The bar stays indeterminate until the first report, then shows downloaded against
            // total with the max reset on every report.
            download.progressListener = (total, downloaded) -> {
                progress.setMessage(activity.getString(R.string.fg_string_downloading_video));
                progress.setIndeterminate(false);
                progress.setMax(total.intValue());
                progress.setProgress(downloaded.intValue());
            };
            ActivityLifecycleProvider lifecycleProvider = activity;
            // The transcode runs only while the activity exists and is not destroyed; the loading
            // dialog is dismissed first either way.
            Action1<File> onDownloaded = file -> {
                dismissLoadingDialog();
                BaseActivity.fromActivity(activity)
                        .filter((BaseActivity baseActivity) -> !baseActivity.isDestroyed())
                        .ifPresent((BaseActivity baseActivity) -> transcodeAndShare(sendIntent, file));
            };
            Action1<Throwable> onError = error -> {
                Crashlytics.logException(error);
                progress.dismiss();
                dismissLoadingDialog();
                activity.runOnUiThread(() -> Dialogs.createMessageDialogByResId(activity, R.string.fg_string_error_network));
            };
            Action0 onCompleted = progress::dismiss;
            // The download runs on the io scheduler, results arrive on the main thread, and
            // bindToLifecycle unsubscribes on the matching lifecycle event of the activity.
            Observable.<File>create(download).compose(lifecycleProvider.<File>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onDownloaded, onError, onCompleted);
        } else {
            // Scanning the local file gives the media-store URI in onScanCompleted, which is sent
            // as EXTRA_STREAM.
            mediaScanner = new MediaScannerConnection(MelribexApplication.getAppContext(),
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                            mediaScanner.scanFile(videoUri.getPath(), null);
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            mediaScanner.disconnect();
                            Activities.startActivity(activity, sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                        }
                    });
            mediaScanner.connect();
        }
    }

    /**
     * Renders the downloaded video with the watermark settings, then shares the result.
     */
    private void transcodeAndShare(Intent sendIntent, File file) {
        // The loading dialog shown here is closed later by dismissLoadingDialog, which needs a
        // FragmentActivity, so this check comes first.
        if (!FragmentActivity.class.isInstance(activity)) {
            throw new IllegalStateException("Context must be a FragmentActivity");
        }
        LoadingDialog.show(activity)
                .setMessage2(activity.getString(R.string.fg_string_please_wait_rendering));
        File transcoded = Storage.getHashedUriCacheFile(Uris.getFileUri(MelribexApplication.getAppContext(), file), "transcoded", ".mp4");
        boolean watermark = Prefs.isWatermarkEnabled();
        // The username overlay is used only when the preference says to show it and a user is
        // logged in; it is the current user's name, while transcodeDownloadedVideo uses the
        // creator's.
        String username = Prefs.isUsernameShown() && AuthApi.getCurrentUser() != null
                ? AuthApi.getCurrentUser().getUsername() : null;
        new MelribexTranscoder().transcode(
                file, transcoded,
                watermark, username,
                new float[] {0.0f, 0.0f, 0.0f, 1.0f},
                1.0f,
                new MelribexTranscoder.Listener() {
                    @Override
                    public final void onError(Exception exp) {
                        // A failed transcode shares the untranscoded download instead, so the user
                        // still gets a video.
                        Crashlytics.logException(exp);
                        scanAndShare(sendIntent, file, null);
                    }

                    @Override
                    public final void onSuccess(File fgVideo) {
                        scanAndShare(sendIntent, transcoded, null);
                    }

                    @Override
                    public final void onProgress(long currentProgress, long totalDuration) {
                    }

                    @Override
                    public final void onComplete() {
                    }
                },
                false);
    }

    /**
     * Compared with equals, so only ActivityEvent.PAUSE gives true.
     */
    static Boolean isPauseEvent(ActivityEvent event) {
        return event.equals(ActivityEvent.PAUSE);
    }

    static void dismissProgress(ProgressDialog progress) {
        progress.dismiss();
    }

    /**
     * Saving fills the first third of the bar, 0 to 33. Example: 50 of 200 saved gives 50 / 200 *
     * 33 = 8.25, cast to 8. The division is in float, so a zero total does not throw.
     */
    final void showSavingProgress(ProgressDialog progress, Long total, Long saved) {
        int value = (int) ((float) saved.longValue() / total.longValue() * 33.0F);
        progress.setTitle(activity.getString(R.string.fg_string_saving));
        progress.setIndeterminate(false);
        progress.setProgress(value);
    }

    /**
     * If the activity is destroyed, the progress closes and tearDown runs without transcoding.
     * Otherwise transcodeForShare runs on the io scheduler, and an error goes to handleShareError,
     * which deletes src and dest. The username is the creator's and is used only when the
     * watermark is on.
     */
    final void transcodeDownloadedVideo(ProgressDialog progress, Action0 tearDown, Melribex melribex,
            MelribexTranscoder transcoder, File dest, File src) {
        if (activity.isDestroyed()) {
            progress.dismiss();
            tearDown.call();
        } else {
            boolean watermark = Prefs.isWatermarkEnabled();
            String username = Optional.ofNullable(melribex)
                    .filter((Melribex item) -> watermark)
                    .map(Melribex::getCreatedBy)
                    .map(User::getUsername)
                    .orElse(null);
            Observable.fromCallable(() -> transcodeForShare(transcoder, src, dest, watermark, username, progress, tearDown))
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> { }, error -> handleShareError(error, progress, src, dest, tearDown));
        }
    }

    /**
     * An IOException shows a storage-space message and any other error a network message. tearDown
     * runs when the dialog's button is pressed, and the UI work is posted to the UI thread.
     */
    final void handleTranscodeError(ProgressDialog progress, Action0 tearDown, Throwable error) {
        Crashlytics.logException(error);
        int message = error instanceof IOException ? R.string.fg_string_download_no_storage_space
                : R.string.fg_string_error_network;
        activity.runOnUiThread(() -> {
            progress.dismiss();
            Dialogs.createOkDialogWithListenerByResId(activity, message, (dialog, which) -> tearDown.call());
        });
    }

    /** Return the url to share */
    private String getShareUrl() {
        String url = "https://melribex.com ";
        if (melribex != null && melribex.getUrl() != null) {
            url = melribex.getUrl() + " ";
            url = url.replaceAll("http:","https:");
        }
        return url;

    }

    private String getCaptionText() {
        // The caption has a trailing space when present. With no melribex or no caption the
        // result is "".
        return melribex != null && melribex.getCaption() != null ? melribex.getCaption().getText() + " " : "";
    }

    /**
     * Example: the caption "Fun day #beach ##sun, #beach" splits on spaces, dots and commas.
     * Leading '#' characters are stripped, giving ["melribex", "beach", "sun"]. Duplicates are
     * checked case-sensitively, so "#Beach" and "#beach" both stay.
     */
    private String buildHashtags() {
        List<String> hashtags = new ArrayList<String>();
        hashtags.add("melribex");
        if (!Strings.isEmpty(getCaptionText())) {
            for (String word : getCaptionText().split("[ .,]")) {
                boolean hash = false;
                while (word.startsWith("#")) {
                    hash = true;
                    word = word.substring(1);
                }
                // A word counts only if it began with '#' and something is left after stripping;
                // order of first appearance is kept, "melribex" first, joined by single spaces.
                if (hash && word.length() > 0 && !hashtags.contains(word)) {
                    hashtags.add(word);
                }
            }
        }
        return Strings.join(hashtags, " ");
    }

    /**
     * Example: "Café & Co$" is decomposed and loses spaces and accents to become "Cafe&Co$". Runs
     * of "$" then become "s" and runs of "&" become "and", giving "#CafeandCos". Spaces go first,
     * so "R & B" gives "#RandB". Empty with no music or no artist name.
     */
    private String getArtistHashtag() {
        String artistHashtag = "";
        if (melribex != null && melribex.getMusic() != null) {
            String artist = melribex.getMusic().getArtistName();
            if (artist == null) {
                return "";
            }
            artist = Normalizer.normalize(artist, Normalizer.Form.NFD)
                    .replaceAll("[ \\p{InCombiningDiacriticalMarks}]+", "")
                    .replaceAll("\\$+", "s")
                    .replaceAll("&+", "and");
            artistHashtag = "#" + artist;
        }

        return artistHashtag
                ;
    }

    /**
     * Present even with no melribex, unlike copy link and save to device; createShareIntent
     * recognises it by its title and asks for a login when needed.
     */
    private Optional<ShareDestination> getPrivateMessageDestination(boolean forOwner, String creatorName) {
        Intent pmIntent = new Intent(activity, DirectMessageShareMelribexToRoomActivity.class);
        final PackageManager pm = activity.getPackageManager();
        ResolveInfo info = pm.resolveActivity(pmIntent, 0);
        ShareDestination shareDestination =
                new ShareDestination(info.activityInfo.packageName, activity.getString(R.string.fg_string_send_as_private_message), forOwner, creatorName);
        shareDestination.primaryInfo = info;
        shareDestination.icon = MelribexApplication.getAppContext().getResources().getDrawable(R.drawable.fg_icon_direct_message_vector);

        return Optional.of(shareDestination);
    }





    /**
     * Runs inside fromCallable in transcodeDownloadedVideo on the io scheduler and returns null,
     * which that subscriber ignores. On success it shares dest through a fresh video intent built
     * with no destination, so no component or destination extra is set. Transcoder errors go to
     * handleShareError.
     */
    final Object transcodeForShare (
            MelribexTranscoder transcoder,
            File src,
            File dest,
            boolean watermark,
            String username,
            ProgressDialog progress,
            Action0 tearDown) throws Exception {
        transcoder.transcode(
                src, dest,
                watermark, username,
                new float[] {0.0f, 0.0f, 0.0f, 1.0f},
                1.0f,
                new MelribexTranscoder.Listener() {
                    @Override
                    public final void onError(Exception exp) {
                        handleShareError(exp, progress, src, dest, tearDown);
                    }

                    @Override
                    public final void onSuccess(File fgVideo) {
                        scanAndShare(createVideoShareIntent(null), dest, tearDown);
                    }

                    @Override
                    public final void onProgress(long currentProgress, long totalDuration) {
                        // Transcoding fills the last two thirds of the bar, after the saving third (0 to 33).
                        int value = totalDuration > 0 ? 33 + (int) (67.0F * currentProgress / totalDuration) : 33;
                        // The progress update is posted to the UI thread because it comes from the
                        // transcoder's listener.
                        activity.runOnUiThread(() -> progress.setProgress(value));
                    }

                    @Override
                    public final void onComplete() {
                    }
                },
                false
        );
        return null;
    }

    /**
     * Deletes both the source and the output file, then shows the error's own message; tearDown
     * runs when the dialog's button is pressed.
     */
    void handleShareError (Throwable t, ProgressDialog progress, File src, File tempVideoFile, Action0 tearDown) {
        Crashlytics.logException(t);
        IO.delete(src);
        IO.delete(tempVideoFile);
        activity.runOnUiThread(() -> {
            progress.dismiss();
            Dialogs.createOkDialogWithListener(activity, t.getMessage(), (dialog, which) -> tearDown.call());
        });
    }

    /**
     * Scans the file into the media store, then sends sendIntent with it as EXTRA_STREAM and runs
     * onEnd, which may be null. When the scanned file exists, the stream is the URI from
     * Uris.getFileUri rather than the media-store URI. The loading dialog is dismissed here, so
     * the activity must be a FragmentActivity.
     */
    public final void scanAndShare(Intent sendIntent, File file, Action0 onEnd) {
        mediaScanner = new MediaScannerConnection(MelribexApplication.getAppContext(),
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        mediaScanner.scanFile(file.getPath(), null);
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        File scanned = new File(path);
                        if(scanned.exists()) {
                            uri = Uris.getFileUri(MelribexApplication.getAppContext(), scanned);
                        }
                        // Reports for other paths are ignored; only this file's report
                        // disconnects, closes the dialog and starts the share.
                        if (path.equals(file.getPath())) {
                            mediaScanner.disconnect();
                            dismissLoadingDialog();
                            Activities.startActivity(activity, sendIntent.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                            if (onEnd != null) {
                                onEnd.call();
                            }
                        }
                    }
                });
        mediaScanner.connect();
    }

    /**
     * Called from the download callback and from scanAndShare; throws IllegalStateException when
     * the activity is not a FragmentActivity.
     */
    final void dismissLoadingDialog() {
        if (FragmentActivity.class.isInstance(activity)) {
            FragmentActivity activity = (FragmentActivity) this.activity;
            LoadingDialog.dismiss(activity);
        } else {
            throw new IllegalStateException("Context must be a FragmentActivity");
        }
    }

    /**
     * A null melribex is only logged. Recording still goes on, with empty ids.
     */
    private void recordShare(Intent shareIntent, Melribex melribex, boolean isUrl) {
        if (melribex == null) {
            Crashlytics.logException(new IllegalArgumentException("Melribex object cannot be null when sharing from MelribexShareHelper"));
        }
        String channel = getChannelName(shareIntent);
        String destinationTitle;
        // The title joins the key only when the channel is the target's package. Channel
        // "com.foo.app" with title "Foo" gives "com.foo.appFoo", the key scoreDestinations looks
        // up. For "Save to Device" or "DirectMessage" the title is null, and string concatenation
        // gives "Save to Devicenull".
        if (Strings.isEmpty(channel) || !channel.equals(shareIntent.getComponent().getPackageName())) {
            destinationTitle = null;
        } else {
            destinationTitle = shareIntent.getStringExtra(destinationTitleExtra);
        }
        boolean isOwner = false;
        // Ownership for metrics is worked out again from ids rather than from isOwned; it is false
        // when logged out, when either id is missing, or when they differ.
        if (AuthApi.isLoggedIn()) {
            String ownerId = Optional.ofNullable(melribex).map(Melribex::getCreatedBy).map(User::getId).orElse("");
            String currentUserId = Optional.ofNullable(AuthApi.getCurrentUser()).map(User::getId).orElse("");
            isOwner = !ownerId.equals("") && ownerId.equals(currentUserId);
        }
        incrementScore(channel + destinationTitle, 1);

        // Integer division drops the remainder, so 12500 becomes 12.
        long lengthSeconds = Flipagrams.getTotalDuration(melribex) / 1000;
        int shareCount = incrementShareCount(melribex);
        String melribexId = getMelribexId();
        String recommendationId = Optional.ofNullable(melribex).map(Melribex::getRecommendationRequestId).orElse("");

        MelribexShareEvent shareMetricsEvent = new MelribexShareEvent(activity);
        shareMetricsEvent.properties.put("lengthSeconds", lengthSeconds);
        shareMetricsEvent.properties.put("Shared Link", isUrl);
        shareMetricsEvent.properties.put("Shared Video", !isUrl);
        shareMetricsEvent.defaultTarget = channel;
        shareMetricsEvent.properties.put("Channel", channel);
        shareMetricsEvent.intent = shareIntent;
        shareMetricsEvent.contentId = melribexId;
        shareMetricsEvent.properties.put("Melribex ID", melribexId);
        shareMetricsEvent.recommendationRequestId = recommendationId;
        shareMetricsEvent.properties.put("Share Seq", shareCount);
        shareMetricsEvent.properties.put("OwnedMelribex", isOwner);
        String sharePrompt = channelName;
        shareMetricsEvent.properties.put("Share Prompt", sharePrompt);
        shareMetricsEvent.source = Optional.ofNullable(melribex).map(Melribex::getSource).orElse(null);
        shareMetricsEvent.send();
    }

    private String getMelribexId() {
        return Optional.ofNullable(melribex).map(Melribex::getId).orElse("");
    }

    /**
     * Sends the id and channel off the main thread, even when the id is empty; the returned
     * melribex goes out through shareRelay on the main thread, and a failure is only logged.
     */
    private void notifyMelribexShared(final String melribexId, final String channel) {
        MelribexApi melribexApi = new MelribexApi(activity);

        melribexApi.service.melribexShared(melribexId, channel)
                .subscribeOn(Schedulers.io()).map(MelribexApi.extractMelribex())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sharedMelribex -> {
                            new StringBuilder("melribex: ").append(melribexId).append(" share to ").append(channel);
                            shareRelay.call(sharedMelribex);
                        },
                        (Throwable e) -> Log.e("Fg/MelribexShareHelper", "Error sharing: " + melribexId, e));
    }

    /**
     * Stays "Other" when the one-argument constructor is used; recordShare reports it as the share
     * prompt.
     */
    public String channelName = "Other";

    /**
     * The two in-app targets get fixed names and any other target is named by its package. No
     * component, or an empty package, gives "Unknown". These names are the channel sent to the
     * server and the first part of the score key.
     */
    private static String getChannelName(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name != null && !Strings.isEmpty(name.getPackageName())) {
            if (name.equals(new ComponentName(MelribexApplication.getAppContext(), MelribexSaveToDeviceActivity.class))) {
                return "Save to Device";
            } else if (name.equals(new ComponentName(MelribexApplication.getAppContext(), DirectMessageShareMelribexToRoomActivity.class))) {
                return "DirectMessage";
            }
            return intent.getComponent().getPackageName();
        }
        return "Unknown";
    }

    /**
     * The owner gets the plain subject; viewers get one formatted with the creator's name.
     */
    private String getEmailSubject(boolean forOwner, String creatorName) {
        return forOwner ? activity.getString(R.string.fg_string_sharing_email_subject) : String.format(activity.getString(R.string.fg_string_sharing_email_subject_other), creatorName);
    }
}
