/*
 * Lets the user pan and zoom one moment's image under the crop overlay, then stores the resulting
 * crop back on that moment. Two subjects meet in combineLatest: imageSubject fires when Glide has
 * loaded the rotated image into the view, and cropRectSubject fires once the overlay is laid out
 * and has the melribex's aspect ratio. The pan/zoom adapter is built only after both have fired,
 * so onComplete can report RESULT_OK only after that. onComplete copies the adapter's drag state
 * into its crop calculator, writes the computed rect to the moment, saves the melribex as current
 * and returns the index.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.creation.view.CropOverlayView;
import com.dalviza.melribex.creation.view.editmoment.ImageViewPanZoomAdapter;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.RotateTransformation;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Graphics;
import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;
import rx.internal.operators.OperatorAsObservable;
import rx.subjects.PublishSubject;

/**
 * Screen for adjusting the crop of one moment of the current melribex. The moment index comes in
 * through positionExtra and goes back out in the result intent.
 */
public class CropActivity extends RxBaseActivity
{
    public static final String positionExtra = ActivityConstants.extraName("POSITION");

    @Bind(R.id.fg_tool_bar) Toolbar        toolbar;
    @Bind(R.id.image)       ImageView      image;
    @Bind(R.id.grid_lines)  CropOverlayView gridLines;
            /**
             * Set by the relay subscription in onCreate and read right after it in the same
             * method, so a value must already be present once subscribe returns.
             */
            CreationMelribex    melribex;
             ImageViewPanZoomAdapter panZoomAdapter;

