/*
 * Drives the creation flow's in-app camera on Robolectric: with permissions granted and a stored
 * post, the picker opens its camera, two taps on the capture control each add a photo, and Next
 * saves them as moments and starts the organizer. CreationFixture prepares and clears the creation
 * state around each test. The post is reloaded from storage to check what Next actually saved.
 */
package com.dalviza.melribex.creation;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.creation.CreationMelribex;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J30: the in-app camera, opened by the picker's camera button, up to the camera itself:
 * Robolectric's camera stands in for the device's (no preview frames, no recording; a picture is a
 * fixed JPEG); each tapped photo becomes a moment of the current post, and Next opens the organizer
 * with its first-run video.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CreationFixture.setUp();
        // Granting these on the application shadow lets permission checks pass without any request
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        CreationFixture.tearDown();
    }

    @Test
    public void twoPhotosTakenWithThePickersCameraAreAddedToThePostAndNextOpensTheOrganizer() {
        // The post created here is the current one the camera adds to; its id is used to reload it
        // afterwards.
        CreationMelribex post = CreationApi.getInstance().createMelribex();
        CreationFixture.lastPickedFromAlbums();
        AddMomentsActivity picker = CreationFixture.start(AddMomentsActivity.class, new Intent(app, AddMomentsActivity.class));
        ShadowLooper.idleMainLooper();

        picker.findViewById(R.id.camera_button).performClick();
        ShadowLooper.idleMainLooper();
        View capture = picker.findViewById(R.id.camera_capture);
        for (int shot = 0; shot < 2; shot++) {
            long now = SystemClock.uptimeMillis();
            // The capture control gets a raw down then an up 50 ms later on the uptime clock, a
            // short tap, rather than performClick.
            capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            capture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
            // Idling after each tap lets that shot's posted work finish before the next tap.
            ShadowLooper.idleMainLooper();
        }

        RecyclerView strip = picker.findViewById(R.id.camera_image_holder);
        // One thumbnail per shot: two taps give two items.
        assertEquals(2, strip.getAdapter().getItemCount());
        picker.findViewById(R.id.camera_next).performClick();
        ShadowLooper.idleMainLooper();

        // Loading again from storage shows what Next persisted rather than the in-memory post.
        CreationMelribex stored = CreationApi.getInstance().loadMelribex(post.getId());
        assertEquals(2, stored.getMoments().size());
        // Index 1 is the second shot, so photos stay in tap order.
        assertTrue(stored.getMoments().get(1).getMediaItem().isPhoto());
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(OrganizeMomentsActivity.class.getName(), next.getComponent().getClassName());
        OrganizeMomentsActivity organizer = CreationFixture.start(OrganizeMomentsActivity.class, next);
        ShadowLooper.idleMainLooper();
        // The organizer's first-run video is shown in this tagged dialog fragment.
        assertNotNull(organizer.getSupportFragmentManager().findFragmentByTag("ReorderEditDialogFragment"));
    }
}
