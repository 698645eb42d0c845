package com.dalviza.melribex.view.webview;

/**
 * A JavaScriptBridge provides injection of Java objects into JavaScript, and executing JavaScript code from within Java
 * functions (e.g. injected objects).
 */
public interface JavaScriptBridge {

    /**
     * Listener notified when a page has loaded.
     */
    interface OnPageLoadedListener {

    }
}
