/*
 * Drives the post-making screens end to end under Robolectric. Each test starts from
 * CreationFixture's logged-in maker and empty creation store, with TestBackend acting as the
 * server. Screens are started through CreationFixture.start so that its tearDown can destroy them.
 * After each user action the main looper is idled, so that posted work and activity results land
 * before the asserts. The tests cover the path from the bottom bar's plus button through the
 * picker to the preview, a cancelled result reaching the picker, text added through the edit and
 * text screens, and touches over the preview for pausing and drawing.
 */
package com.dalviza.melribex.creation;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.TextInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePostTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CreationFixture.setUp();
    }

    @After
    public void tearDown() {
        CreationFixture.tearDown();
    }

    @Test
    public void plusButtonLeadsFromAPickedPhotoToThePreview() throws Exception {
        // Two photos, with b.jpg dated later than a.jpg. The pick below expects b.jpg at grid
        // position 0, so the later photo must be listed first.
        CreationFixture.photo("a.jpg", 1000L);
        CreationFixture.photo("b.jpg", 2000L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The picker then opens on the device's albums, where these two photos are listed.
        CreationFixture.lastPickedFromAlbums();
        // Answers the app-versions route with an empty versions list, so a request made on that
        // route while the main screen runs gets a reply.
        backend.on("GET /v2/devices/app-versions", TestBackend.ok("{\"versions\":[]}"));

        MainActivity main = CreationFixture.start(MainActivity.class, new MainActivity.Starter(app).intent);
        ShadowLooper.idleMainLooper();
        View plus = main.bottomBar.findViewById(R.id.bottombar_plus);
        assertTrue(plus.isEnabled());
        plus.performClick();
        ShadowLooper.idleMainLooper();
        // The plus button only asks for the picker. Robolectric records the intent instead of
        // opening the screen, so the test starts AddMomentsActivity itself with that intent.
        Intent addMomentsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMomentsActivity.class.getName(), addMomentsIntent.getComponent().getClassName());

        AddMomentsActivity addMoments = CreationFixture.start(AddMomentsActivity.class, addMomentsIntent);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = addMoments.findViewById(R.id.add_moments_moments_list);
        // A RecyclerView has no item views until it is laid out, so this must run before
        // findViewHolderForAdapterPosition below.
        Screens.layOut(grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        View nextButton = addMoments.findViewById(R.id.add_moments_next);
        // Nothing is picked yet, so Next starts out disabled.
        assertFalse(nextButton.isEnabled());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_moments_item_image).performClick();
        ShadowLooper.idleMainLooper();

        // Tapping the first image makes a draft whose only moment is that photo. The blocking
        // single() reads the drafts list once.
        List<CreationMelribex> drafts = CreationApi.getInstance().observeDrafts().toBlocking().single();
        assertEquals(1, drafts.size());
        assertEquals(1, drafts.get(0).getMoments().size());
        assertTrue(drafts.get(0).getMoments().get(0).getMediaItem().getSourceUri().getPath().endsWith("b.jpg"));
        assertTrue(nextButton.isEnabled());

        // With one moment picked, Next is enabled, and its tap is expected to ask for the preview
        // screen.
        nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PreviewActivity.class.getName(), shadowOf(addMoments).getNextStartedActivity().getComponent().getClassName());
    }

    /** A Facebook sign-in left from the picker comes back cancelled with no data: it is no clip. */
    @Test
    public void aSignInCancelledFromThePickerIsNotTakenForAClip() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CreationFixture.postWithAPhoto();
        AddMomentsActivity picker = CreationFixture.start(AddMomentsActivity.class, new Intent(app, AddMomentsActivity.class));
        // The picker must have loaded the current post before the result arrives, hence the wait
        // until currentMelribex is present.
        Screens.runUntil(() -> picker.currentMelribex.isPresent());

        // The request code is passed as it stands. A cancelled result with null data must leave
        // the picker without reading a clip from it.
        picker.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();

        // Any entry logged under this tag counts as the result having been handled as a clip.
        assertTrue("the cancelled sign-in was read as a clip", ShadowLog.getLogsForTag("FG/OnlyNextObserver").isEmpty());
    }

    /** J29: the edit screen's Text tool opens the text screen, whose fonts are the app's assets. */
    @Test
    public void aWordTypedWithTheTextToolIsOnThePostsMomentInTheDefaultFont() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CreationMelribex post = CreationFixture.postWithAPhoto();
        // The picker's Next fits the moments to the post's shape, as the edit screens show them.
        CreationApi.getInstance().saveAsCurrent(CreationFlipagrams.autoDetectDimension(post));
        Activity host = Screens.host();
        // This only asks the host to open the edit screen for moment 0. The recorded intent is
        // then started through CreationFixture so that tearDown closes it.
        EditMomentsActivity.start(host, 0);
        EditMomentsActivity edit = CreationFixture.start(EditMomentsActivity.class, Screens.startedIntent(host, EditMomentsActivity.class));
        Screens.settle();
        edit.findViewById(R.id.edit_moments_text_tool).performClick();
        ShadowLooper.idleMainLooper();
        TextActivity text = CreationFixture.start(TextActivity.class, Screens.startedIntent(edit, TextActivity.class));
        ShadowLooper.idleMainLooper();

        ((EditText) text.findViewById(R.id.user_text)).setText("Hello");
        // Finishing the text takes two taps: done on the typing step, then textDone. After both,
        // the text screen is finishing and the text is saved on moment 0.
        text.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        text.findViewById(R.id.textDone).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(text.isFinishing());
        // The post is reloaded from the store, so the check covers what was saved, not the
        // screen's own copy.
        List<TextInfo> texts = CreationApi.getInstance().loadMelribex(post.getId()).getMoment(0).getTexts();
        assertEquals(1, texts.size());
        assertEquals("Hello", texts.get(0).text);
        // No font was chosen, so the saved text carries the default font's name.
        assertEquals("DejaVu Sans Mono", texts.get(0).fontName);
    }

    /** A drag over the preview pauses it; when the screen takes the touch back (cancel), it plays again. */
    @Test
    public void thePreviewPlaysAgainAfterADragOverItIsCancelled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CreationFixture.postWithAPhoto();
        PreviewActivity preview = CreationFixture.openPreview();
        // Opening the preview through the picker's Next starts playback.
        assertTrue(preview.filterPlayer.isPlaying());

        long now = SystemClock.uptimeMillis();
        View surface = preview.previewSurfaceView;
        // Down at x 200, then a move to x 120, is an 80-pixel drag to the left, which must pause
        // playback.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200f, 100f, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120f, 100f, 0));
        assertFalse(preview.filterPlayer.isPlaying());
        // ACTION_CANCEL, as sent when a parent view takes over the gesture, must resume play even
        // though no ACTION_UP arrives.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 120f, 100f, 0));

        assertTrue("the preview stayed paused", preview.filterPlayer.isPlaying());
    }

    /** J31: a stroke drawn over the preview in draw mode gets the points the finger passed. */
    @Test
    public void aStrokeDrawnOverThePreviewInDrawModeGetsItsPoints() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CreationFixture.postWithAPhoto();
        PreviewActivity preview = CreationFixture.openPreview();
        // The draw tool shows the drawing surface. The clock is advanced one second so that timed
        // work started by the tap has run.
        preview.drawToolViewContainer.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View surface = preview.drawingSurfaceView;
        assertEquals(View.VISIBLE, surface.getVisibility());

        // Touches go to the surface's parent, so coordinates are in the parent's space. Adding
        // getLeft and getTop places the point at the surface's centre.
        View holder = (View) surface.getParent();
        float x = surface.getLeft() + surface.getWidth() / 2f;
        float y = surface.getTop() + surface.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 40f, y, 0));
        // Down and move are 40 pixels apart, and up repeats the move's position. One path holding
        // two points is expected.
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 40f, y, 0));

        assertEquals(1, preview.drawingController.drawPaths.size());
        assertEquals(2, preview.drawingController.drawPaths.get(0).points.size());
    }
}
