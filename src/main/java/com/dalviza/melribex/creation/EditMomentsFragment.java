/*
 * Shows the moments of the activity's melribex one per page in a ViewPager, with arrows to step
 * between pages, a page counter and tools to rotate, duplicate or delete the current moment.
 * onCreateView binds the views, installs the pager adapter and wires each click into a pipeline
 * tied to the fragment's DESTROY event through bindUntilEvent. The tools change the melribex and
 * report it through melribexChangeListener, and duplicate and delete also set RESULT_OK on the
 * activity. pageChanges is built from the pager's page changes and the adapter's data-set changes
 * and drives the counter and arrow visibility. showMoment moves the pager at once when the
 * fragment has an activity, otherwise it stores the move in pendingAction for onViewCreated.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.creation.adapters.EditMomentsPagerAdapter;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.rx.RxPagerAdapters;
import com.dalviza.melribex.rx.RxViewPagers;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class EditMomentsFragment extends AbstractCreationFragment {

    private static final String ARG_PAGE = "ARG_PAGE";

    @Bind(R.id.leftArrow)
    View leftArrow;
    @Bind(R.id.rightArrow)
    View rightArrow;
    @Bind(R.id.moments)
    ViewPager moments;
    @Bind(R.id.moment_number)
    TextView momentNumber;
    @Bind(R.id.rotateTool)
    View rotateTool;
    @Bind(R.id.duplicateTool)
    View duplicateTool;
    @Bind(R.id.deleteTool)
    View deleteTool;


    /**
     * Created in onCreateView; it is given the melribex in onMelribexLoaded and again each time a
     * showMoment step runs.
     */
    EditMomentsPagerAdapter pagerAdapter;

    /**
     * Read from the arguments in onCreateView; the initial showMoment clamps it with Math.max, so
     * a negative value shows page 0.
     */
    int initialPage;
    /**
     * Holds at most one showMoment step queued while the fragment had no activity; onViewCreated
     * runs it and clears it.
     */
    Optional<Action0> pendingAction = Optional.empty();

    /**
     * The page goes into the arguments bundle rather than a field, so it is still there when the
     * fragment is re-created and getPageArgument can read it back.
     */
    public static EditMomentsFragment newInstance(int initialPage) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, initialPage);
        EditMomentsFragment fragment = new EditMomentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int getPageArgument() {
        final Bundle args = getArguments();
        // Falls back to page 0 when no arguments were set, for example when the fragment was built
        // without newInstance.
        return args != null ? args.getInt(ARG_PAGE, 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_creation_edit_moments, container, false);

        // Must run before moments and the tool views are used below; until then those fields are
        // null.
        ButterKnife.bind(this, root);

        initialPage = getPageArgument();

        // Set before the click pipelines and pageChanges, which all read pagerAdapter and the
        // pager's current item.
        pagerAdapter = new EditMomentsPagerAdapter(getChildFragmentManager());
        moments.setAdapter(pagerAdapter);

        // Keeps up to three pages on each side of the current one alive, so nearby moments are not
        // rebuilt as the user steps with the arrows.
        moments.setOffscreenPageLimit(3);

        // Each left-arrow click becomes the index one below the current page, e.g. page 2 gives 1;
        // the value is passed through validPositions() before showMoment animates to it.
        RxView.a(leftArrow)
            .a(bindUntilEvent(FragmentEvent.DESTROY))
            .a(AndroidSchedulers.mainThread())
            .e((v) -> moments.getCurrentItem() - 1)
            .a(getCreationActivity().validPositions())
            .c(i -> {
                showMoment(i, true);
            });

        // Same as the left arrow but one above the current page, e.g. page 2 gives 3.
        RxView.a(rightArrow)
            .a(bindUntilEvent(FragmentEvent.DESTROY))
            .a(AndroidSchedulers.mainThread())
            .e((v) -> moments.getCurrentItem() + 1)
            .a(getCreationActivity().validPositions())
            .c(i -> {
                showMoment(i, true);
            });

        // Rotate acts on the current page: the position is passed through toMoments() and
        // withMelribex(), and the lambda below receives the moment and the melribex as a pair.
        RxView.a(rotateTool)
            .a(bindUntilEvent(FragmentEvent.DESTROY))
            .a(AndroidSchedulers.mainThread())
            .e((v) -> moments.getCurrentItem())
            .a(getCreationActivity().toMoments())
            .a(getCreationActivity().withMelribex())
            .c(i -> {
                final CreationMoment moment = i.first;
                final CreationMelribex melribex = i.second;
                CreationMoments.rotate(moment);
                // Refits after rotating so the moment matches the melribex dimension again.
                CreationMoments.fitToDimension(moment, melribex.getDimension());
                // Reports the change so listeners see the rotated moment; unlike duplicate and
                // delete, no activity result is set here.
                melribexChangeListener.onMelribexChanged(melribex);
            });

        RxView.a(duplicateTool)
            .a(bindUntilEvent(FragmentEvent.DESTROY))
            .a(AndroidSchedulers.mainThread())
            .e(v -> moments.getCurrentItem())
            .a(getCreationActivity().validPositions())
            .a(getCreationActivity().withMelribex())
            .c(i -> {
                final int position = i.first;
                final CreationMelribex melribex = i.second;
                melribex.duplicateMoment(position);
                // Marks the result OK so the calling activity knows the melribex changed.
                getActivity().setResult(Activity.RESULT_OK);
                melribexChangeListener.onMelribexChanged(melribex);
                // select the copy
                showMoment(position + 1, true);
            });

        RxView.a(deleteTool)
            .a(bindUntilEvent(FragmentEvent.DESTROY))
            .a(AndroidSchedulers.mainThread())
            .e(v -> moments.getCurrentItem())
            .a(getCreationActivity().validPositions())
            .a(getCreationActivity().withMelribex())
            .c(i -> {
                final int position = i.first;
                final CreationMelribex melribex = i.second;
                // Picks the confirmation text by media type: video items get the video message,
                // all others the photo message.
                int msg = melribex.getMoment(position).getMediaItem().isVideo() ? R.string.fg_string_delete_video : R.string.fg_string_delete_photo;
                Dialogs.showConfirm(getCreationActivity(),
                        msg, R.string.fg_string_delete, R.string.fg_string_cancel, (dialog, which) -> {
                            // The moment is read again at the same position when the user
                            // confirms, not when the dialog was opened.
                            CreationMoment moment = melribex.getMoment(position);
                            File momentFile = new File(moment.getMediaItem().getSourceUri().getPath());
                            if (momentFile.exists()) {
                                // Only files whose provider source name is exactly CAMERA are
                                // removed from disk; files from other providers are kept, and a
                                // missing file is skipped.
                                if ("CAMERA".equals(moment.getMediaItem().getProviderSourceName())) {
                                    momentFile.delete();
                                }
                            }

                            // indicate we've changed
                            getActivity().setResult(Activity.RESULT_OK);
                            // The moment is removed only after its file has been handled, because
                            // the file path is read from that moment.
                            melribex.removeMoment(position);
                            melribexChangeListener.onMelribexChanged(melribex);

                            // Tells the pager that the page count changed, so the deleted moment's
                            // page goes away.
                            pagerAdapter.notifyDataSetChanged();
                        }, (dialog, which) -> dialog.cancel()).setCancelable(true);

            });

        // now update the number and arrows
        Observable<Pair<Integer, Integer>> pageChanges = Observable.b(RxViewPagers.pageChanges(moments),
                    RxPagerAdapters.dataSetChanges(pagerAdapter))
            .a(bindUntilEvent(FragmentEvent.DESTROY))
            .a(AndroidSchedulers.mainThread())
            .c(v -> pagerAdapter.getCount() > 0)
            .c(v -> moments.getCurrentItem() < pagerAdapter.getCount())
            .e(v -> Pair.create(pagerAdapter.getCount(), moments.getCurrentItem()));
        // pageChanges yields a Pair of page count and current index, built only when the adapter
        // has pages and the index lies inside the count; with 5 pages on index 2 the counter gets
        // 3 and 5, because the shown number is one-based.
        pageChanges.c(v -> {
                momentNumber.setText(getString(R.string.fg_string_nofm, v.second + 1, v.first));
            });
        pageChanges.c(v -> {
                int endMomentNumber = v.first;
                int currentMomentNumber = v.second;
                // The arrows hide at the ends: with 5 pages, index 0 hides the left arrow and
                // index 4 hides the right one, since 4 is not below 5 - 1.
                ViewUtil.setVisible(leftArrow, currentMomentNumber > 0);
                ViewUtil.setVisible(rightArrow, currentMomentNumber < endMomentNumber - 1);
            });
        // show the initial Moment
        pageChanges.g()
            .c(i -> showMoment(Math.max(0, initialPage), false));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays at most one deferred showMoment request once the pager and its adapter exist,
        // then clears it so it runs only once.
        pendingAction.ifPresent(r -> {
            r.call();
            pendingAction = Optional.empty();
        });
    }

    @Override
    protected final void onMelribexLoaded(@NonNull CreationMelribex melribex) {
        // Hands the loaded melribex to the adapter; showMoment also sets it again each time its
        // step runs.
        pagerAdapter.setMelribex(melribex);
    }

    /**
     * Called by the arrows, by duplicate and for the initial page in onCreateView; smooth is true
     * for user actions and false for the first page.
     */
    public final void showMoment(int position, boolean smooth) {
        // Reads the melribex when it runs, not when it is queued. If the activity has no
        // melribex yet, the page stays unchanged.
        final Action0 pendingAction = () -> {
            getCreationActivity().melribex.ifPresent((melribex) -> {
                pagerAdapter.setMelribex(melribex);
                moments.setCurrentItem(position, smooth);
            });
        };
        if (getActivity() != null) {
            pendingAction.call();
        } else {
            // The fragment is not attached yet, so the step is kept for onViewCreated. Only the
            // latest request is kept; an earlier one that has not run is replaced.
            this.pendingAction = Optional.a(pendingAction);
        }
    }

    public final int getCurrentPosition() {
        // Before the pager is bound, or after unbind has nulled it, the page requested in the
        // arguments is returned instead.
        return moments == null ? getPageArgument() : moments.getCurrentItem();
    }
}
