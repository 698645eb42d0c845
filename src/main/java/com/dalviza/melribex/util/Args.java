/*
 * Stores named string values in the private "fgargs" preferences file of the application context,
 * where they persist across launches until removed.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;

public class Args {

	public static void remove(String name) {
		getPrefs().edit().remove(name).apply();
	}

	public static Optional<String> getString(String name) {
		// A name that was never stored, or was removed, gives an empty Optional.
		return Optional.ofNullable(getPrefs().getString(name, null));
	}

	public static void putString(String name, String value) {
		getPrefs().edit().putString(name, value).apply();
	}

	private static SharedPreferences getPrefs() {
		Context ctx = MelribexApplication.getAppContext();
		return ctx.getSharedPreferences("fgargs", Context.MODE_PRIVATE);
	}

}
