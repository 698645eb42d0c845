/*
 * Hosts a ViewPager of the current melribex's moments and wires each on-screen control as an
 * RxView click stream that lives until the activity's DESTROY event. Arrow, tool and done clicks
 * turn into the pager's current index. They then either edit the melribex and persist it with
 * creationApi.saveAsCurrent, or launch TextActivity and CropActivity, whose results come back
 * through onActivityResult. Page changes and adapter data changes drive the toolbar title and the
 * first page selection. selectMoment and the delete handler only act on currentMelribex, and
 * deleting the last moment hands the user off to AddMomentsActivity.
 */
package com.dalviza.melribex.creation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.Clip;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.creation.adapters.EditMomentsPagerAdapter;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.EditAppliedEvent;
import com.dalviza.melribex.rx.RxPagerAdapters;
import com.dalviza.melribex.rx.RxViewPagers;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Toasts;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Lets the user page through the moments of the current melribex and apply text, crop, rotate,
 * duplicate and delete edits. Every change is written back through creationApi.updateMelribex.
 */
public class EditMomentsActivity extends AbstractCreationActivity implements EditMomentFragment.OnDeleteMomentClicked {

    /**
     * Key for the starting moment index. start sets it as an intent extra, and onSaveInstanceState
     * writes it as a saved-state key.
     */
    public static final String extraMomentToEdit = ActivityConstants.extraName("EXTRA_MOMENT_TO_EDIT");

    @Bind(R.id.edit_moments_done)
    View done;

    @Bind(R.id.edit_moments_left_arrow)
    View leftArrow;

    @Bind(R.id.edit_moments_right_arrow)
    View rightArrow;

    @Bind(R.id.edit_moments_moments)
    ViewPager moments;

    @Bind(R.id.edit_moments_rotate_tool)
    View rotateTool;

    @Bind(R.id.edit_moments_duplicate_tool)
    View duplicateTool;

    /**
     * The caller picks which moment the pager opens on; onCreate applies it once the adapter first
     * has pages.
     */
    public static void start(final Activity from, final Integer momentNumber) {
        final Intent intent = new Intent(from, EditMomentsActivity.class);
        intent.putExtra(extraMomentToEdit, momentNumber);
        from.startActivity(intent);
    }

    /**
     * Created in onCreate before any stream subscribes. It receives the melribex from
     * onMelribexLoaded and again from each selectMoment call.
     */
    EditMomentsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Queues the storage read permission on the shared permission helper before the layout is
        // set.
        this.permissionHelper.addPendingPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        setContentView(R.layout.activity_creation_edit_moments);
        ButterKnife.bind(this);

        this.configureActionBar(false, true);

        this.getToolbar().setTitleTextColor(Color.BLACK);

        pagerAdapter = new EditMomentsPagerAdapter(getSupportFragmentManager());
        moments.setAdapter(pagerAdapter);
        // Keeps three pages on each side of the current one alive, so nearby moments don't rebuild
        // their fragments when swiped to.
        moments.setOffscreenPageLimit(3);

        // Controls on the screen
        RxView.clicks(leftArrow)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .map(x -> moments.getCurrentItem() - 1)
              .compose(this::requireWithinBounds)
              .subscribe((Integer targetIndex) -> {
                  // Only indices passed by requireWithinBounds reach this point; on page 0 the
                  // left arrow first computes -1.
                  EditAppliedEvent.getInstance().incrementPrevNext();
                  // Arrow moves scroll smoothly, unlike the jumps made after an activity result or
                  // at startup.
                  selectMoment(targetIndex, true);
              });

        RxView.clicks(rightArrow)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .map(x -> moments.getCurrentItem() + 1)
              .compose(this::requireWithinBounds)
              .subscribe((Integer targetIndex) -> {
                  // Same path as the left arrow but with the current index plus one, e.g. 4 when
                  // on page 3.
                  EditAppliedEvent.getInstance().incrementPrevNext();
                  selectMoment(targetIndex, true);
              });

        // Done sends the collected edit metrics, saves the melribex that toCurrentMelribex yields,
        // then closes with the slide-out animation set in finish.
        RxView.clicks(done)
              .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .compose(this::toCurrentMelribex)
              .subscribe((CreationMelribex melribex) -> {
                  EditAppliedEvent.getInstance().send();
                  creationApi.saveAsCurrent(melribex);
                  EditMomentsActivity.this.finish();
              });

