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
			MetricsGlobals.setGlobal("Send Pushes", sendPushes);
		}
		return sendPushes;
	}
	public static boolean isShowFgInProgressNotification() {
		return ApptimizeVar.createBoolean("show_fg_inprogress_notification", false).value();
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
}
