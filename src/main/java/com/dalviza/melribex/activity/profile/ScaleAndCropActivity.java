/*
 * Lets the user zoom and pan an image file on a grid, then overwrites that file with the cropped
 * result. onCreate loads the file into the touch view with Glide and sets zoom limits from its
 * aspect ratio. handleAccept runs on the app's executor. It turns the view's display rect into
 * fractions of the drawable size, loads a 400×400 bitmap through CropTransformation, writes it as
 * JPEG over the original file, and returns its URI with RESULT_OK.
 */
package com.dalviza.melribex.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.glide.CropTransformation;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.GlideRequest;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.view.GridTouchImageView;
import com.dalviza.melribex.view.Menus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutionException;

public class ScaleAndCropActivity extends BaseActivity {
    /**
     * Key used both for the incoming extra and for the saved instance state.
     */
    public static final String EXTRA_FILE = ActivityConstants.extraName("FILE");

    /**
     * The accepted crop is written over this same file, so the caller's file changes in place.
     */
    File file = null;
    GridTouchImageView photoView;

    public static void start(Activity from, File file) {
        // The caller matches this activity's result by request code 4.
        Activities.startActivityForResult(from, new Intent(from, ScaleAndCropActivity.class)
                .putExtra(EXTRA_FILE, file), 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scale_and_crop);
        configureActionBar(false, true);

        // After recreation the file is read back from the key saved in onSaveInstanceState.
        file = (File) Bundles.getActivityExtras(this, savedInstanceState).getSerializable(EXTRA_FILE);
        photoView = (GridTouchImageView) findViewById(R.id.photoView);

        GlideApp.with(this)
            .load(file)
            .listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object loaded, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    Drawable resource = (Drawable) loaded;
                    // The larger of width/height and height/width, so always at least 1. An
                    // 800×400 image gives 2, which becomes both the starting and the minimum zoom.
                    final float aspectRatio = Math.max((float) resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight(),
                            (float) resource.getIntrinsicHeight() / (float) resource.getIntrinsicWidth());
                    photoView.setMinZoom(aspectRatio);
                    photoView.setZoom(aspectRatio);
                    photoView.setMaxZoom(10);
                    // Returning false lets Glide still place the drawable into photoView.
                    return false;
                }
            })
            .into(photoView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_FILE, file);
    }

    // Display rect scaled to the drawable's size, or null when there is no drawable to measure
    private RectF getDisplayRectNormalized(GridTouchImageView photoView) {
        final Drawable drawable = photoView.getDrawable();

        // A missing drawable, or one with zero width or height, yields null, which avoids dividing
        // by zero below.
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return null;
        }

        RectF displayRect = photoView.getDisplayRect();

        // Each edge is divided by the drawable's intrinsic size. For example, a left edge of 100
        // on a 400-pixel-wide drawable becomes 0.25.
        displayRect.left = displayRect.left / photoView.getDrawable().getIntrinsicWidth();
        displayRect.right = displayRect.right / photoView.getDrawable().getIntrinsicWidth();

        displayRect.top = displayRect.top / photoView.getDrawable().getIntrinsicHeight();
        displayRect.bottom = displayRect.bottom / photoView.getDrawable().getIntrinsicHeight();

        return displayRect;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The accept item is always shown. Pressing it reaches handleAccept.
        Menus.setItemVisible(menu, R.id.menu_item_accept, true);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, so the file stays unchanged.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final boolean handleAccept() {
        // The work runs on the executor because waiting on the Glide future blocks its thread.
        MelribexApplication.getInstance().getExecutorService().execute(() -> {
            try {
                GlideRequest<Bitmap> request = GlideApp.with(this)
                        .asBitmap()
                        .load(file);

                // The rect is read from the view at accept time. It may be null if the view has no
                // measurable drawable.
                RectF rectF = getDisplayRectNormalized(photoView);

                Bitmap bitmap = request
                        .withTransformation(new CropTransformation(rectF))
                        .submit(400, 400)
                        .get();

                // Overwrites the original file with a JPEG at quality 100.
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                IO.closeQuietly(out);
                // Makes the file readable by everyone, not only its owner.
                file.setReadable(true, false);
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                finish();
            } catch (InterruptedException|ExecutionException|FileNotFoundException e) {
                e.printStackTrace();
                runOnUiThread(() -> Dialogs.createMessageDialog(ScaleAndCropActivity.this, e.getMessage()));
            }
        });

        // Returns true at once, before the crop finishes in the background.
        return true;
    }
}