        // throttleFirst lets only the first click in each 250 ms window through, so a quick double
        // tap opens one TextActivity, not two.
        RxView.clicks(findViewById(R.id.edit_moments_text_tool))
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .map(x -> moments.getCurrentItem())
              .compose(this::requireWithinBounds)
              .subscribe((Integer momentNo) -> {
                  EditAppliedEvent.getInstance().text++;
                  TextActivity.start(this, momentNo);
              });
        // Crop follows the same throttled path as text and launches CropActivity for the current
        // index.
        RxView.clicks(findViewById(R.id.edit_moments_crop_tool))
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .map(x -> moments.getCurrentItem())
              .compose(this::requireWithinBounds)
              .subscribe((Integer momentNo) -> {
                  EditAppliedEvent.getInstance().crop++;
                  CropActivity.start(this, momentNo);
              });
        // Rotate resolves the index with toMoment rather than requireWithinBounds, then pairs the
        // moment with the melribex needed for its dimension and for saving.
        RxView.clicks(rotateTool)
              .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .map(x -> moments.getCurrentItem())
              .compose(this::toMoment)
              .compose(this::pairWithMelribex)
              .subscribe((Pair<CreationMoment, CreationMelribex> p) -> {
                  EditAppliedEvent.getInstance().rotate++;
                  CreationMoment moment = p.first;
                  CreationMelribex melribex = p.second;
                  // The crop is refitted to the melribex's dimension after each rotation, so the
                  // rotated moment still matches the output frame.
                  CreationMoments.rotateUserRotation(moment);
                  CreationMoments.cropToDimension(moment, melribex.getDimension());
                  this.creationApi.saveAsCurrent(melribex);
              });

        RxView.clicks(duplicateTool)
              .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .map(x -> moments.getCurrentItem())
              .compose(this::requireWithinBounds)
              .compose(this::pairWithMelribex)
              .subscribe((Pair<Integer, CreationMelribex> p) -> {
                  EditAppliedEvent.getInstance().duplicate++;
                  int index = p.first;
                  CreationMelribex melribex = p.second;
                  // Afterwards the pager moves to the page after the duplicated one: duplicating
                  // at index 2 selects index 3.
                  melribex.duplicateMoment(index);
                  this.creationApi.saveAsCurrent(melribex);
                  selectMoment(index + 1, true);
              });

        // Listen to changes on the underlying data

        Observable<Pair<Integer, Integer>> actionNumbers = Observable.merge(
            RxViewPagers.pageChangeEvents(moments),
            RxPagerAdapters.dataChanges(pagerAdapter)
        ).compose(bindUntilEvent(ActivityEvent.DESTROY))
         .observeOn(AndroidSchedulers.mainThread())
         .filter(x -> pagerAdapter.getCount() > 0)
         .filter(x -> moments.getCurrentItem() < pagerAdapter.getCount())
         .map(x -> Pair.create(
             pagerAdapter.getCount(),
             moments.getCurrentItem()
         ));

        // actionNumbers merges page changes and adapter data changes. It drops events while the
        // adapter is empty or the current index is past its end, and emits (count, index). The
        // title is one-based: index 0 of 5 pages passes 1 and 5 to the string.
        actionNumbers.subscribe((Pair<Integer, Integer> p) -> {
            int count = p.first;
            int index = p.second;
            getToolbar().setTitle(getString(R.string.fg_string_nofm, index + 1, count));
        });

        actionNumbers.subscribe((Pair<Integer, Integer> p) -> {
            int count = p.first;
            int index = p.second;
        });

