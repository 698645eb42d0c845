/*
 * Builds bottom share sheets for a Melribex: one lets the owner tweet to fans, the other lets a
 * user share to Facebook, Twitter, Instagram or elsewhere. Each sheet item is tied by its string
 * resource id to a CompositionDialogOnClickListener callback. That callback builds an intent when
 * one is needed and hands it to an OnArtistUserInteractionListener, which does the actual sharing.
 * Twitter and Instagram are found by scanning installed activities for their package names, and
 * Twitter falls back to the in-app auth activity. Both sheets log a "Share Attempted" event as
 * soon as they are shown.
 */
package com.dalviza.melribex.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TwitterAuthActivity;
import com.dalviza.melribex.dialog.CompositionDialogOnClickListener;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.cloud.ArtistInteractions;
import com.dalviza.melribex.model.cloud.Music;
import com.cocosw.bottomsheet.BottomSheet;

import java.util.List;

public class ArtistUserInteraction {

    /**
     * Chooses which text the Twitter fallback builds: the artist tweet text or the user share
     * text.
     */
    @IntDef({SHARE_AS_ARTIST, SHARE_AS_USER})
    public @interface InteractionType {}
    public static final int SHARE_AS_ARTIST = 0;
    public static final int SHARE_AS_USER = 1;

    /**
     * Shows the owner's sheet with a bold title and a single tweet item. The share intent and the
     * list of activities that can handle it are prepared before the sheet is shown, so a tap only
     * has to pick a target.
     */
    public static void showOwnedShareSheet(final FragmentActivity context,
                                           final Melribex melribex,
                                           final OnArtistUserInteractionListener listener) {

        final CompositionDialogOnClickListener onClickListener =
                new CompositionDialogOnClickListener();
        final BottomSheet.Builder bottomSheet = new BottomSheet.Builder(context)
                .listener(onClickListener);

        String markdownTitle = context.getString(R.string.fg_string_tweet_to_your_fans);
        SpannableString spannableTitle = new SpannableString(markdownTitle);
        spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, markdownTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        bottomSheet.title(spannableTitle);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final String tweetText = buildArtistTweetText(context, melribex);
        shareIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
        shareIntent.setType("text/plain");

        PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // The same string id is passed as the item id and as its text, and it matches the key
        // given to addListener below.
        bottomSheet.sheet(R.string.fg_string_tweet_now,
                R.drawable.fg_icon_brag_loop_twitter,
                R.string.fg_string_tweet_now);
        onClickListener.addListener(R.string.fg_string_tweet_now, (dialog, which) -> {
            if (listener != null) {
                Intent intent = createTwitterIntent(context, shareIntent, resolveInfos,
                        melribex, SHARE_AS_ARTIST);
                // The flag is true only when createTwitterIntent found an installed Twitter
                // activity and returned the prepared share intent itself; otherwise the intent
                // opens TwitterAuthActivity.
                listener.onOwnedTweet(melribex, intent, intent == shareIntent);
            }
        });

        bottomSheet.show();

        // Logged right after showing, before any choice is made. The event marks the melribex as
        // owned when it is local or was created by the logged-in current user.
        Tracking.trackMpEventPairs("Share Attempted", "Owned Melribex",
                melribex.isLocalMelribex() || (UserManager.getInstance().isLoggedIn() &&
                        UserManager.getInstance().currentUser.equals(melribex.getCreatedBy())),
                "Share Prompt", "Artist Autograph Tray");
    }

