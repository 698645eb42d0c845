package com.dalviza.melribex;

/**
 * Whether a screen shows its action bar; see BaseActivity.setBarVisibility.
 */
public enum ActionBarVisibility {
    Show,
    Hide
}
