package com.dalviza.melribex.feed;

import android.content.Intent;

import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.profile.HiddenFeedActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static com.dalviza.melribex.TestBackend.ok;
import static com.dalviza.melribex.feed.FeedFixtures.ME;
import static com.dalviza.melribex.feed.FeedFixtures.pageJson;
import static com.dalviza.melribex.feed.FeedFixtures.postJson;
import static com.dalviza.melribex.feed.FeedFixtures.storedIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J15: the list of one's own hidden posts, opened from the profile. */
@RunWith(RobolectricTestRunner.class)
public class HiddenPostsTest {
    private static final String HIDDEN = "GET /v2/users/" + ME + "/flipagrams?status=HIDDEN";

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        FeedFixtures.logIn();
    }

    private static HiddenFeedActivity open() {
        HiddenFeedActivity.start(RuntimeEnvironment.getApplication(), ME, null, "h1");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HiddenFeedActivity activity = Robolectric.buildActivity(HiddenFeedActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String hidden(String id) {
        return postJson(id, ME, id).replace("PUBLIC", "HIDDEN");
    }

    @Test
    public void hiddenListLoadsStoresAndShowsTheHiddenPosts() {
        backend.on(HIDDEN, ok(pageJson(null, hidden("h1"), hidden("h2"))));

        HiddenFeedActivity activity = open();

        assertEquals(Arrays.asList("h1", "h2"), storedIds(MelribexFeedDao.hiddenFlipagramsFeedKey(ME)));
        assertEquals(2, activity.adapter.getItemCount());
        assertFalse(activity.isFinishing());
    }
}
