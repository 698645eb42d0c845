package com.dalviza.melribex.util;

import android.support.annotation.NonNull;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.rx.Lambdas;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads A/B test settings from Apptimize. Most getters query the variable on every call;
 * sendPushes and automaticallyAdvanceVideo are read once and kept for the life of the process.
 */
public class ABTest {

	/**
	 * @return Comma separated list with test names and variants
	 */
	public static String getTestNames() {
		// Each entry renders as "testName=variant", e.g. "a=b,c=d". An empty map yields "", and
		// the order follows HashMap iteration.
		return Stream.of(getTestInfo())
				.map(entry -> entry.getKey() + "=" + entry.getValue())
				.collect(Collectors.joining(","));

	}
	private static String sendPushes;
	public static String getSendPushes() {
		// Cached after the first read, so the metrics global is set only once and later Apptimize
		// changes are not seen until restart.
		if(sendPushes == null) {
			sendPushes = ApptimizeVar.createString("Send_Pushes", "Transactional_Yes_Adhoc_Yes").value();
			MetricsGlobals.trackUserProperty("Send Pushes", sendPushes);
		}
		return sendPushes;
	}
	public static boolean isShowFgInProgressNotification() {
		return ApptimizeVar.createBoolean("show_fg_inprogress_notification", false).value();
	}
	public static boolean isShuffleFeedEnabled() {
		return ApptimizeVar.createBoolean("shuffleFeed", false).value();
	}
	public static boolean isShowSpeedIcon() {
		return ApptimizeVar.createBoolean("show_speed_icon", true).value();
	}
	public static boolean isShowForYouPromotion() {
		return ApptimizeVar.createBoolean("showForYouPromotion", true).value();
	}
	public static boolean isShowClipPicker() {
		return ApptimizeVar.createBoolean("showClipPicker", true).value();
	}
	public static Integer getUploadS3RetryCount() {
		return ApptimizeVar.createInteger("uploadS3RetryCount", 3).value();
	}
	public static boolean isShowLibraryFeaturedMessaging() {
		return ApptimizeVar.createBoolean("showLibraryFeaturedMessaging", false).value();
	}
	public static boolean isShowPhotosSpeedInEffects() {
		return ApptimizeVar.createBoolean("showPhotosSpeedInEffects", false).value();
	}
	/**
	 * The hashtag screen's grid: "TwoCol" for two columns, any other variant for three.
	 */
	public static String getHashtagGridVariant() {
		return ApptimizeVar.createString("hashtagGridVariant", "TwoCol").value();
	}
	/**
	 * The own-profile grid in three columns instead of two.
	 */
	public static boolean isThreeColumnProfile() {
		return ApptimizeVar.createBoolean("threeColumnProfile", false).value();
	}
	/**
	 * The profile-tab grid in three columns instead of two.
	 */
	public static boolean isThreeColumnTest() {
		return ApptimizeVar.createBoolean("threeColumnTest", false).value();
	}
	/**
	 * Creations still being uploaded are listed in the own profile and count for its create
	 * tooltip.
	 */
	public static boolean isCreationInProfile() {
		return ApptimizeVar.createBoolean("creationInProfile", true).value();
	}

    private static Boolean automaticallyAdvanceVideo = null;
	public static boolean isAutomaticallyAdvanceVideo() {
        // Cached on first call, so the value stays fixed for the process even if Apptimize later
        // updates it.
        if(automaticallyAdvanceVideo == null) {
            automaticallyAdvanceVideo = new Boolean(ApptimizeVar.createBoolean("automaticallyAdvanceVideo3", false).value());
        }
        return automaticallyAdvanceVideo;
	}

	@NonNull
	public static Map<String, String> getTestInfo() {
		return Optional.ofNullable(Apptimize.getTestInfo())
				.map(Map::entrySet)
				.map(entrySet -> Stream.of(entrySet)
						.map(Map.Entry::getValue)
						.filter(Lambdas::isNotNull)
						.collect(Collectors.toMap(ApptimizeTestInfo::getTestName,
								ApptimizeTestInfo::getEnrolledVariantName, HashMap::new)))
				.orElseGet(HashMap::new);
	}

	public static boolean isShowAddMoments3ColumnGrid() {
		return ApptimizeVar.createBoolean("showAddMoments3ColumnGrid", false).value();
	}

	public static boolean isShowSourceSurvey() {
		return  ApptimizeVar.createBoolean("showSourceSurvey", true).value();
	}

    public static boolean isAnimateActivityBubble() {
        return  ApptimizeVar.createBoolean("animateActivityBubble", true).value();
    }

	public static boolean isNewFindMusicUi() {
		// Only the exact value "new" returns true. The default "original" and any other variant
		// return false.
		return ApptimizeVar.createString("findMusicUI", "original").value().equals("new");
	}

	/**
	 * Whether the detail video pauses while the share sheet is open.
	 */
	public static boolean pauseVideoWhileSharing() {
		return ApptimizeVar.createBoolean("pauseVideoWhileSharing", true).value();
	}

	public static boolean useUsEastS3Region() {
		return ApptimizeVar.createBoolean("useUsEastS3Region", false).value();
	}

	/**
	 * Whether the detail page shows the bubble of the post's first challenge.
	 */
	public static boolean isChallengeBubbleEnabled() {
		return ApptimizeVar.createBoolean("challengeBubbleEnabled", false).value();
	}

	/**
	 * Whether the add-moments screen opens on the camera when no previous choice is stored.
	 */
	public static boolean showCameraFirst() {
		return ApptimizeVar.createBoolean("showCameraFirst", false).value();
	}

	/**
	 * Whether the add-moments screen first opens the preferred album (all videos) when there is one.
	 */
	public static boolean selectPreferredAlbum() {
		return ApptimizeVar.createBoolean("selectPreferredAlbum", true).value();
	}

}
