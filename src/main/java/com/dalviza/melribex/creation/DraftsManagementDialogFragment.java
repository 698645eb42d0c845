/*
 * Full-screen dialog that shows drafts in a three-column grid and lets the user discard a
 * selection of them. onCreateView rebuilds the grid adapter from the drafts stream as one header
 * plus one item per draft, and closes on the close view. Discard is enabled only while
 * selectionChanges reports a positive count. Pressing discard opens a confirmation sheet, and
 * confirming shows the spinner and pushes the adapter's selected ids into selectionRelay. Every
 * subscription ends on the fragment's DESTROY event and handles results on the main thread.
 */
package com.dalviza.melribex.creation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.adapters.DraftsGridAdapter;
import com.dalviza.melribex.creation.adapters.SectionData;
import com.dalviza.melribex.creation.model.AddMomentsGridItem;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;

public class DraftsManagementDialogFragment extends RxDialogFragment {

    @Bind(R.id.drafts_management_drafts_grid)       RecyclerView draftsGrid;
    @Bind(R.id.drafts_management_indeterminate_spinner)  View indeterminateSpinner;
    @Bind(R.id.drafts_management_close)             View closeButton;
    @Bind(R.id.drafts_management_discard)           View discardButton;

    DraftsGridAdapter gridAdapter;
    private final int spanCount = 3;

    /**
     * Emits the adapter's selected ids when the user confirms discarding. This class only pushes
     * into it.
     */
    PublishRelay<Set<String>> selectionRelay = PublishRelay.create();

    public static DraftsManagementDialogFragment newInstance() {
        return new DraftsManagementDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, full-screen dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = getDialog().getWindow();
        // Set here rather than in onCreate because the dialog and its window exist by this point.
        window.getAttributes().windowAnimations = R.style.MelribexSlideUpDownDialogAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_fragment_drafts_management, container, false);
        ButterKnife.bind(this, rootView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        draftsGrid.setLayoutManager(gridLayoutManager);
        gridAdapter = new DraftsGridAdapter(getActivity(), gridLayoutManager);
        draftsGrid.setAdapter(gridAdapter);
        // Empty lists never reach the subscriber, so the grid is rebuilt only when at least one
        // draft exists.
        CreationApi.getInstance().observeDrafts()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .filter(drafts -> Lambdas.isNotEmpty(drafts))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drafts -> {
                    // a section header followed by one item per draft
                    gridAdapter.items.clear();
                    if (drafts != null && drafts.size() != 0) {
                        SectionData section = new SectionData();
                        section.title = gridAdapter.activity.getResources().getString(R.string.fg_string_drafts);
                        // The header's index holds the draft count. For example, 4 drafts give a
                        // header with index 4 followed by 4 draft items, 5 grid entries in all.
                        section.index = drafts.size();
                        section.subtitle = "DRAFTS";
                        gridAdapter.items.add(AddMomentsGridItem.newSectionHeader(section));
                        for (CreationMelribex draft : drafts) {
                            gridAdapter.items.add(AddMomentsGridItem.newDraft(draft));
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                });
        RxView.clicks(rootView.findViewById(R.id.drafts_management_close))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> dismiss());
        gridAdapter.selectionChanges
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(discarded -> {
                    // Discard is enabled only while the reported selection count is above zero.
                    discardButton.setEnabled(discarded > 0);
                });
        // The sheet has a prompt row with no handler, the discard action, and a cancel row with no
        // handler.
        RxView.clicks(discardButton)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clicked -> {new BottomSheetDialogs.Builder(getContext())
                        .addItem(getString(R.string.fg_string_are_you_sure), 0, Color.BLACK, null, null,
                                getResources().getDimension(R.dimen.fg_drafts_item_bottomsheet_textsize))
                        .addItem(R.string.fg_string_discard_drafts, view -> {
                            // Confirming makes the spinner visible and emits the adapter's current
                            // selected ids.
                            indeterminateSpinner.setVisibility(View.VISIBLE);
                            selectionRelay.call(gridAdapter.selectedIds);
                        })
                        .addItem(getString(R.string.fg_string_cancel), 0, getResources().getColor(R.color.fg_color_light_grey_text), null, null)
                        .create().show();
                });
        return rootView;
    }

}