    /**
     * Shows the user's sheet. The verified title appears only when the music has artist
     * interactions. The Facebook, Twitter and other items are always added, and the Instagram item
     * only when an Instagram activity is installed.
     */
    public static void showArtistShareSheet(final FragmentActivity context,
                                            final Melribex melribex,
                                            final OnArtistUserInteractionListener listener) {

        final CompositionDialogOnClickListener onClickListener =
                new CompositionDialogOnClickListener();
        final BottomSheet.Builder bottomSheet = new BottomSheet.Builder(context)
                .listener(onClickListener);

        if (melribex.getMusic().hasArtistInteractions()) {
            String artistName = melribex.getMusic().getArtistName();
            String fanText = getArtistInteractionText(context, melribex);
            // The artist name plus a "[verified]" placeholder fills the first slot of the title,
            // and the verified icon is later drawn over the placeholder.
            String markdownTitle = context.getString(R.string.fg_string_fan_interaction, artistName + " [verified] ", fanText);
            // These offsets assume this argument starts the title. For artist "Ana", the
            // placeholder runs from 4 to 14, right after "Ana " (three letters plus a space).
            int verifiedStart = artistName.length() + 1;

            SpannableString spannableTitle = new SpannableString(markdownTitle);
            Drawable icon = context.getResources().getDrawable(R.drawable.fg_icon_verified_colored);
            // The icon is given 15dp square bounds, since an ImageSpan draws its drawable at those
            // bounds.
            icon.setBounds(0, 0, Graphics.dpToPx(15), Graphics.dpToPx(15));
            spannableTitle.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), verifiedStart, verifiedStart + "[verified]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Bold covers the whole title, placeholder included.
            spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            bottomSheet.title(spannableTitle);
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final String tweetText = buildUserShareText(context, melribex);
        shareIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
        shareIntent.setType("text/plain");

        PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        bottomSheet.sheet(R.string.fg_string_facebook, R.drawable.fg_icon_brag_loop_fb, R.string.fg_string_facebook);
        onClickListener.addListener(R.string.fg_string_facebook, (dialog, which) -> {
            if (listener != null) {
                listener.onFacebookShare(melribex);
            }
        });

        bottomSheet.sheet(R.string.fg_string_twitter, R.drawable.fg_icon_brag_loop_twitter, R.string.fg_string_twitter);
        onClickListener.addListener(R.string.fg_string_twitter, (dialog, which) -> {
            if (listener != null) {
                Intent intent = createTwitterIntent(context, shareIntent, resolveInfos,
                        melribex, SHARE_AS_USER);
                listener.onArtistTweet(melribex, intent, intent == shareIntent);
            }
        });

        // A bare image share intent with no data attached is used only to find installed Instagram
        // activities; the listener receives it already aimed at Instagram.
        final Intent instaIntent = new Intent(Intent.ACTION_SEND);
        instaIntent.setType("image/*");
        List<ResolveInfo> instagramResolveInfos = packageManager.queryIntentActivities(instaIntent, PackageManager.MATCH_DEFAULT_ONLY);
        final Intent preparedInstaIntent = findInstagramIntent(instaIntent, instagramResolveInfos);

        if (preparedInstaIntent != null) {
            bottomSheet.sheet(R.string.fg_string_instagram, R.drawable.fg_icon_brag_loop_insta, R.string.fg_string_instagram);
            onClickListener.addListener(R.string.fg_string_instagram, (dialog, which) -> {
                if (listener != null) {
                    listener.onInstagramShare(melribex, preparedInstaIntent);
                }
            });
        }

        bottomSheet.sheet(R.string.fg_string_share_other, R.drawable.fg_icon_brag_loop_more, R.string.fg_string_share_other);
        onClickListener.addListener(R.string.fg_string_share_other, (dialog, which) -> {
            if (listener != null) {
                listener.onOtherShare(melribex);
            }
        });

        bottomSheet.show();
        // Logs the same share event as the owner's sheet, with the tray name telling the two
        // apart.
        Tracking.trackMpEventPairs("Share Attempted", "Owned Melribex",
                melribex.isLocalMelribex() || (UserManager.getInstance().isLoggedIn() &&
                        UserManager.getInstance().currentUser.equals(melribex.getCreatedBy())),
                "Share Prompt", "User Autograph Tray");
    }