    private       CreationApi       creationApi  = CreationApi.getInstance();
    /**
     * Emits the image view once Glide has set a drawable on it.
     */
    private final PublishSubject<ImageView> imageSubject   = PublishSubject.create();
    /**
     * Emits a copy of the overlay's crop window once the overlay has a size.
     */
    private final PublishSubject<RectF>     cropRectSubject = PublishSubject.create();
    int momentIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_crop);
        ButterKnife.bind(this);
        // keep the current melribex of the creation API
        creationApi.currentMelribexRelay.lift(OperatorAsObservable.instance()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(o -> Lambdas.isNotNull(o))
                .subscribe(o -> melribex = o);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        Graphics.tintDrawable(toolbar.getNavigationIcon(), getResources().getColor(android.R.color.white));

        momentIndex = getIntent().getIntExtra(positionExtra, -1);
        // The image loads only when the index is below the moment count. With 3 moments, indices 0
        // to 2 load and 3 does not, which leaves imageSubject silent so the adapter is never
        // built.
        if (melribex.getMomentCount() > momentIndex) {
            final CreationMoment moment = melribex.getMoment(momentIndex);
            // The moment's stored user rotation is applied as a Glide transformation, so the view
            // shows the image already rotated.
            GlideApp.with(this).load(moment.getMediaItem().getSourceUri())
                    .withTransformation(new RotateTransformation(moment.getUserRotation()))
                    .into((new DrawableImageViewTarget(image) {
                @Override
                public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition)
                {
                    Drawable drawable = resource;
                    image.setImageDrawable(drawable.getCurrent());
                    if (drawable != null) {
                        // Publishing the view lets combineLatest pair it with the crop window.
                        imageSubject.onNext(image);
                    }
                }
            }));
        }
        // Pre-draw runs before each frame. The overlay has no size until layout, so the listener
        // keeps checking until width and height are both positive.
        gridLines.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean removeListener = false;
                if (gridLines.getHeight() > 0 && gridLines.getWidth() > 0) {
                    // The melribex's dimension is applied to the overlay before cropWindowRect is
                    // copied, so the published rect is read after that call.
                    gridLines.setAspectRatio(melribex.getDimension());

                    // A new RectF copy is published, so later changes to the overlay's rect do not
                    // reach subscribers.
                    RectF cropRect = new RectF(gridLines.cropRect);
                    cropRectSubject.onNext(cropRect);
                    removeListener = true;
                    gridLines.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false while the overlay is still unsized cancels that draw pass. True
                // lets the first sized frame draw.
                return removeListener;
            }
        });
        // Set up the pan/zoom adapter once both the loaded image and the crop rect are available.
        Observable.combineLatest(
                imageSubject.lift(OperatorAsObservable.instance()).filter(image -> image.getDrawable() != null),
                cropRectSubject.lift(OperatorAsObservable.instance()), (image, rect) -> {
                    // Nothing passes until each subject has emitted at least once, in either
                    // order. Any later emission from either one runs the subscriber again and
                    // builds a new adapter.
                    return Pair.create(image, rect);
                }
        ).subscribe(pair -> {
                    // pair.first is the loaded image view and pair.second is the overlay's crop
                    // window. The moment's stored crop rect is set only after the matrix is
                    // applied.
                    panZoomAdapter = new ImageViewPanZoomAdapter(pair.first);
                    panZoomAdapter.dragCalculator.cropRect.set(pair.second);
                    panZoomAdapter.applyMatrix();
                    panZoomAdapter.setCropRect(melribex.getMoment(momentIndex).getCropRect());
                    panZoomAdapter.userTouchListener = (newImageView, event) -> {
                        boolean consumed = false;
                        // Masking strips the pointer index bits, so only down and up are consumed.
                        // Moves and all other actions return false.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                consumed = true;
                                break;
                        }
                        return consumed;
                    };
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null until both inputs have arrived. After that, any fling still running
        // is cancelled on pause.
        if (panZoomAdapter != null) {
            if (panZoomAdapter.fling != null) {
                panZoomAdapter.fling.cancel();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean shown = super.onPrepareOptionsMenu(menu);
        // The navigation icon is tinted white again each time the menu is prepared.
        setNavigationIconColor(Color.WHITE);
        return shown;
    }

    @Override
    public void finish()
    {
        super.finish();
        // No enter animation is used for the screen underneath, and this one slides out to the
        // bottom, matching the slide-in used by start.
        overridePendingTransition(0, R.anim.fg_slide_out_to_bottom);
    }

    @OnClick(R.id.done)
    protected void onComplete()
    {
        final Intent intent = new Intent();
        // The index goes back even on cancel, so the caller knows which moment was targeted.
        intent.putExtra(positionExtra, momentIndex);

        // Stays RESULT_CANCELED while the adapter has not been built.
        int result = RESULT_CANCELED;
        if (panZoomAdapter != null) {
            ImageViewPanZoomAdapter adapter = panZoomAdapter;
            // The crop is computed on cropCalculator, so the current crop window, rotation, image
            // matrix and drawable size are copied into it first.
            adapter.cropCalculator.cropRect.set(adapter.dragCalculator.cropRect);
            adapter.cropCalculator.rotation = adapter.dragCalculator.rotation;
            adapter.cropCalculator.baseMatrix.set(adapter.imageView.getImageMatrix());
            // The drawable's intrinsic size is read here. The adapter was built only from an image
            // view that passed the non-null drawable filter.
            adapter.cropCalculator.imageSize.set(adapter.imageView.getDrawable().getIntrinsicWidth(),
                    adapter.imageView.getDrawable().getIntrinsicHeight());
            RectF cropRect = adapter.cropCalculator.reset().calculateCropRect();
            // The moment gets its own RectF, separate from the one the calculator returned.
            RectF croppedRect = new RectF();
            croppedRect.set(cropRect);
            croppedRect.toShortString();
            CreationMoment moment = melribex.getMoment(momentIndex);
            moment.setCropRect(croppedRect);

            // The edited melribex is saved as the current one before RESULT_OK is reported.
            creationApi.saveAsCurrent(melribex);
            result = RESULT_OK;
        }
        setResult(result, intent);
        finish();
    }

    public static void start(Activity parent, int momentIndex)
    {
        Intent intent = new Intent(parent, CropActivity.class);
        intent.putExtra(CropActivity.positionExtra, momentIndex);
        // Uses request code 1 and slides the screen in from the bottom.
        Activities.startActivityForResultWithTransition(parent, intent, 1, R.anim.fg_slide_in_from_bottom);
    }

}
