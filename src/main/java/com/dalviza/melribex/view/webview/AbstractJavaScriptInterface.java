package com.dalviza.melribex.view.webview;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.util.Json;

/**
 * Base for Java objects exposed to javascript in a webview, with helpers for calling back into javascript.
 */
public abstract class AbstractJavaScriptInterface {
    /**
     * Log tag
     */
    private static final String TAG = "Fg/AbstractJavaScriptInterface";

    private WebView webView;
    private String name;
    /**
     * The two-argument constructor's new Handler() binds to the constructing thread's looper and
     * throws on a thread without one. Scripts run on that thread.
     */
    private Handler handler;

    /**
     * Construct a new {@link com.dalviza.melribex.view.webview.AbstractJavaScriptInterface}
     * @param webView webview which will be communication with
     * @param name javascript name
     * @param handler handler for posting messages
     */
    protected AbstractJavaScriptInterface(final WebView webView, final String name, final Handler handler) {
        this.webView = webView;
        this.name = name;
        this.handler = handler;
    }

    /**
     * Construct a new {@link com.dalviza.melribex.view.webview.AbstractJavaScriptInterface}
     * using a default Handler.
     * @param webView webview which will be communication with
     * @param name javascript name
     */
    protected AbstractJavaScriptInterface(final WebView webView, final String name) {
        this(webView, name, new Handler());
    }

    /**
     * Retrieve the webview.
     * @return webview
     */
    protected WebView getWebView() {
        return this.webView;
    }

    /**
     * Return the name of this interface.
     * @return javascript name
     */
    protected String getName() {
        return this.name;
    }

    /**
     * Execute some javascript in the webview.
     * @param script javascript string
     */
    protected void execJS(final String script) {
        // Post to the handler so the script is loaded on the handler's thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Failures run on the handler's thread with no caller to catch them, so they are
                // reported to MetricsClient instead.
                try {
                    getWebView().loadUrl("javascript:" + script + ";");
                } catch (Throwable t) {
                    MetricsClient.logException(t);
                }
            }
        });
    }

    /**
     * Exec a javascript function with JSON-formatted arguments.
     * @param name Name of the javascript function
     * @param args Arguments to the function
     */
    protected void execJS(final String name, final Object... args) {
        // Builds name(a1, a2, ...) with each argument rendered by Json.toJson and separated by ",
        // ". With no args it is name(). Name is inserted unescaped, so it must be a valid
        // javascript expression.
        execJS(generateJSInvoke(name, args));
    }

    /**
     * Exec a javascript function if the function is present.
     * @param name Name of the javascript function
     * @param args Arguments to the function
     */
    protected void execJSIfPresent(final String name, final Object... args) {
        // Calls the function only when name evaluates truthy in the page.
        execJS("if (" + name + ") {" + generateJSInvoke(name, args) + "; }");
    }

    protected String generateJSInvoke(final String name, final Object... args) {
        StringBuilder builder = new StringBuilder().append(name);
        builder.append("(");
        for (int i = 0; i < args.length; i++) {
            final Object arg = args[i];
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(Json.toJson(arg));
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Callable from javascript through this interface's name. The message is discarded.
     */
    @JavascriptInterface
    public void log(final String msg) {}
}
