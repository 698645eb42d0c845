package com.dalviza.melribex.creation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.melribex.LooperClockScheduler;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.creation.finalize.FinalizationServiceConstants;
import com.dalviza.melribex.host.DeviceHost;
import com.dalviza.melribex.util.Json;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaPlugins;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the creation tests share: a logged-in maker with no stored posts, the device's photos, and
 * the screens a test started, closed after it. The creation store is a singleton that outlives a
 * test, so tearDown leaves it empty and the user logged out for the next test of the run.
 */
final class CreationFixture {
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static DeviceMediaStore media;

    private CreationFixture() {
    }

    /**
     * Call after TestBackend has started. The store is emptied while background work runs inline:
     * the database made on first use keeps the io scheduler of that moment for the rest of the run.
     */
    static void setUp() throws IOException {
        DeviceHost.setUp();
        LooperClockScheduler.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = null;
        clearStore();
        User maker = Json.getMapper().readValue("{\"id\":\"101\",\"username\":\"maker\",\"name\":\"Maker\"}", User.class);
        AuthApi.logIn(RuntimeEnvironment.getApplication(), maker, "token-1", false);
    }

    static void tearDown() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        ShadowLooper.idleMainLooper();
        clearStore();
        // An upload also puts the post in the maker's stored feeds, which outlive the test as well.
        MelribexFeedDao feeds = new MelribexFeedDao(RuntimeEnvironment.getApplication());
        feeds.replaceFeedFlipagrams("101", MelribexFeedDao.homeFeedKey(), Collections.emptyList());
        feeds.replaceFeedFlipagrams("101", MelribexFeedDao.publicFlipagramsFeedKey("101"), Collections.emptyList());
        AuthApi.logout();
        RxJavaPlugins.getInstance().reset();
        Schedulers.reset();
    }

    private static void clearStore() {
        for (CreationMelribex stored : CreationApi.getInstance().observeStoredFlipagrams().toBlocking().single()) {
            CreationApi.getInstance().removeMelribex(stored.getId());
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Leaves a screen that start made alive under the next one: paused and stopped, not destroyed. */
    static void stop(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop();
            }
        }
    }

    /** A photo in the device's camera album. */
    static File photo(String name, long dateTaken) throws IOException {
        if (media == null) {
            media = DeviceMediaStore.install();
        }
        return media.addPhoto(name, dateTaken);
    }

    /** The current post, with one photo as its moment. */
    static CreationMelribex postWithAPhoto() throws IOException {
        CreationMelribex post = CreationApi.getInstance().createMelribex();
        assertTrue(CreationFlipagrams.addMoment(post, MediaItemTranslator.fromFile(photo("a.jpg", 1000L))));
        assertTrue(CreationApi.getInstance().saveAsCurrent(post));
        return post;
    }

    /** The current post's preview, opened as the app does: from the picker's Next. */
    static PreviewActivity openPreview() throws InterruptedException {
        AddMomentsActivity picker = start(AddMomentsActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddMomentsActivity.class));
        Screens.runUntil(() -> picker.currentMelribex.isPresent());
        picker.findViewById(R.id.add_moments_next).performClick();
        ShadowLooper.idleMainLooper();
        PreviewActivity preview = start(PreviewActivity.class, shadowOf(picker).getNextStartedActivity());
        stop(picker);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return preview;
    }

    /** The upload that the app started, if any: Robolectric runs no service of its own accord. */
    static Intent startedUpload() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (FinalizationServiceConstants.uploadAction.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** The picker opens where the user last picked from: here, the device's albums. */
    static void lastPickedFromAlbums() {
        RuntimeEnvironment.getApplication().getSharedPreferences("previous_creation_type", Context.MODE_PRIVATE)
                .edit().putInt("previously_by", 0).apply();
    }

    /** The text view under root showing exactly this text, or null; lists are laid out first. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof RecyclerView) {
            Screens.layOut(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
