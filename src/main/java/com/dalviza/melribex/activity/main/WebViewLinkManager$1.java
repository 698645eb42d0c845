/*
 * A Runnable that holds a link manager and a URI; when run, it reads the manager's web view and
 * that view's callbacks into local variables.
 */
package com.dalviza.melribex.activity.main;

import android.net.Uri;

import com.dalviza.melribex.view.MelribexWebView;

    public class WebViewLinkManager$1 implements Runnable {
        final WebViewLinkManager manager;
        final Uri uri;
        public WebViewLinkManager$1(WebViewLinkManager manager, Uri uri) {
            super();
            this.manager = manager;
            this.uri = uri;
        }

        @Override
        public void run() {
            MelribexWebView.Callbacks callbacks = this.manager.webView.callbacks;
            MelribexWebView view = this.manager.webView;
        }
    }
