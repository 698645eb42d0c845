/*
 * Builds a QA screen in code that lists ByteDance A/B test variables, each with a control that
 * overrides or clears its value locally. Boolean variables get a true/false/clear list, Integer
 * variables get a text field, and all other types are skipped. Each change goes through the
 * ByteDanceABTest singleton, then the row's title is refreshed from getDisplayTitle so it shows
 * the new state. An Apptimize category follows, holding no rows.
 */
package com.dalviza.melribex.fragment.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.ByteDanceABTest;

public class ABTestPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        // The screen is built in code rather than inflated, and it is attached only at the end
        // through setPreferenceScreen.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(context);

        // ByteDance A/B Test
        ByteDanceABTest.ABTestVar[] list = ByteDanceABTest.ABTestVar.values();
        PreferenceCategory byteDanceCategory = new PreferenceCategory(context);
        // The count covers every enum value, including unsupported types that get no row. With
        // five variables, two of them non-Boolean and non-Integer, the title shows 5 while only 3
        // rows appear.
        byteDanceCategory.setTitle(context.getString(R.string.fg_string_qa_bytedance_ab_test_category, list.length));
        root.addPreference(byteDanceCategory);

        // A preference with only a summary, serving as explanatory text at the top of the
        // category.
        Preference summary = new Preference(context);
        summary.setSummary(R.string.fg_string_qa_bytedance_ab_test_summary);
        byteDanceCategory.addPreference(summary);

        for (ByteDanceABTest.ABTestVar var : list) {
            if (var.type == Boolean.class || var.type == Integer.class) {
                ByteDanceABTest abTest = ByteDanceABTest.getInstance();
                DialogPreference pref;

                if (var.type == Boolean.class) {
                    ListPreference preference = new ListPreference(context);
                    pref = preference;
                    preference.setTitle(var.getDisplayTitle(abTest));
                    preference.setSummary(var.description);
                    // Labels and values are identical, so newValue arrives as one of these three
                    // strings.
                    preference.setEntries(new CharSequence[]{"true", "false", "clear"});
                    preference.setEntryValues(new CharSequence[]{"true", "false", "clear"});
                    preference.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            switch (newValue.toString()) {
                                case "true":
                                    abTest.overrideData(var.name, true);
                                    break;
                                case "false":
                                    abTest.overrideData(var.name, false);
                                    break;
                                case "clear":
                                // Any unexpected value falls through to clear, which removes the
                                // override rather than keeping a stale one.
                                default:
                                    abTest.clearOverrideData(var.name);
                                    break;
                            }
                            ((ListPreference) pref).setTitle(var.getDisplayTitle(abTest));
                            return true;
                        }
                    });
                } else if (var.type == Integer.class) {
                    EditTextPreference preference = new EditTextPreference(context);
                    pref = preference;
                    preference.setTitle(var.getDisplayTitle(abTest));
                    preference.setSummary(var.description);
                    preference.setOnPreferenceChangeListener(new EditTextPreference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            final String str = newValue.toString();
                            // Blank or whitespace-only input clears the override.
                            if (str.trim().length() == 0) {
                                abTest.clearOverrideData(var.name);
                            } else {
                                // Parses the trimmed text; non-numeric input is rejected.
                                try {
                                    abTest.overrideData(var.name, Integer.valueOf(str.trim()));
                                } catch (NumberFormatException e) {
                                    // Returning false rejects the edit and leaves the title
                                    // unchanged. For example, "12a" is rejected, while " 42 " is
                                    // trimmed and stored as 42.
                                    return false;
                                }
                            }
                            ((EditTextPreference) pref).setTitle(var.getDisplayTitle(abTest));
                            return true;
                        }
                    });
                } else {
                    throw new IllegalArgumentException("Only support type of Boolean/Integer");
                }
                byteDanceCategory.addPreference(pref);
            }
        }

        PreferenceCategory apptimizeCategory = new PreferenceCategory(context);
        // No preferences are added to this category.
        apptimizeCategory.setTitle(R.string.fg_string_qa_apptimize_ab_test_category);
        root.addPreference(apptimizeCategory);

        setPreferenceScreen(root);
    }

}
