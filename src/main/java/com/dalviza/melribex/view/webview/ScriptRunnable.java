/*
 * Runs a script in the bridge's webview as a javascript: URL. On the main thread it calls loadUrl
 * directly; on any other thread it posts a copy of itself through the webview so the load happens
 * on the main thread.
 */
package com.dalviza.melribex.view.webview;

import android.os.Looper;

class ScriptRunnable implements Runnable {
    final AbstractJavaScriptBridge bridge;
    final String script;

    private ScriptRunnable(AbstractJavaScriptBridge bridge, String script) {
        this.bridge = bridge;
        this.script = script;
    }

    @Override
    public void run() {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            this.bridge.webView.loadUrl("javascript:" + this.script + ";");
        } else {
            this.bridge.webView.post(new ScriptRunnable(this.bridge, this.script));
        }
    }
}
