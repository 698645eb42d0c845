package com.dalviza.melribex.creation;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.Screens;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.api.creation.CreationMelribex;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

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
        CreationFixture.photo("a.jpg", 1000L);
        CreationFixture.photo("b.jpg", 2000L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CreationFixture.lastPickedFromAlbums();
        backend.on("GET /v2/devices/app-versions", TestBackend.ok("{\"versions\":[]}"));

        MainActivity main = CreationFixture.start(MainActivity.class, new MainActivity.Starter(app).intent);
        ShadowLooper.idleMainLooper();
        View plus = main.bottomBar.findViewById(R.id.bottombar_plus);
        assertTrue(plus.isEnabled());
        plus.performClick();
        ShadowLooper.idleMainLooper();
        Intent addMomentsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMomentsActivity.class.getName(), addMomentsIntent.getComponent().getClassName());

        AddMomentsActivity addMoments = CreationFixture.start(AddMomentsActivity.class, addMomentsIntent);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = addMoments.findViewById(R.id.add_moments_moments_list);
        Screens.layOut(grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        View nextButton = addMoments.findViewById(R.id.add_moments_next);
        assertFalse(nextButton.isEnabled());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_moments_item_image).performClick();
        ShadowLooper.idleMainLooper();

        List<CreationMelribex> drafts = CreationApi.getInstance().observeDrafts().toBlocking().single();
        assertEquals(1, drafts.size());
        assertEquals(1, drafts.get(0).getMoments().size());
        assertTrue(drafts.get(0).getMoments().get(0).getMediaItem().getSourceUri().getPath().endsWith("b.jpg"));
        assertTrue(nextButton.isEnabled());

        nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PreviewActivity.class.getName(), shadowOf(addMoments).getNextStartedActivity().getComponent().getClassName());
    }
}
