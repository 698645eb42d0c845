package com.dalviza.melribex.fragment;

/**
 * A screen part that can reload its content on request.
 */
public interface Refreshable {
    void refresh();
}
