/*
 * Reads device, locale, package, network and install facts for the running app, mostly through the
 * application context held by MelribexApplication. Version code, version name and install id are
 * looked up once and then served from static caches. The caches are filled without locking, so two
 * threads may both do the first lookup, and each writes the same value.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.client.DeviceType;
import com.dalviza.melribex.content.NetworkConnectionMonitor;
import com.ss.android.common.applog.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Android {

	/**
	 * The three caches stay null until first use; the install id can stay null if the lookup finds
	 * nothing.
	 */
	private static Integer cachedVersionCode = null;

	private static String cachedVersionName = null;

	private static String cachedInstallId = null;

	public static DeviceType getDeviceType() {
		Configuration config = MelribexApplication.getAppContext().getResources().getConfiguration();

		// Only the size bits of screenLayout are compared, so large and xlarge screens count as
		// tablets and small or normal screens as phones.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return DeviceType.ANDROID_TABLET;
		} else {
			return DeviceType.ANDROID_PHONE;
		}
	}

	public static String getLocale() {
		Locale locale = Locale.getDefault();

		StringBuilder sb = new StringBuilder();

		if (!Strings.isEmpty(locale.getLanguage())) {
			sb.append(locale.getLanguage());
		}

		if (!Strings.isEmpty(locale.getCountry())) {
			sb.append("-").append(locale.getCountry());
		}

		if (!Strings.isEmpty(locale.getVariant())) {
			// When there is a variant but no country, an extra hyphen keeps the variant in third
			// position: language "en" with variant "POSIX" gives "en--POSIX", while "en", "US",
			// "POSIX" gives "en-US-POSIX".
			if (Strings.isEmpty(locale.getCountry())) {
				sb.append("-");
			}

			sb.append("-").append(locale.getVariant());
		}

		return sb.toString();
	}

	public static int getVersionCode() {
		if (cachedVersionCode == null) {
			try {
				Context context = MelribexApplication.getAppContext();
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				cachedVersionCode = packageInfo.versionCode;
			} catch (NameNotFoundException e) {
				// A missing own package is treated as unrecoverable, so the checked exception is
				// rethrown unchecked.
				throw new RuntimeException("Could not get package name: " + e);
			}
		}

		return cachedVersionCode;
	}

	public static String getVersionName() {
		if (cachedVersionName == null) {
			try {
				Context context = MelribexApplication.getAppContext();
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				cachedVersionName = packageInfo.versionName;
			} catch (NameNotFoundException e) {
				throw new RuntimeException("Could not get package name: " + e);
			}
		}

		return cachedVersionName;
	}


	@NonNull public static String getDeviceModel() {
		// Manufacturer "samsung" and model "SM-G950F" give "SAMSUNG SM-G950F"; the outer trim
		// removes the joining space when either part is empty.
		return Strings.trimToEmpty(Strings.trimToEmpty(Build.MANUFACTURER).toUpperCase(Locale.US) + " " + Strings.trimToEmpty(Build.MODEL));
	}

	@NonNull
	public static String getOsVersion() {
		// Release "9" on API level 28 gives "9 (28)".
		return Strings.trimToEmpty(Strings.trimToEmpty(Build.VERSION.RELEASE) + " (" + Build.VERSION.SDK_INT + ")");
	}

	public static String getNetworkType() {
		// Any null step (no application, monitor, condition or network info) yields "UNKNOWN"; a
		// non-blank subtype is appended, as in "MOBILE - LTE", and a blank one is dropped.
		return Optional.ofNullable(MelribexApplication.getInstance())
				.map(app -> app.networkMonitor)
				.map(NetworkConnectionMonitor::readCondition)
				.map(networkCondition -> networkCondition.networkInfo)
				.map(networkInfo -> networkInfo.getTypeName() +
						Optional.ofNullable(networkInfo.getSubtypeName())
								.map(Strings::trimToNull)
								.map(value -> " - " + value)
								.orElse(""))
				.orElse("UNKNOWN");
	}

	public static String getInstallId() {
		if (cachedInstallId == null) {
			HashMap<String, String> installIdSSIDs = new HashMap<String, String>();
			// AppLog fills the map it is given, and only its "install_id" entry is kept.
			AppLog.getSSIDs(installIdSSIDs);
			cachedInstallId = installIdSSIDs.get("install_id");
		}

		return cachedInstallId;
	}

	public static synchronized boolean isDebuggable() {
		ApplicationInfo appinfo = MelribexApplication.getAppContext().getApplicationInfo();
		return ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		PackageManager mgr = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, the ones
		// startActivity can launch with an implicit intent.
		int flags = PackageManager.MATCH_DEFAULT_ONLY;
		List<ResolveInfo> resolutions = mgr.queryIntentActivities(intent, flags);
		return resolutions.size() > 0;

	}
}
