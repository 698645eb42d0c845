/*
 * Drives the settings screen in Robolectric tests through its list rows rather than its Preference
 * objects, so only rows the adapter actually lists can be found or tapped. Row lookups go from the
 * activity to the fragment to its ListView, and both the fragment lookup and the row search idle
 * the main looper first, so committed fragment transactions and adapter changes are in place. Taps
 * and sheet picks idle the looper again afterwards, so the dialogs, activity starts and pref
 * writes they post have happened before the caller checks.
 */
package com.dalviza.melribex.settings;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalviza.melribex.PreferencesActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.main.MainFixtures;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;

/** Opening the settings screen and tapping its rows, as a user would. */
final class SettingsScreen {
    private SettingsScreen() {
    }

    /** Settings opened through PreferencesActivity.start, from a screen of the app. */
    static PreferencesActivity open() {
        // start needs an Activity to launch from, so a bare one is built and set up; follow is
        // given it and the expected class.
        final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesActivity.start(from);
        return MainFixtures.follow(from, PreferencesActivity.class).get();
    }

    static PreferenceFragment fragment(Activity settings) {
        // Idling runs pending fragment transactions, without which findFragmentById could still
        // return null.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferences);
    }

    /** True when the row with this key is on the screen (not taken off, nor in a removed group). */
    static boolean shown(Activity settings, String key) {
        return position(list(settings), key) >= 0;
    }

    static void tap(Activity settings, String key) {
        final ListView list = list(settings);
        final int position = position(list, key);
        if (position < 0) {
            fail("no row " + key + " on the settings screen");
        }
        final ListAdapter adapter = list.getAdapter();
        // The row view comes from the adapter rather than from the list's laid-out children;
        // performItemClick hands it to the list's item-click listener, which routes the click to
        // the Preference at that position.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row with this text in the bottom sheet on top. */
    static void pickInSheet(View sheetRoot, String text) {
        final View row = find(sheetRoot, text);
        if (row == null) {
            fail("no row " + text + " in the sheet");
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            View clickable = view;
            // A matching label is usually not clickable itself, so climb to the nearest ancestor
            // with a click listener; if there is none up to the root, null comes back and the
            // search goes on among later siblings.
            while (clickable != null && !clickable.hasOnClickListeners()) {
                clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView list(Activity settings) {
        return (ListView) fragment(settings).getView().findViewById(android.R.id.list);
    }

    private static int position(ListView list, String key) {
        ShadowLooper.idleMainLooper();
        final ListAdapter adapter = list.getAdapter();
        // The first match wins, items that are not Preferences are skipped, and -1 means the key
        // is not listed.
        for (int i = 0; i < adapter.getCount(); i++) {
            final Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }
}
