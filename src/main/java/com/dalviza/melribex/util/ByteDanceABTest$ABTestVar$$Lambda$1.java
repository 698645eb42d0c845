/*
 * Adapts a ListPreference change to ABTestVar.onListValueChanged. It holds the variable, the
 * preference and the test instance captured by create.
 */
package com.dalviza.melribex.util;

import android.preference.ListPreference;
import android.preference.Preference;

public final class ByteDanceABTest$ABTestVar$$Lambda$1 implements Preference.OnPreferenceChangeListener {
    private final ByteDanceABTest.ABTestVar variable;
    private final ListPreference listPreference;
    private final ByteDanceABTest test;

    private ByteDanceABTest$ABTestVar$$Lambda$1(ByteDanceABTest.ABTestVar aBTestVar, ListPreference listPreference, ByteDanceABTest byteDanceABTest) {
        this.variable = aBTestVar;
        this.listPreference = listPreference;
        this.test = byteDanceABTest;
    }

    /**
     * Each call builds a new listener bound to the given three objects.
     */
    public static Preference.OnPreferenceChangeListener create(ByteDanceABTest.ABTestVar aBTestVar, ListPreference listPreference, ByteDanceABTest byteDanceABTest) {
        return new ByteDanceABTest$ABTestVar$$Lambda$1(aBTestVar, listPreference, byteDanceABTest);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returns the result of onListValueChanged, which is always false, so the ListPreference
        // never stores newValue itself. The value lives only in the QA preferences.
        return ByteDanceABTest.ABTestVar.onListValueChanged(this.variable, this.listPreference, this.test, newValue);
    }
}
