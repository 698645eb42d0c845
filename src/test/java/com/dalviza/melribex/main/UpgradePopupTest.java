package com.dalviza.melribex.main;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.upgrade.UpgradeDialog;
import com.dalviza.melribex.upgrade.UpgradeSettingManager;
import com.dalviza.melribex.upgrade.UpgradeSettingManager$$Lambda$1;
import com.dalviza.melribex.upgrade.UpgradeSettingManager$$Lambda$2;
import com.dalviza.melribex.upgrade.UpgradeSettingManager$$Lambda$3;
import com.dalviza.melribex.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J39: the upgrade popup. Its settings come from the fixed settings host, pointed here at the test
 * backend by the app's setting; UpgradeSettingManager's own fetch, store and popup actions run
 * them as the app's lambdas join them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradePopupTest {
    private static final String SETTINGS = "GET /app/settings/popup_settings/";

    @Rule public final TestBackend backend = new TestBackend();

    private FragmentActivity host;
    private final List<String> banners = new ArrayList<>();

    @Before
    public void setUp() {
        MainFixtures.freshInstall(backend);
        Prefs.setUpgradeSettingsHost(Prefs.getPlatformBaseUrl());
        // The manager is a process-wide singleton: drop the setting an earlier test loaded.
        UpgradeSettingManager.getInstance().setting = null;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static String setting(String packageName, boolean startUp, boolean close, String banner) {
        return "{\"data\":{\"popup_on_start_up\":" + startUp + ",\"popup_on_user_action\":true,"
                + "\"feed_banner_url\":" + (banner == null ? "null" : "\"" + banner + "\"") + ","
                + "\"popup_title\":\"A new version\",\"popup_content\":\"Faster uploads\","
                + "\"popup_button_text\":\"Get it\",\"download_package_name\":"
                + (packageName == null ? "null" : "\"" + packageName + "\"") + ",\"close_button\":" + close + "}}";
    }

    @SuppressWarnings("unchecked")
    private void loadSetting() {
        Observable.fromCallable((Callable<Object>) UpgradeSettingManager$$Lambda$1.get())
                .subscribe(UpgradeSettingManager$$Lambda$2.create(UpgradeSettingManager.getInstance(),
                        () -> banners.add(UpgradeSettingManager.getInstance().setting.feedBannerUrl),
                        () -> {
                            final UpgradeDialog dialog = UpgradeDialog.newInstance();
                            dialog.source = "start_up";
                            dialog.showDialog(host.getSupportFragmentManager());
                        }),
                        UpgradeSettingManager$$Lambda$3.get());
        ShadowLooper.idleMainLooper();
    }

    private UpgradeDialog shownPopup() {
        return (UpgradeDialog) host.getSupportFragmentManager().findFragmentByTag("upgrade_dialog");
    }

    @Test
    public void startUpSettingShowsThePopupWhoseButtonOpensTheStore() {
        backend.on(SETTINGS, setting("com.example.next", true, false, "https://banner.example/b.png"));

        loadSetting();

        assertNotNull(backend.last(SETTINGS));
        final UpgradeDialog popup = shownPopup();
        assertNotNull(popup);
        final View view = popup.getView();
        assertEquals("A new version", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Faster uploads", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Get it", ((TextView) view.findViewById(R.id.tv_upgrade_btn)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.close).getVisibility());
        assertEquals(1, banners.size());
        assertTrue(UpgradeSettingManager.getInstance().shouldPopupOnUserAction());

        view.findViewById(R.id.tv_upgrade_btn).performClick();
        ShadowLooper.idleMainLooper();

        final Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.next", store.getDataString());
        assertNull(shownPopup());
    }

    @Test
    public void settingWithoutAPackageShowsNoPopup() {
        backend.on(SETTINGS, setting(null, true, true, null));

        loadSetting();

        assertNotNull(UpgradeSettingManager.getInstance().setting);
        assertFalse(UpgradeSettingManager.getInstance().hasDownloadPackage());
        assertNull(shownPopup());
        assertTrue(banners.isEmpty());
    }

    @Test
    public void failedFetchKeepsTheSettingLoadedBefore() {
        backend.on(SETTINGS, setting("com.example.next", false, true, null));
        loadSetting();
        backend.on(SETTINGS, 500, "{}");

        loadSetting();

        assertEquals("com.example.next", UpgradeSettingManager.getInstance().setting.downloadPackageName);
        assertNull(shownPopup());
    }
}