    /**
     * With a Twitter match, returns the caller's shareIntent itself, pointed by setClassName at
     * the first Twitter activity found; the change stays on that intent, and callers detect this
     * case by comparing identity. With no match, builds a TwitterAuthActivity intent whose
     * SHARE_TEXT extra is chosen by interaction type.
     */
    static Intent createTwitterIntent(@NonNull FragmentActivity activity,
                                      @NonNull Intent shareIntent,
                                      @NonNull List<ResolveInfo> resolveInfos,
                                      @NonNull Melribex melribex,
                                      @InteractionType int interactionType) {
        for (ResolveInfo resolveInfo : resolveInfos) {
            // A package name starting with com.twitter.android matches unless it also starts with
            // the longer DMActivity prefix.
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android") &&
                    !resolveInfo.activityInfo.packageName.startsWith("com.twitter.android.DMActivity")) {
                shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                return shareIntent;
            }
        }

        // No Twitter app installed: fall back to the in-app Twitter flow
        Intent intent = new Intent(activity, TwitterAuthActivity.class);
        String shareText = interactionType == SHARE_AS_ARTIST ?
                buildArtistTweetText(activity, melribex) : buildUserShareText(activity, melribex);
        intent.putExtra("SHARE_TEXT", shareText);
        return intent;
    }

    /**
     * Aims the given intent at the first activity whose package starts with com.instagram and
     * returns it. Returns null when nothing matches, and the caller then leaves out the Instagram
     * item.
     */
    private static Intent findInstagramIntent(Intent instaIntent, List<ResolveInfo> instagramResolveInfos) {
        for (ResolveInfo instagramResolveInfo : instagramResolveInfos) {
            if (instagramResolveInfo.activityInfo.packageName.startsWith("com.instagram")) {
                instaIntent.setClassName(instagramResolveInfo.activityInfo.packageName, instagramResolveInfo.activityInfo.name);
                return instaIntent;
            }
        }
        return null;
    }


    /**
     * Fills the artist interaction template with the reflip phrase, the track title and artist
     * name with spaces removed, and the web link.
     */
    private static String buildArtistTweetText(@NonNull FragmentActivity context, @NonNull Melribex melribex) {
        Music music = melribex.getMusic();
        return context.getString(R.string.fg_string_artist_interaction,
                context.getString(R.string.fg_string_twitter_interaction_reflip), stripSpaces(music.getTrackTitle()), stripSpaces(music.getArtistName()),
                melribex.getWebUri());
    }

    /**
     * Fills the user template with the artist name, the interaction phrase, the track title, the
     * artist name again and the web link.
     */
    public static String buildUserShareText(@NonNull FragmentActivity context, @NonNull Melribex melribex) {
        Music music = melribex.getMusic();
        return context.getString(R.string.fg_string_user_interaction,
                music.getArtistName(), getArtistInteractionText(context, melribex),
                music.getTrackTitle(), music.getArtistName(), melribex.getWebUri());
    }

    /**
     * Removes only plain spaces, so "Red Hot Band" becomes "RedHotBand" while tabs and other
     * whitespace stay.
     */
    private static String stripSpaces(String string) {
        return string.replace(" ", "");
    }

    /**
     * Picks one phrase by priority: reflip wins over comment, and comment over like. Returns null
     * when none of the three is set.
     */
    public static String getArtistInteractionText(@NonNull FragmentActivity context, @NonNull Melribex melribex) {
        String text = null;
        ArtistInteractions interactions = melribex.getMusic().getArtistInteractions();
        if (interactions.isReflipped()) {
            text = context.getString(R.string.fg_string_twitter_interaction_reflip);
        } else if (interactions.isCommented()) {
            text = context.getString(R.string.fg_string_twitter_interaction_comment);
        } else if (interactions.isLiked()) {
            text = context.getString(R.string.fg_string_twitter_interaction_like);
        }
        return text;
    }

    /**
     * Receives the sheet's taps. The Twitter callbacks also get the intent to launch and whether
     * it is the prepared share intent.
     */
    public interface OnArtistUserInteractionListener {

        void onOwnedTweet(@NonNull Melribex melribex, Intent twitterIntent, boolean tookDefaultAction);

        void onArtistTweet(@NonNull Melribex melribex, Intent twitterIntent, boolean tookDefaultAction);

        void onFacebookShare(@NonNull Melribex melribex);

        void onInstagramShare(@NonNull Melribex melribex, Intent instaIntent);

        void onOtherShare(@NonNull Melribex melribex);
    }
}
