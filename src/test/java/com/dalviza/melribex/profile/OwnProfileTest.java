/*
 * Checks the signed-in user's profile both as MyProfileActivity and as the main screen's profile
 * tab, along with its menu actions and opening a post from that tab. Setup stubs the self user, a
 * public page with two posts for user 101 and an empty hidden page, so a loaded feed shows the
 * header plus two posts. rowsNotifiedAfterTapping follows the adapter's change notifications to
 * check that switching to the hidden tab reports its changes to the RecyclerView and that the
 * laid-out children match.
 */
package com.dalviza.melribex.profile;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.user.EditProfileActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.feed.v2.MelribexDetailActivityV2;
import com.dalviza.melribex.home.MyProfileSoloFragmentV3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalviza.melribex.profile.OtherProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the signed-in user's own profile, as a screen of its own and as the main screen's tab. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {
    @Rule public TestBackend backend = new TestBackend();
    private Activity host;

    @Before
    public void signIn() {
        Social.logIn();
        host = Screens.host();
        backend.on("GET /v2/users/self", TestBackend.ok(Social.envelope(Social.me())));
        // The hidden page is empty, while the plain posts route returns f1 and f2.
        backend.on("GET /v2/users/101/flipagrams?status=HIDDEN", TestBackend.ok(Social.page("flipagrams", null)));
        backend.on("GET /v2/users/101/flipagrams", TestBackend.ok(Social.page("flipagrams", null,
                Social.post("f1", Social.me()), Social.post("f2", Social.me()))));
    }

    @After
    public void signOut() {
        AuthApi.logout();
    }

    @Test
    public void myProfileShowsMeWithMyPostsAndLoadsMyHiddenPostsToo() {
        MyProfileActivity.start(host);
        final MyProfileActivity profile = Screens.started(host, MyProfileActivity.class);

        assertEquals("ann", profile.getTitle().toString());
        final RecyclerView feed = profile.findViewById(R.id.feed);
        final View header = Screens.row(feed, 0);
        assertEquals("Ann Able", text(header, R.id.user_name));
        // On the user's own profile, edit is shown and follow is hidden.
        assertEquals(View.VISIBLE, header.findViewById(R.id.editProfileButton).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.followButton).getVisibility());
        // Three items: the header and the two posts.
        assertEquals(3, feed.getAdapter().getItemCount());
        final List<String> statuses = new ArrayList<>();
        // Gathers the status of each posts request in order: the public posts must be loaded
        // first, then the hidden ones.
        for (RecordedRequest request : backend.requests()) {
            if (request.getPath().startsWith("/v2/users/101/flipagrams")) {
                statuses.add(Screens.query(request, "status"));
            }
        }
        assertEquals(Arrays.asList("PUBLIC", "HIDDEN"), statuses);
    }

    @Test
    public void myProfileTellsItsListOfTheRowsItDropsOnTheHiddenTab() {
        MyProfileActivity.start(host);
        final RecyclerView feed = Screens.started(host, MyProfileActivity.class).findViewById(R.id.feed);

        // With no hidden posts, the hidden tab leaves two rows by the notified count: the header
        // and, at row 1, the no-hidden notice.
        assertEquals(2, rowsNotifiedAfterTapping(feed, R.id.tab_hidden));
        assertEquals(View.VISIBLE, Screens.row(feed, 1).findViewById(R.id.noHiddenFlipagramsLayout).getVisibility());
    }

    @Test
    public void myProfileOpenedAsAProfileTellsItsListOfTheRowsItDropsOnTheHiddenTab() {
        // The same check as above, but with the user's own profile opened by id through
        // ProfileActivity.
        backend.on("GET /v2/users/101", TestBackend.ok(Social.envelope(Social.me())));
        ProfileActivity.startWithUserId(host, "101");
        final RecyclerView feed = Screens.started(host, ProfileActivity.class).findViewById(R.id.feed);
        assertEquals(3, feed.getAdapter().getItemCount());

        assertEquals(2, rowsNotifiedAfterTapping(feed, R.id.tab_hidden));
    }

    /** Taps a tab of the list's header; the count of rows that the list was told of since, as RecyclerView keeps it. */
    private static int rowsNotifiedAfterTapping(RecyclerView feed, int tab) {
        final RecyclerView.Adapter<?> adapter = feed.getAdapter();
        // Starts from the current count and adjusts it with each notification: a full change
        // resets it to getItemCount, inserts add and removals subtract. For example, from 3,
        // removing the two posts and inserting one notice gives 2. A data change that skips
        // notification leaves the count stale.
        final int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { rows[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { rows[0] -= count; }
        });
        Screens.row(feed, 0).findViewById(tab).performClick();
        Screens.settle();
        // Every item must also be laid out as a child view.
        assertEquals(adapter.getItemCount(), feed.getChildCount());
        return rows[0];
    }

    @Test
    public void editProfileFromTheMenuOpensTheEditor() {
        MyProfileActivity.start(host);
        final MyProfileActivity profile = Screens.started(host, MyProfileActivity.class);

        // The edit-profile menu item must start EditProfileActivity.
        shadowOf(profile).clickMenuItem(R.id.menu_item_edit_profile);

        assertEquals(EditProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copyProfileLinkCopiesMyLinkAndSaysSo() {
        MyProfileActivity.start(host);
        final MyProfileActivity profile = Screens.started(host, MyProfileActivity.class);

        shadowOf(profile).clickMenuItem(R.id.menu_item_copy_profile_link);

        final ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the profile link ending in the username, and a toast must
        // confirm the copy.
        assertEquals("https://melribex.example/ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(profile.getString(R.string.fg_string_copy_share_link_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileTabOfTheMainScreenShowsMeAndItsEditButtonOpensTheEditor() {
        // The app is started from FirstLaunchActivity, which, for the signed-in user, is expected
        // to go on to MainActivity.
        final FirstLaunchActivity first = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        final MainActivity main = Screens.started(first, MainActivity.class);

        main.findViewById(R.id.bottombar_profile).performClick();
        Screens.settle();

        // The profile tab is the MyProfileSoloFragmentV3 in myProfileFragment; after the bar tap
        // it is visible, and the main screen's title becomes the username.
        final Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.myProfileFragment);
        assertTrue(tab instanceof MyProfileSoloFragmentV3);
        assertTrue(tab.isVisible());
        assertEquals("ann", main.getTitle().toString());
        final View header = Screens.row(tab.getView().findViewById(R.id.feed), 0);
        assertEquals("Ann Able", text(header, R.id.user_name));

        header.findViewById(R.id.editProfileButton).performClick();
        Screens.settle();

        // Expects an intent for EditProfileActivity to have been started from main.
        Screens.startedIntent(main, EditProfileActivity.class);
    }

    /** J10, J14: a post of the tab's grid opens in the post screen V2, whose overflow menu hides it. */
    @Test
    public void aPostOfTheProfileTabOpensInThePostScreenWhoseMenuHidesIt() {
        // The hide reply is f1's post JSON with PUBLIC replaced by HIDDEN, wrapped under a
        // melribex key.
        backend.on("PUT /v2/flipagrams/f1/privacy", TestBackend.ok("{\"melribex\":" + Social.post("f1", Social.me()).replace("PUBLIC", "HIDDEN") + "}"));
        final MainActivity main = Screens.started(Robolectric.buildActivity(FirstLaunchActivity.class).setup().get(), MainActivity.class);
        main.findViewById(R.id.bottombar_profile).performClick();
        Screens.settle();
        final Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.myProfileFragment);
        // Row 1 of the tab's feed is the first post after the header, and tapping its cover opens
        // the detail screen.
        Screens.row(tab.getView().findViewById(R.id.feed), 1).findViewById(R.id.cover_image).performClick();

        final MelribexDetailActivityV2 detail = Screens.started(main, MelribexDetailActivityV2.class);
        final View page = Screens.row(detail.findViewById(R.id.list), 0);
        assertEquals("Ann Able", text(page, R.id.user_name));
        page.findViewById(R.id.overflow).performClick();
        Screens.settle();
        // Choosing hide in the overflow menu and confirming sends status=HIDDEN to the post's
        // privacy route.
        Screens.chooseMenuItem(detail.getString(R.string.fg_string_hide));
        Screens.confirm();

        assertEquals("status=HIDDEN", backend.last("PUT /v2/flipagrams/f1/privacy").getBody().readUtf8());
    }
}
