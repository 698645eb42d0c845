/*
 * Adapts an EditTextPreference change to ABTestVar.onEditTextChanged on the captured variable. It
 * passes along the preference and test instance that create received.
 */
package com.dalviza.melribex.util;

import android.preference.EditTextPreference;
import android.preference.Preference;

public final class ByteDanceABTest$ABTestVar$$Lambda$2 implements Preference.OnPreferenceChangeListener {
    private final ByteDanceABTest.ABTestVar variable;
    private final EditTextPreference editTextPreference;
    private final ByteDanceABTest test;

    private ByteDanceABTest$ABTestVar$$Lambda$2(ByteDanceABTest.ABTestVar aBTestVar, EditTextPreference editTextPreference, ByteDanceABTest byteDanceABTest) {
        this.variable = aBTestVar;
        this.editTextPreference = editTextPreference;
        this.test = byteDanceABTest;
    }

    /**
     * Each call builds a new listener bound to the given three objects.
     */
    public static Preference.OnPreferenceChangeListener create(ByteDanceABTest.ABTestVar aBTestVar, EditTextPreference editTextPreference, ByteDanceABTest byteDanceABTest) {
        return new ByteDanceABTest$ABTestVar$$Lambda$2(aBTestVar, editTextPreference, byteDanceABTest);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returns the result of onEditTextChanged, which is always false, so the
        // EditTextPreference never saves the typed text itself. Only the parsed int in the QA
        // preferences is kept.
        return this.variable.onEditTextChanged(this.editTextPreference, this.test, newValue);
    }
}
