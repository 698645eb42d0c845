package com.dalviza.melribex.view.webview;

import android.webkit.WebView;

/**
 * Base for JavaScriptBridge implementations, holding the target webview.
 */
public abstract class AbstractJavaScriptBridge implements JavaScriptBridge {
    /**
     * Package-visible so ScriptRunnable can load scripts into it. It must be set before any script
     * runs.
     */
    WebView webView;

}
