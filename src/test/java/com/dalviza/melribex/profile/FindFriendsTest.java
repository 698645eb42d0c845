/*
 * Drives the suggested-users screen and the find-friends screen in Robolectric against a
 * TestBackend whose routes each test registers before opening the screen, then checks both the
 * views and the requests the backend recorded. Every test signs in first and runs paused
 * AsyncTasks inline on the calling thread, so one Screens.settle() after a click lets the network
 * work finish and the UI update; each test logs out afterwards. The contact tests grant the
 * read-contacts permission, set a line number and install a ContentProvider under the contacts
 * authority before the screen starts, because the upload that follows skipping draws on all three.
 */
package com.dalviza.melribex.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginLocationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.dalviza.melribex.profile.OtherProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20: suggested users, and friends found through the address book; the Facebook connection is
 * a boundary (its SDK is a stand-in), so friends are looked up without a Facebook token.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {
    /**
     * Cal is public and Dee private, and both have NONE in the last two status arguments; the JSON
     * carries an outboundFollowStatus field, which the follow test patches by plain text
     * replacement when it needs a followed reply.
     */
    private static final String CAL = Social.userJson("103", "cal", "Cal Cole", "PUBLIC", "NONE", "NONE");
    private static final String DEE = Social.userJson("104", "dee", "Dee Dunn", "PRIVATE", "NONE", "NONE");

    /**
     * As a JUnit rule the fake backend is set up and torn down around every test; its routes are
     * keyed by a method-and-path string such as "GET /v2/users/suggested".
     */
    @Rule public TestBackend backend = new TestBackend();
    /**
     * The activity from which each screen is launched; Screens.started later finds the started
     * screen through it.
     */
    private Activity host;

    @Before
    public void signIn() {
        Social.logIn();
        host = Screens.host();
        // AsyncTask work runs synchronously, so a load has finished before the next assertion;
        // without this the results would stay queued and the lists would still be empty.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void signOut() {
        // Logging out keeps sign-in state from carrying over into the next test.
        AuthApi.logout();
    }

    @Test
    public void suggestedUsersAreListedAndOneCanBeFollowed() {
        // The list holds both users, and the follow route returns Cal with outbound status changed
        // from NONE to FOLLOWS, which is what lets the row switch to its unfollow state.
        backend.on("GET /v2/users/suggested", TestBackend.ok("{\"users\":[" + CAL + "," + DEE + "]}"));
        backend.on("POST /v2/users/self/relationships/following", TestBackend.ok(Social.envelope(CAL.replace(
                "\"outboundFollowStatus\":\"NONE\"", "\"outboundFollowStatus\":\"FOLLOWS\""))));
        final SuggestedUsersActivity suggested = openSuggestions();

        final ListView list = suggested.findViewById(R.id.userList);
        // Row 0 of the list is a header holding the follow-all text, so users start at row 1: Cal
        // is at 1 and Dee at 2.
        assertEquals(suggested.getString(R.string.fg_string_follow_other_interesting_users), text(list.getChildAt(0), R.id.follow_all_text));
        final View cal = list.getChildAt(1);
        assertEquals("Cal Cole", text(cal, R.id.userFullName));
        assertEquals("dee", text(list.getChildAt(2), R.id.userUsername));
        // The progress bar must be hidden once the load has completed.
        assertEquals(View.GONE, suggested.findViewById(R.id.progressBar).getVisibility());

        cal.findViewById(R.id.followUserButton).performClick();
        Screens.settle();

        // The follow is sent as a form body holding the clicked row's userId, here Cal's 103.
        assertEquals("userId=103", backend.last("POST /v2/users/self/relationships/following").getBody().readUtf8());
        // The same row view now shows its unfollow control, driven by the FOLLOWS status in the
        // reply.
        assertEquals(View.VISIBLE, cal.findViewById(R.id.unfollowUser).getVisibility());
    }

    @Test
    public void finishingAfterFollowingFewAsksOnceForMoreAndSkipCloses() {
        // With only one user listed and none followed, accepting brings up a dialog urging the
        // user to follow more.
        backend.on("GET /v2/users/suggested", TestBackend.ok("{\"users\":[" + CAL + "]}"));
        final SuggestedUsersActivity suggested = openSuggestions();

        shadowOf(suggested).clickMenuItem(R.id.menu_item_accept);
        final AlertDialog dialog = (AlertDialog) Social.dialog();
        assertEquals(suggested.getString(R.string.fg_string_the_more_users_you_follow), EditProfileTest.message(dialog));
        // The neutral button is the one that closes the screen, which must then finish with
        // RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.settle();

        assertTrue(suggested.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(suggested).getResultCode());
    }

    @Test
    public void suggestionsThatFailToLoadShowTheNetworkError() {
        // A 500 reply must surface as the network-error toast, and the progress bar must still be
        // hidden.
        backend.on("GET /v2/users/suggested", 500, TestBackend.error("SERVER", "down"));

        final SuggestedUsersActivity suggested = openSuggestions();

        assertEquals(suggested.getString(R.string.fg_string_error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, suggested.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void skippingFacebookListsTheFriendsFoundAndDoneFollowsTheChosenOnes() {
        // The lookup returns two friends, and the follow route answers with a users list, the
        // reply shape for a follow of several ids.
        backend.on("GET /v2/users/self/friends/find", TestBackend.ok("{\"users\":[" + CAL + "," + DEE + "]}"));
        backend.on("POST /v2/users/self/relationships/following", TestBackend.ok("{\"users\":[" + CAL + "]}"));
        final FollowFriendsActivity find = openFindFriends();
        // Before skipping, the connect panel is shown and the menu offers skip.
        assertEquals(View.VISIBLE, find.findViewById(R.id.follow_friends_connect).getVisibility());
        assertTrue(menu(find).findItem(R.id.menu_item_skip).isVisible());

        shadowOf(find).clickMenuItem(R.id.menu_item_skip);
        Screens.settle();

        // Skipping sends the lookup with no fbAccessToken query parameter, then hides the connect
        // panel, shows the count 2 through the format string and swaps skip for done.
        assertNull(Screens.query(backend.last("GET /v2/users/self/friends/find"), "fbAccessToken"));
        assertEquals(View.GONE, find.findViewById(R.id.follow_friends_connect).getVisibility());
        assertEquals(find.getString(R.string.fg_string_friends_found, 2), text(find.findViewById(R.id.container), R.id.numberOfFriendsFound));
        assertTrue(menu(find).findItem(R.id.menu_item_done).isVisible());
        final ListView friends = find.findViewById(R.id.friendsListView);
        assertEquals("Cal Cole", text(friends.getChildAt(0), R.id.userFullName));

        friends.getChildAt(0).findViewById(R.id.followUserButton).performClick();
        shadowOf(find).clickMenuItem(R.id.menu_item_done);
        Screens.settle();

        // The last follow request carries the plural key, userIds=103, which is the batch sent
        // once done is chosen; the screen then finishes.
        assertEquals("userIds=103", backend.last("POST /v2/users/self/relationships/following").getBody().readUtf8());
        assertTrue(find.isFinishing());
    }

    @Test
    public void withContactsAllowedTheAddressBookIsUploadedBeforeFriendsAreLookedUp() {
        // skipWithContacts installs DeviceContacts, the permission, a line number and both routes,
        // opens the screen and skips.
        final FollowFriendsActivity find = skipWithContacts(DeviceContacts.class);

        // The upload must hold the device's own number with country code 1 prepended and
        // countryCode set to 1, Cal's punctuated number reduced to digits with the same prefix,
        // and Cal's email, each tagged with its contact method.
        final String upload = backend.last("POST /v2/users/self/contacts/address-book").getBody().readUtf8();
        assertTrue(upload, upload.contains("\"phoneNumber\":\"14155550100\"") && upload.contains("\"countryCode\":\"1\"")
                && upload.contains("{\"address\":\"14155550199\",\"contactMethod\":\"PHONE\"}")
                && upload.contains("{\"address\":\"cal@example.com\",\"contactMethod\":\"EMAIL\"}"));
        // In the recorded request order the friends lookup must come after the address-book
        // upload.
        assertTrue(backend.requests().indexOf(backend.last("GET /v2/users/self/friends/find"))
                > backend.requests().indexOf(backend.last("POST /v2/users/self/contacts/address-book")));
        // With exactly one friend returned, the title uses the singular found string rather than
        // the counted one.
        assertEquals(find.getString(R.string.fg_string_one_friend_found), find.getTitle().toString());
    }

    @Test
    public void friendsThatFailToLoadShowTheNetworkErrorAndOkCloses() {
        // A failed lookup shows the network error in a dialog rather than a toast, and that
        // dialog's OK button finishes the screen.
        backend.on("GET /v2/users/self/friends/find", 500, TestBackend.error("SERVER", "down"));
        final FollowFriendsActivity find = openFindFriends();

        shadowOf(find).clickMenuItem(R.id.menu_item_skip);
        Screens.settle();

        final AlertDialog dialog = (AlertDialog) Social.dialog();
        assertEquals(find.getString(R.string.fg_string_error_network), EditProfileTest.message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(find.isFinishing());
    }

    /**
     * Starts the screen through Activities.startActivity with NOT_LOGIN as the login location,
     * then returns the instance that Robolectric created.
     */
    private SuggestedUsersActivity openSuggestions() {
        Activities.startActivity(host, SuggestedUsersActivity.createIntent(host, LoginLocationType.NOT_LOGIN));
        return Screens.started(host, SuggestedUsersActivity.class);
    }

    private FollowFriendsActivity openFindFriends() {
        Activities.startActivity(host, FollowFriendsActivity.newIntent(host, LoginLocationType.NOT_LOGIN, "Profile"));
        return Screens.started(host, FollowFriendsActivity.class);
    }

    /** Opens find friends with contacts allowed and these as the device's contacts, and skips. */
    private FollowFriendsActivity skipWithContacts(Class<? extends ContentProvider> contacts) {
        // The permission, the line number and the provider must all be in place before the screen
        // opens, since the upload that follows skipping reads them.
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("4155550100");
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
        // given test provider.
        Robolectric.setupContentProvider(contacts, ContactsContract.AUTHORITY);
        // The upload is answered with an empty object, and the lookup returns Cal alone.
        backend.on("POST /v2/users/self/contacts/address-book", TestBackend.ok("{}"));
        backend.on("GET /v2/users/self/friends/find", TestBackend.ok("{\"users\":[" + CAL + "]}"));
        final FollowFriendsActivity find = openFindFriends();

        shadowOf(find).clickMenuItem(R.id.menu_item_skip);
        Screens.settle();
        return find;
    }

    /**
     * Settling first lets the menu reflect the latest state; the menu is read from the fg_tool_bar
     * Toolbar, not from the activity's options menu.
     */
    private static android.view.Menu menu(Activity activity) {
        Screens.settle();
        return ((Toolbar) activity.findViewById(R.id.fg_tool_bar)).getMenu();
    }

    /** The device's contacts: Cal, with a phone number and an email address. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same two rows whatever its uri, projection or selection: one
            // contact id holding a phone row and an email row, told apart by MIMETYPE.
            final MatrixCursor cursor = new MatrixCursor(new String[] {
                    ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE});
            cursor.addRow(new Object[] {1, "Cal Cole", "(415) 555-0199", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
            cursor.addRow(new Object[] {1, "Cal Cole", "cal@example.com", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries matter here, so getType, insert, delete and update all return null or
            // zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aContactSavedWithoutANameIsUploadedWithTheOthers() {
        // A contact saved without a name must not keep the others out: both the unnamed number, as
        // digits with the 1 prefix, and Cal's email are expected in the upload.
        skipWithContacts(NamelessFirstContacts.class);

        final String upload = backend.last("POST /v2/users/self/contacts/address-book").getBody().readUtf8();
        assertTrue(upload, upload.contains("{\"address\":\"14155550142\",\"contactMethod\":\"PHONE\"}")
                && upload.contains("{\"address\":\"cal@example.com\",\"contactMethod\":\"EMAIL\"}"));
    }

    /** The device's contacts: a number saved without a name, then Cal with an email address. */
    public static class NamelessFirstContacts extends DeviceContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Unlike DeviceContacts, the rows belong to two contacts: contact 1 has a null
            // DISPLAY_NAME, and Cal is contact 2.
            final MatrixCursor cursor = new MatrixCursor(new String[] {
                    ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE});
            cursor.addRow(new Object[] {1, null, "(415) 555-0142", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
            cursor.addRow(new Object[] {2, "Cal Cole", "cal@example.com", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});
            return cursor;
        }
    }
}
