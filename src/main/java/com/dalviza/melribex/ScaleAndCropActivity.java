/*
 * Lets the user pan and zoom a frame's working image inside a square viewport and saves the
 * visible area as the frame's crop. The frame is read through MelribexDao from the intent data
 * URI, or from saved state after recreation. After layout the view is made square, and setImage
 * loads the image into a PhotoViewAttacher and records its pixel size. Done converts the display
 * rectangle into image pixels, saves the crop, starts processing and returns the frame URI.
 */
package com.dalviza.melribex;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalviza.melribex.concurrent.ImageManipulationManager;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.model.PhotoData;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.IO;

import java.io.IOException;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;
import uk.co.senab.bitmapcache.CacheableImageView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ScaleAndCropActivity extends BaseActivity {
    /** Saved-state key for the URI of the frame being cropped. */
    public static final String STATE_FRAME_URI = "frameUri";

    /**
     * Pixel bounds of the loaded image, set by setImage; the crop is expressed in these units.
     */
    private Rect size = null;
    private CacheableImageView photoView;
    private PhotoViewAttacher attacher;
    private MelribexDao melribexDao;
    private PhotoData frame;
    private Uri frameDataUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scale_and_crop);
        setupActionBar(true);

        photoView = (CacheableImageView) findViewById(R.id.photoView);
        size = new Rect();
        melribexDao = new MelribexDao(this);

        if (savedInstanceState == null) {
            frameDataUri = getIntent().getData();
        } else {
            frameDataUri = savedInstanceState.getParcelable(STATE_FRAME_URI);
        }

        frame = melribexDao.readMelribexFrame(frameDataUri);

        // Posted so it runs after layout, when getWidth() holds the real width; the height is set
        // to that width to make the viewport square.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoView.getWidth(),
                        photoView.getWidth());

                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                photoView.setLayoutParams(params);
                setImage();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_FRAME_URI, frameDataUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem doneItem = menu.findItem(R.id.menu_item_done);
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        doneItem.setVisible(true);

        return true;
    }

    @Override
    protected boolean onNavigateUp(MenuItem item) {
        setResult(RESULT_CANCELED);
        finish();

        return true;
    }

    @Override
    protected boolean onActionBarMenuDone(MenuItem item) {
        boolean result;

        if (size == null) {
            result = false;
        } else {
            RectF rect = attacher.getDisplayRect();
            float viewScale = attacher.getScale();
            float imageRatio = (float) size.width() / size.height();
            float viewRatio = (float) photoView.getWidth() / photoView.getHeight();
            float scale;

            // scale is screen pixels per image pixel: the FIT_CENTER fit on the limiting side,
            // times the zoom. For example, a 2000x1000 image in a 1000x1000 view at zoom 2 gives
            // 1000*2/2000 = 1.
            if (imageRatio > viewRatio) {
                scale = 1 / ((float) size.width() / photoView.getWidth() / viewScale);
            } else {
                scale = 1 / ((float) size.height() / photoView.getHeight() / viewScale);
            }

            // The negated display offset divided by scale is the first visible image pixel. Right
            // and bottom must come after, from the new left and top; in the example, display left
            // -500 gives a crop from 500 to 1500.
            rect.left = -rect.left / scale;
            rect.top = -rect.top / scale;
            rect.right = rect.left + photoView.getWidth() / scale;
            rect.bottom = rect.top + photoView.getHeight() / scale;

            // the wrapped image is smaller than viewport
            if (rect.top < 0) {
                // Shifting a negative start to 0 shortens the far edge equally: for example, top
                // -250 with bottom 750 becomes 0 to 500.
                rect.bottom -= Math.abs(rect.top);
                rect.top = 0;
            }

            if (rect.left < 0) {
                rect.right -= Math.abs(rect.left);
                rect.left = 0;
            }

            // Edges are floored to whole pixels before the frame is saved and its file is
            // processed with that crop.
            frame.setCrop(Math.floor(rect.left), Math.floor(rect.top), Math.floor(rect.right),
                    Math.floor(rect.bottom));
            melribexDao.updateMelribexFrame(frame);
            ImageManipulationManager.processFile(this, frame.uri, frame.crop);

            setResult(RESULT_OK, new Intent().setData(frameDataUri));
            finish();
            result = true;
        }

        return result;
    }

    private void setImage() {
        CacheableBitmapDrawable d;

        try {
            d = Graphics.read(this,
                    Uri.fromFile(IO.getFrameWorkFile(this, frame.uri)));
        } catch (IOException ioe) {
            alert(ioe);
            setResult(RESULT_CANCELED);
            finish();

            return;
        }

        attacher = new PhotoViewAttacher(photoView);

        attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        attacher.setMaximumScale(10.f);
        attacher.setMediumScale(5.f);
        attacher.setMinimumScale(1.f);
        // Starts unzoomed about the image centre; size comes from the same drawable, so the Done
        // math uses its intrinsic dimensions.
        attacher.setScale(1.f, d.getIntrinsicWidth() / 2f, d.getIntrinsicHeight() / 2f, false);
        attacher.update();
        size = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        
        photoView.setImageDrawable(d);
    }
}
