package com.dalviza.melribex.navigation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.webkit.WebViewClient;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.BasicWebViewActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.view.MelribexWebView;
import com.dalviza.melribex.view.RichTextViewClickedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J38: a web address in a caption or comment opens in the in-app page, which hands links to app
 * screens to the deep-link routes instead of loading them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private BasicWebViewActivity page;
    private MelribexWebView webView;
    private WebViewClient client;

    @Before
    public void openTheAddressFromACaption() throws Exception {
        Links.logIn();
        Activity caption = Robolectric.buildActivity(Activity.class).setup().get();
        RichTextItem url = new RichTextItem();
        url.setTextType("URL");
        url.setText("example.org/help");
        new RichTextViewClickedListener(caption).onItemClicked(url);

        List<Intent> started = Screens.startedScreens();
        assertEquals(Collections.singletonList(".BasicWebViewActivity"), Screens.names(started));
        page = Robolectric.buildActivity(BasicWebViewActivity.class, started.get(0)).setup().get();
        webView = page.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void logOut() {
        Links.logOut();
    }

    @Test
    public void theAddressLoadsAndThePageTitleIsShown() {
        assertEquals("http://example.org/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals(page.getString(R.string.fg_title_activity_web_view), page.getTitle().toString());

        client.onPageFinished(webView, "http://example.org/help");
        assertNotNull(webView.getTitle());
        assertEquals(webView.getTitle(), page.getTitle().toString());
    }

    @Test
    public void aLinkToAnAppScreenOpensTheScreenAndOtherLinksLoadInThePage() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "melribex://hashtag/sunset"));
        List<Intent> started = Screens.startedScreens();
        assertEquals(Collections.singletonList(".hashtag.HashtagActivity"), Screens.names(started));
        assertEquals("http://example.org/help", shadowOf(webView).getLastLoadedUrl());

        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.org/more"));
        assertEquals("http://example.org/more", shadowOf(webView).getLastLoadedUrl());
        assertTrue(Screens.startedScreens().isEmpty());
    }

    @Test
    public void aMailLinkOpensTheMailApp() {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.org?subject=Hi"));

        Intent mail = Screens.startedScreens().get(0);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aPageThatFailsAgainAfterTheCachedRetryShowsTheNetworkError() {
        client.onReceivedError(webView, -2, "unreachable", "http://example.org/help");
        assertEquals("http://example.org/help", shadowOf(webView).getLastLoadedUrl());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        client.onReceivedError(webView, -2, "unreachable", "http://example.org/help");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
