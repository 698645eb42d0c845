/*
 * Wraps a single WebView in a FrameLayout that the JS bridge drives through IWebView. On
 * construction it enables JavaScript and DOM storage, blocks mixed content, sets the user agent,
 * and registers a server domain with language and login-token cookie-style entries through
 * WebEnvironment. JavaScript prompt dialogs are diverted to a PromptHandler set by the host.
 * loadUrl resets the page-state flags for real page loads, and notifyH5 and setVisualChange push
 * JSON into page functions through javascript: URLs. The remaining methods pass lifecycle,
 * navigation and timer calls through to the inner WebView.
 */
package com.android.ttcjwithdrawsdk.ttcjwithdrawweb;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.ttcjwithdrawsdk.manager.WithdrawSdkManager;
import com.apkfuns.jsbridge.common.IWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJWithdrawWebView extends FrameLayout implements IWebView {
    private WebView webView;
    /**
     * Load-state flags reset by loadUrl for every non-script URL; markPageFinished sets
     * pageFinished.
     */
    private boolean pageFinished = false;
    private boolean loadError = false;
    private boolean ready = false;
    private String currentUrl;
    private Map<String, String> headerParams;
    private PromptHandler promptHandler;

    public TTCJWithdrawWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public TTCJWithdrawWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    private void initWebView(final Context context) {
        webView = new WebView(context);
        // Settings are read through getSettings, which needs webView to exist, so the WebView must
        // be created first.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 严格模式下，WebView会阻止HTTPS页面中的HTTP请求
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setVerticalScrollBarEnabled(true);
        String userAgent = "CaijingStock/3.0.0";
        WebEnvironment.getInstance().applyUserAgent(webView.getSettings(), userAgent);
        List<String> headers = new ArrayList<>();
        if (WithdrawSdkManager.getInstance() != null) {
            // Each header entry has the form key=value, starting with tp_lang and followed by one
            // entry per login-token map entry.
            headers.add("tp_lang=" + WithdrawSdkManager.getInstance().getLanguageTypeStr());
        }
        //用 loginToken 添加参数
        if (WithdrawSdkManager.getInstance() != null && WithdrawSdkManager.getInstance().getLoginToken() != null) {
            for (Map.Entry<String, String> item : WithdrawSdkManager.getInstance().getLoginToken().entrySet()) {
                headers.add(item.getKey() + "=" + item.getValue());
            }
        }

        String serverDomain;
        // A non-empty explicit domain from the manager takes priority; otherwise server type 0
        // selects the test host and any other type, or a missing manager, selects the default
        // host.
        if (WithdrawSdkManager.getInstance() != null && !TextUtils.isEmpty(WithdrawSdkManager.getInstance().getServerDomainStr())) {
            serverDomain = WithdrawSdkManager.getInstance().getServerDomainStr();
        } else if (WithdrawSdkManager.getInstance() != null && WithdrawSdkManager.getInstance().getServerType() == 0) {
            serverDomain = "tp-pay-test.snssdk.com";
        } else {
            serverDomain = "tp-pay.snssdk.com";
        }
        WebEnvironment.getInstance().setDomainParams(serverDomain, headers);

        this.addView(webView);


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (null != promptHandler) {
                    promptHandler.onPrompt(message, new PromptResultWrapper(result));
                }

                // Returning true tells the WebView the prompt is handled, so no system dialog
                // appears; the handler receives the message and a wrapper around the result to
                // answer it.
                return true;
            }
        });
    }


    public void setHeaderParams(Map<String, String> headerParams) {
        // A null map is ignored, so headers once set cannot be cleared through this method.
        if (headerParams != null) {
            this.headerParams = headerParams;
        }
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    @Override
    public void loadUrl(String s) {
        // javascript: URLs and empty strings do not reset the load flags or currentUrl, so script
        // injection does not count as a new page load.
        if (!TextUtils.isEmpty(s) && !s.startsWith("javascript")) {
            loadError = false;
            ready = false;
            pageFinished = false;
            currentUrl = s;
        }

        // Headers set through setHeaderParams are sent with every load, including javascript:
        // URLs.
        if (headerParams != null) {
            webView.loadUrl(s, headerParams);
        } else {
            webView.loadUrl(s);
        }
    }

    public void setPromptResult(PromptHandler promptResult) {
        promptHandler = promptResult;
    }

    public void markPageFinished() {
        pageFinished = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void scrollToTop() {
        final int currentY = webView.getScrollY();
        // Animates scrollY from the current offset to 0 over 200 ms instead of jumping.
        final ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", currentY, 0);
        animator.setDuration(200);
        animator.start();
    }

    public void destroyWebView() {
        if (webView != null) {
            // The WebView is detached from its parent before being stopped and cleared, and
            // destroy comes last because a destroyed WebView must not be used again.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        }
    }

    public void setVisualChange(int visualCode) {
        String url = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", visualCode);
            // The code is embedded as a JSON object literal, for example visualCode 3 gives
            // javascript:window.visualChange({"code":3}).
            url = "javascript:window.visualChange(" + obj + ")";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void notifyH5(String data, String type) {
        String url = null;
        try {
            // Putting both strings into a JSONObject escapes quotes and other special characters;
            // a null data or type is left out of the object.
            JSONObject obj = new JSONObject();
            obj.put("data", data);
            obj.put("type", type);
            url = "javascript:window.receiveSDKNotification(" + obj + ")";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 恢复webView的JS定时器
     */
    public void resumeWebTimers() {
        if (null != webView) {
            // resumeTimers and pauseTimers act on all WebViews in the process, not only this one.
            webView.resumeTimers();
        }
    }

    /**
     * 暂停webView的JS定时器
     */
    public void pauseWebTimers() {
        if (null != webView) {
            webView.pauseTimers();
        }
    }

    /**
     * 恢复webview
     */
    public void resumeWebView() {
        if (null != webView) {
            // onResume and onPause act only on this WebView, unlike the timer methods above.
            webView.onResume();
        }
    }

    /**
     * 暂停webview
     */
    public void pauseWebView() {
        if (null != webView) {
            webView.onPause();
        }
    }
}
