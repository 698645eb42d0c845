package com.dalviza.melribex;

/**
 * How the legacy screens show the action bar title: the default title, the primary (logo) title,
 * or plain text.
 */
public enum ActionBarTitle {
    DEFAULT,
    PRIMARY,
    TEXT
}
