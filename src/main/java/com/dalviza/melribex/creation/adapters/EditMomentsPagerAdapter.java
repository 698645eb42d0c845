package com.dalviza.melribex.creation.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.EditMomentFragment;
import com.dalviza.melribex.view.FragmentStatePagerAdapter;

/**
 * One EditMomentFragment per moment of the current melribex; the page count follows its moment
 * count.
 */
public class EditMomentsPagerAdapter
        extends FragmentStatePagerAdapter {
    CreationMelribex melribex;

    //region Initialization
    public EditMomentsPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    /**
     * getCount reads this field, so the number of pages changes along with it.
     */
    public final void setMelribex(final CreationMelribex melribex) {
        this.melribex = melribex;
        notifyDataSetChanged();
    }
    //endregion

    //region Fragment management

    // Fragments whose moment index is no longer valid get recreated.
    @Override
    public int getItemPosition(final Object object) {
        // A fragment is kept only while 0 <= position < moment count; with 3 moments, index 3 gets
        // POSITION_NONE.
        return Optional.of(EditMomentFragment.class.cast(object).position)
                .filter(position -> position >= 0)
                .filter(position -> position < melribex.getMomentCount())
                .orElse(PagerAdapter.POSITION_NONE);
    }

    @Override
    public Fragment createItem(final int position) {
        return EditMomentFragment.newInstance(position);
    }
    //endregion

    //region Paging
    @Override
    public int getCount() {
        // With no melribex set there are no pages.
        if (melribex != null) {
            return melribex.getMomentCount();
        }
        return 0;
    }
    //endregion
}
