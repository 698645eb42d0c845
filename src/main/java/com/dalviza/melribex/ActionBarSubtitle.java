package com.dalviza.melribex;

/**
 * What the legacy screens show under the action bar title: nothing, the secondary line, or the
 * editing line.
 */
public enum ActionBarSubtitle {
    NONE,
    SECONDARY,
    EDIT
}
