/*
 * Exercises what happens to an unfinished post. It covers the choice offered when the picker is
 * left with a post in progress, the choice offered when a template link opens over one, and how
 * the picker's Drafts section shows and drops kept drafts. Every test starts from
 * CreationFixture's logged-in maker and empty store, with io work moved onto one background
 * thread. Dialog buttons are pressed directly on ShadowDialog's latest dialog. Screens.runUntil
 * waits for results that come back from the background thread.
 */
package com.dalviza.melribex.creation;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.LooperClockScheduler;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.prefab.PrefabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unfinished posts (drafts): leaving the picker with picked moments, and a template over a draft. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The single thread behind the io scheduler. It is shut down only after the fixture's
     * tearDown, which still reads and clears the store.
     */
    private final ExecutorService ioThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        CreationFixture.setUp();
        // This is installed after CreationFixture.setUp, which installs its own scheduler first,
        // so this one is the one in force during the test.
        LooperClockScheduler.install(Schedulers.from(ioThread));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CreationFixture.lastPickedFromAlbums();
    }

    @After
    public void tearDown() {
        CreationFixture.tearDown();
        ioThread.shutdownNow();
    }

    /**
     * Starts the picker on the current post, waits until it has loaded, then presses Back. The
     * picker stays open behind the dialog that Back raises.
     */
    private AddMomentsActivity leavePickerWithPickedMoments() throws Exception {
        AddMomentsActivity picker = CreationFixture.start(AddMomentsActivity.class, new Intent(app, AddMomentsActivity.class));
        Screens.runUntil(() -> picker.currentMelribex.isPresent());
        picker.onBackPressed();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static List<CreationMelribex> stored() {
        return CreationApi.getInstance().observeStoredFlipagrams().toBlocking().single();
    }

    @Test
    public void leavingThePickerWithPickedMomentsOffersToKeepThemAndDiscardDeletesTheDraft() throws Exception {
        CreationFixture.postWithAPhoto();

        AddMomentsActivity picker = leavePickerWithPickedMoments();
        // Back with picked moments does not close the picker; it asks first.
        assertFalse(picker.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        // The neutral button discards: the picker finishes and the store is left with no posts.
        assertTrue(picker.isFinishing());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void keepingThemLeavesTheDraftForLater() throws Exception {
        CreationMelribex post = CreationFixture.postWithAPhoto();

        AddMomentsActivity picker = leavePickerWithPickedMoments();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The positive button keeps the post, which stays as the only draft with the same id.
        assertTrue(picker.isFinishing());
        List<CreationMelribex> drafts = CreationApi.getInstance().observeDrafts().toBlocking().single();
        assertEquals(1, drafts.size());
        assertEquals(post.getId(), drafts.get(0).getId());
    }

    private PrefabActivity openTemplateOverTheDraft() throws Exception {
        // The link names the template, beach, and a caption, waves. templatePost and the caption
        // check below look for these.
        Uri link = Uri.parse("melribex://create/prefab/beach?caption=waves");
        FirstLaunchActivity first = CreationFixture.start(FirstLaunchActivity.class, new Intent(Intent.ACTION_VIEW, link));
        // FirstLaunchActivity hands the link on, and the intent it started is used to open the
        // template screen.
        PrefabActivity prefab = CreationFixture.start(PrefabActivity.class, shadowOf(first).getNextStartedActivity());
        // Waits until the template screen has put up its choice as an AlertDialog, so the button
        // presses below find it.
        Screens.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return prefab;
    }

    @Test
    public void aTemplateOverAnUnfinishedPostOffersToResumeIt() throws Exception {
        CreationMelribex draft = CreationFixture.postWithAPhoto();
        PrefabActivity prefab = openTemplateOverTheDraft();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Positive resumes the draft: the template screen finishes and the store still holds only
        // the draft.
        Screens.runUntil(prefab::isFinishing);

        assertEquals(1, stored().size());
        assertEquals(draft.getId(), stored().get(0).getId());
        assertTrue(prefab.isFinishing());
    }

    @Test
    public void startingNewMakesThePostFromTheTemplateBesideTheDraft() throws Exception {
        CreationMelribex draft = CreationFixture.postWithAPhoto();
        openTemplateOverTheDraft();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Negative starts a new post, which is saved in the background, so the test waits until a
        // post from the beach template appears.
        Screens.runUntil(() -> templatePost() != null);

        CreationMelribex made = templatePost();
        assertEquals("waves", made.getCaption().getText());
        assertNotEquals(draft.getId(), made.getId());
        // Two posts are now stored: the draft, and the template's post with a different id.
        assertEquals(2, stored().size());
    }

    /**
     * Returns the first stored post made from the beach template, or null before that post is
     * saved.
     */
    private static CreationMelribex templatePost() {
        for (CreationMelribex stored : stored()) {
            if ("beach".equals(stored.getPrefabName())) {
                return stored;
            }
        }
        return null;
    }

    /** The picker's Drafts row shows a kept draft's photo, not the broken image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePickerShowsAKeptPhotoDraftWithItsPhoto() throws Exception {
        // Only this test runs in native graphics mode, so the draft's photo can be decoded and its
        // cover compared against the broken-image drawable.
        CreationFixture.postWithAPhoto();
        leavePickerWithPickedMoments();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A second picker, opened after the draft was kept, lists it under Drafts.
        AddMomentsActivity picker = CreationFixture.start(AddMomentsActivity.class, new Intent(app, AddMomentsActivity.class));
        RecyclerView grid = picker.findViewById(R.id.add_moments_moments_list);
        Screens.runUntil(() -> CreationFixture.findText(grid, "Drafts") != null);
        // Row 1 is taken as the kept draft's row, and its cover image fills in asynchronously,
        // hence the wait that follows.
        ImageView cover = Screens.row(grid, 1).findViewById(R.id.draft_cover_image);
        Screens.runUntil(() -> cover.getDrawable() != null);
        // getCreatedFromResId gives the resource the drawable was loaded from. Any resource other
        // than fg_image_broken passes.
        assertNotEquals("the draft shows the broken image", R.drawable.fg_image_broken, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    /** Discarding two drafts in turn from the picker removes the Drafts section and keeps the photos. */
    @Test
    public void discardingBothDraftsInTurnRemovesTheDraftsSection() throws Exception {
        // Each postWithAPhoto call makes a post and adds another a.jpg row to the media table.
        // createMelribex then makes a third post with no moments.
        CreationFixture.postWithAPhoto();
        CreationFixture.postWithAPhoto();
        CreationApi.getInstance().createMelribex();

        AddMomentsActivity picker = CreationFixture.start(AddMomentsActivity.class, new Intent(app, AddMomentsActivity.class));
        RecyclerView grid = picker.findViewById(R.id.add_moments_moments_list);
        Screens.runUntil(() -> CreationFixture.findText(grid, "Drafts") != null);
        // After a discard, the next draft takes row 1, so the same row is tapped twice.
        Screens.row(grid, 1).performClick();
        Screens.chooseMenuItem("Discard");
        Screens.row(grid, 1).performClick();
        Screens.chooseMenuItem("Discard");

        assertTrue("the emptied Drafts section stays", CreationFixture.findText(grid, "Drafts") == null);
        // Two items remain, as many as the a.jpg rows the two postWithAPhoto calls added.
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