        // Only the first emission places the pager. Because of the filters it can't arrive before
        // the adapter has pages, so the starting index is applied after data exists.
        actionNumbers.first()
                     .subscribe((Pair<Integer, Integer> p) -> {
                         // Reads the starting index, default 0, from the bundle returned for this
                         // activity and its saved state; onSaveInstanceState writes the current
                         // page under this same key.
                         int index = Bundles.getInt(Bundles.getActivityExtras(this, savedInstanceState), extraMomentToEdit, 0);
                         // Math.max turns a negative index into 0, e.g. -1 becomes 0, and this
                         // first jump is not animated.
                         selectMoment(Math.max(0, index), false);
                     });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sending after super means the edit metrics go out on back navigation as well as on done.
        EditAppliedEvent.getInstance().send();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // moments stays null until ButterKnife binds it in onCreate, and then there is no page to
        // store.
        if (moments != null) {
            outState.putInt(extraMomentToEdit, moments.getCurrentItem());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 crop, 2 text, 3 video clips
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // After crop or text, the pager jumps to the position the child activity
                    // reports, or to -1 if that extra is missing.
                    selectMoment(data.getIntExtra(CropActivity.positionExtra, -1), false);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    selectMoment(data.getIntExtra(TextActivity.positionExtra, -1), false);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // Applies the picked clips to the current moment. Nothing happens while no
                    // melribex is loaded.
                    this.currentMelribex.ifPresent(melribex -> {
                        // Clips, audio mixing and speed come from the picker's result. When their
                        // extras are absent, mixing stays on and speed is 1.
                        ArrayList<Clip> clips = Bundles.getParcelableList(data.getExtras(), Clip.class, ClipPickerActivity.EXTRA_VIDEO_CLIPS);
                        boolean mixAudio = data.getBooleanExtra(ClipPickerActivity.EXTRA_MIX_AUDIO, true);
                        float speedRate = data.getFloatExtra(ClipPickerActivity.EXTRA_SPEED_RATE, 1f);
                        Uri uri = data.getData();
                        // The retriever reads the duration from the returned URI's path. release
                        // runs in finally so the retriever is freed even when setDataSource
                        // throws, and any IOException from release is ignored.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        String duration;
                        try {
                            retriever.setDataSource(uri.getPath());
                            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } finally {
                            try {
                                retriever.release();
                            } catch (IOException ignored) {
                            }
                        }
                        // The clips go to whichever moment the pager shows when the result
                        // arrives.
                        CreationMoment moment = melribex.getMoment(moments.getCurrentItem());

                        moment.getMediaItem().setClips(clips);
                        // The duration metadata is a millisecond count held as text, so it is
                        // parsed to a long.
                        moment.getMediaItem().setDurationMillis(Long.parseLong(duration));
                        moment.setMixAudio(mixAudio);
                        moment.setSpeedRate(speedRate);
                        moment.setWorkingUri(data.getData());
                        try {
                            // A metadata load failure is only logged to Crashlytics, so the moment
                            // is still saved with the fields set above.
                            CreationMoments.loadMediaMetadata(moment);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        this.creationApi.saveAsCurrent(melribex);
                    });
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so closing through finish slides this screen out to the bottom
        // with no animation for the screen underneath.
        overridePendingTransition(0, R.anim.fg_slide_out_to_bottom);
    }

    @Override
    public final void onMelribexLoaded(@NonNull final CreationMelribex melribex) {
        // The adapter gets the loaded melribex here and again on every selectMoment.
        pagerAdapter.setMelribex(melribex);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.setNavigationIconColor(Color.BLACK);
        // Returning true keeps the menu shown. The navigation icon is tinted black to match the
        // black title set in onCreate.
        return true;
    }

    /**
     * Select a new moment index.  Also hands the current melribex to the pager adapter.
     */
    private void selectMoment(final int newIndex, final boolean smoothScroll) {
        // If no melribex is loaded, the page does not change either.
        currentMelribex.ifPresent(melribex -> {
            pagerAdapter.setMelribex(melribex);
            moments.setCurrentItem(newIndex, smoothScroll);
        });
    }

    /**
     * Handler for when deleteMoment is clicked.
     * <p>
     * Pops up a dialog to get user confirmation before deleting.
     */
    @Override
    public final void onMomentDeleted(final Pair<Integer, CreationMelribex> p) {
        // Wraps the dialog setup in fromCallable subscribed on the main thread, so the dialog is
        // built on the UI thread. The callable returns null because only its side effect matters.
        Observable.fromCallable(() -> {
            final int momentNo   = p.first;
            final CreationMelribex melribex = p.second;
            final CreationMoment moment       = melribex.getMoment(momentNo);

            // The prompt names a video or a photo according to the moment's media type, e.g. a
            // video moment gets fg_string_delete_video.
            Dialogs.createConfirmDialog(
                this,
                moment.getMediaItem().isVideo()
                    ? R.string.fg_string_delete_video
                    : R.string.fg_string_delete_photo,
                R.string.fg_string_delete,
                R.string.fg_string_cancel,
                (dialogInterface, i) -> {
                    // User confirmed intent to delete.  Proceed to deletion.
                    EditAppliedEvent.getInstance().delete++;

                    // When the user confirms, the moment is looked up again by index in the
                    // melribex taken from the pair.
                    CreationMoment delMoment = melribex.getMoment(momentNo);
                    File         delFile = new File(delMoment.getMediaItem().getSourceUri().getPath());
                    // Delete originals, if taken with camera.
                    if (delFile.exists() && "CAMERA".equals(delMoment.getMediaItem().getProviderSourceName())) {
                        delFile.delete();
                    }

                    // Order matters: remove the moment, persist the melribex, then refresh the
                    // pager so it renders the shorter list.
                    melribex.removeMoment(momentNo);
                    creationApi.saveAsCurrent(melribex);
                    pagerAdapter.notifyDataSetChanged();

                    // Trigger a finish if all the moments are deleted
                    if (melribex.getMomentCount() <= 0) {
                        // With no moments left there is nothing to page through. The user is told,
                        // this screen closes, and AddMomentsActivity opens with CLEAR_TOP, which
                        // finishes any activities above an existing instance in the back stack.
                        Toasts.forResource(R.string.fg_string_no_more_moments_to_edit).show();
                        this.finish();
                        Activities.startActivityWithTransition((Context) this,
                            new Intent(getApplicationContext(), AddMomentsActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            R.anim.fg_slide_in_from_bottom, 0);
                    }
                },
                (dialogInterface, i) -> {
                    // Cancel only dismisses the dialog; the melribex and its files are untouched.
                    dialogInterface.cancel();
                });
            return null;
        }).subscribeOn(AndroidSchedulers.mainThread())
          .subscribe();
    }

}
