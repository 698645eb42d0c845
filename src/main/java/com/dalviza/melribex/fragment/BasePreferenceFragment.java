/*
 * An empty PreferenceFragment subclass that adds no behavior of its own.
 */
package com.dalviza.melribex.fragment;

import android.preference.PreferenceFragment;

public class BasePreferenceFragment extends PreferenceFragment {
}
