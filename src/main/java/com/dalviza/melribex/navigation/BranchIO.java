package com.dalviza.melribex.navigation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.util.Strings;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import org.json.JSONObject;

public class BranchIO {

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Registers the authority "open" with no path; isOpenUri only compares against NO_MATCH,
        // so the code value itself is never read.
        matcher.addURI("open", null, 0x45);
    }

    public static void init(Application application) {
        Branch.getAutoInstance(application);
    }

    public static void setIdentity(String identity) {
        // A null identity is ignored, leaving any identity Branch already holds in place.
        if (identity != null) {
            Branch.getInstance().setIdentity(identity);
        }
    }

    public static void trackEvent(String event) {
        Branch.getInstance().userCompletedAction(event);
    }

    public static void createShareLink(Context context, String fgDeeplink, @Nullable String title, @Nullable String shareMessage) {
        createShareLink(context, fgDeeplink, title, shareMessage, null);
    }

    public static void createShareLink(Context context, String fgDeeplink, @Nullable String title, @Nullable String shareMessage, @Nullable String fallbackUrl) {
        String branchDeeplinkPath = Optional.ofNullable(fgDeeplink)
                .map(deeplink -> deeplink.replaceFirst("melribex://", ""))
                .orElse("unknown");
        // A null or empty message falls back to the bare placeholder, so the shared text is just
        // the link.
        String shareUrlTemplate = Optional.ofNullable(shareMessage)
                .filter(msg -> !Strings.isEmpty(msg))
                .orElse("{{url}}");

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(branchDeeplinkPath)
                .setTitle(title != null ? title : "")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("fg_deeplink", fgDeeplink);
        LinkProperties linkProperties = new LinkProperties()
                .addControlParameter("$deeplink_path", branchDeeplinkPath);

        // One fallback URL serves both the web fallback and the iOS target.
        if (fallbackUrl != null) {
            linkProperties.addControlParameter("$fallback_url", fallbackUrl)
                          .addControlParameter("$ios_url", fallbackUrl);
        }

        // Raw deep link that goes into the shared text when short-link creation reports an error.
        String stringUrl = fgDeeplink;

        // Shares the created Branch link, or the original deep link if creation failed
        Branch.BranchLinkCreateListener callback = (url, error) -> {
            String urlString = stringUrl;
            if (error == null) {
                urlString = url;
            }

            // Each {{url}} in the template is replaced, e.g. "See {{url}}" becomes "See " followed
            // by the chosen link.
            String messageWithUrl = shareUrlTemplate.replaceAll("\\{\\{url\\}\\}", Uri.parse(urlString).toString());

            Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, messageWithUrl)
                    .setType("text/plain");
            context.startActivity(Intent.createChooser(shareIntent, title));
        };

        // Link creation is asynchronous, so the chooser opens only once the callback runs.
        branchUniversalObject.generateShortUrl(context, linkProperties, callback);
    }

    public static boolean isOpenUri(Uri uri) {
        return matcher.match(uri) != UriMatcher.NO_MATCH;
    }

    public static boolean isDeepLinkHostUrl(Uri uri) {
        String uriString = uri.toString();
        // Plain prefix test against the two deep-link hosts.
        return uriString.startsWith("https://dl.shareapp.example") ||
                uriString.startsWith("https://dl-qa.shareapp.example");
    }

    public static boolean handleBranchLink(Context context, Uri uri) {
        Branch branch = Branch.getInstance();
        Branch.BranchReferralInitListener listener = (referringParams, error) -> onReferralInit(context, referringParams, error);

        // Activity contexts use the overload that takes the activity; any other context uses the
        // two-argument form, and Branch's boolean result is returned.
        return Activity.class.isInstance(context)
                ? branch.initSession(listener, uri, (Activity) context)
                : branch.initSession(listener, uri);
    }

    static void onReferralInit(Context ctx, JSONObject referringParams, BranchError error) {
        if (error != null) {
            Log.w("FG/BranchIO", "Branch.io error: " + error);
        } else {
            String deeplinkUrl = referringParams.optString("fg_deeplink");
            if (Strings.isEmpty(deeplinkUrl) && !Strings.isEmpty(referringParams.optString("$android_url"))) {
                deeplinkUrl = referringParams.optString("$android_url");
            }
            if (Strings.isEmpty(deeplinkUrl) && !Strings.isEmpty(referringParams.optString("$mobile_url"))) {
                deeplinkUrl = referringParams.optString("$mobile_url");
            }
            if (Strings.isEmpty(deeplinkUrl) && !Strings.isEmpty(referringParams.optString("$deeplink_path"))) {
                deeplinkUrl = "melribex://" + referringParams.optString("$deeplink_path");
            }
            if (Strings.isEmpty(deeplinkUrl)) {
                // Fall back to an fg_deeplink=... entry in the activity's market referrer
                deeplinkUrl = Stream.of(ctx)
                        .filter(context -> Activity.class.isAssignableFrom(context.getClass()))
                        .map(Activity.class::cast)
                        .filter(activity -> activity.getIntent() != null)
                        .map(Activity::getIntent)
                        .filter(intent -> intent.hasExtra("market_referrer"))
                        .map(intent -> intent.getStringExtra("market_referrer").split("&"))
                        .flatMap(Stream::of)
                        .filter(extra -> extra.startsWith("fg_deeplink"))
                        .map(extra -> extra.split("=", 2))
                        .flatMap(Stream::of)
                        .skip(1)
                        .findFirst()
                        .orElse(deeplinkUrl);
            }
            if (Strings.isEmpty(deeplinkUrl)) {
                Log.d("FG/BranchIO", "No Branch.io url found");
            } else {
                DeepLinkManager manager = DeepLinkManager.getInstance();
                Uri deeplinkUri = Uri.parse(deeplinkUrl);

                // URIs DeepLinkManager does not support are logged and not opened.
                if (!manager.isSupportedUri(deeplinkUri)) {
                    Log.w("FG/BranchIO", "Branch.io returned a url that we can't handle: " + deeplinkUri);
                } else {
                    manager.handleUri(ctx, deeplinkUri);
                }
            }
        }
    }

}
