/*
 * Hosts a two-page pager, with a detail fragment at position 0 and a profile fragment at position
 * 1. onCreateView builds both pages and handles page selection. It also subscribes to the shared
 * click relay, which jumps to page 1, and forwards each item emitted by the detail page to the
 * profile page. It then calls populate. setData must run before the view is created, because
 * populate dereferences startOptions. Back presses either return to page 0 or are handed to the
 * detail fragment.
 */
package com.dalviza.melribex.feed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.profile.ProfileFragment;
import com.jakewharton.rxbinding.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MelribexViewPagerFragment extends Fragment {

    /**
     * Null until the first onCreateView and replaced with a new instance on every later one, like
     * profileFragment.
     */
    public MelribexDetailFragment detailFragment;
    ProfileFragment profileFragment;

    @Bind(R.id.melribex_view_pager)
    ViewPager melribexViewPager;

    /**
     * Both fields are written only by setData and read by populate, which copies them into
     * detailFragment.
     */
    private MelribexDetailStartOptions startOptions;
    private Melribex melribex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_melribex_layout, container, false);
        ButterKnife.bind(this, view);

        // Only b(int) has behavior in this listener; onPageScrolled and a(int) are empty.
        melribexViewPager.a(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public final void b(int position) {
                // Position 1 pauses detail and loads the creator's profile; requires
                // profileFragment.melribex to be non-null, or getCreatedBy() throws.
                if (position == 1) {
                    detailFragment.onPause();
                    profileFragment.user = profileFragment.melribex.getCreatedBy();
                    profileFragment.userId = profileFragment.user.getId();
                    profileFragment.load();
                } else {
                    // Any position other than 1, in practice 0, resumes detail and calls e() on
                    // the profile fragment's adapter.
                    detailFragment.onResume();
                    profileFragment.adapter.e();
                }
            }

            @Override
            public final void a(int state) {

            }
        });

        // Whatever string arrives on the shared relay is ignored; any value simply selects page 1.
        AvatarClickTransitionSingleton.getInstance().clicks
                .b(RxView.a(melribexViewPager))
                .c(new Action1<Object>() {
                    @Override
                    public final void call(Object o) {
                        melribexViewPager.setCurrentItem(1);
                    }
                });

        // Every view creation builds a new adapter and new page fragments, so earlier fragment
        // references are dropped.
        ViewPagerMelribexAdapter adapter = new ViewPagerMelribexAdapter(getFragmentManager());
        melribexViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        detailFragment = new MelribexDetailFragment();
        profileFragment = new ProfileFragment();
        // Keys 0 and 1 are appended in ascending order, so the adapter's count is 2 and each
        // position maps to its key.
        adapter.fragments.append(0, detailFragment);
        adapter.fragments.append(1, profileFragment);
        // The adapter is attached only after both entries exist, so the pager's first count query
        // already sees two pages.
        melribexViewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Each emitted object is cast to Melribex and handed to the profile page; other types
        // throw ClassCastException.
        detailFragment.melribexChanges.b(RxView.a(melribexViewPager)).c((Action1<Object>)new Action1<Object>() {
            @Override
            public final void call(Object o) {
                profileFragment.selectedMelribex.call((Melribex) o);

            }
        });

        // Passing true skips detailFragment.refresh(), so only the data fields are assigned during
        // view creation.
        populate(true);

        return view;
    }

    /**
     * Only stores the values. They take effect when populate runs, either from onCreateView or
     * from a later direct call.
     */
    public final void setData(MelribexDetailStartOptions options, Melribex melribex) {
        this.startOptions = options;
        this.melribex = melribex;
    }

    /**
     * Needs onCreateView to have run, since it writes into detailFragment and uses
     * melribexViewPager.
     */
    public final void populate(boolean fetch) {
        // Throws NullPointerException if setData has not supplied options; the cast to a list of
        // Melribex is unchecked.
        List<Melribex> flipagrams = (List<Melribex>) this.startOptions.melribexSource.a().b();
        detailFragment.startOptions = startOptions;
        detailFragment.flipagrams = flipagrams;
        detailFragment.melribex = melribex;

        // With fetch false the detail page refreshes at once from the fields just set; with true,
        // no refresh call is made here.
        if (!fetch) {
            detailFragment.refresh();
        }

        // Go back to the detail page shortly after new data is shown
        if (melribexViewPager.b() != 0) {
            // After the 50 ms delay the callback runs on the main thread, and false makes
            // setCurrentItem switch pages without animation.
            Observable.b(1).d(50, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread())
                    .c(new Action1<Integer>() {
                        @Override
                        public final void call(Integer integer) {
                            melribexViewPager.setCurrentItem(0, false);
                        }
                    });
        }
    }

    /**
     * When b() is nonzero this only selects page 0; otherwise detail handles it. Either way true
     * is returned.
     */
    public final boolean handleBackPress() {
        boolean backPressConsumed = false;
        if (melribexViewPager.b() != 0) {
            melribexViewPager.setCurrentItem(0);
            backPressConsumed = true;
        } else {
            this.detailFragment.onBackPressed();
            backPressConsumed = true;
        }

        return backPressConsumed;
    }

}
