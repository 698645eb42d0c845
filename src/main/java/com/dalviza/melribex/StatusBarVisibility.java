package com.dalviza.melribex;

/**
 * Whether a screen shows the system status bar or runs full screen; see
 * BaseActivity.setBarVisibility.
 */
public enum StatusBarVisibility {
    Show,
    Hide
}
