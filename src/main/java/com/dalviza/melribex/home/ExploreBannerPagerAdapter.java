/*
 * Supplies a ViewPager with one page per ExploreEntity, each page an ExploreBannerItemFragment
 * built from the entity at that index.
 */
package com.dalviza.melribex.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalviza.melribex.explore.ExploreEntity;

import java.util.ArrayList;
import java.util.List;

public class ExploreBannerPagerAdapter extends FragmentStatePagerAdapter {
  private final List<ExploreEntity> entities;

  public ExploreBannerPagerAdapter(FragmentManager fm, List<ExploreEntity> entities) {
    super(fm);
    // The caller's list is copied, so later changes to it affect neither getCount nor the pages.
    this.entities = new ArrayList<>();
    this.entities.clear();
    this.entities.addAll(entities);
  }

  @Override public final Fragment getItem(int i) {
    // A new fragment is built on each call; FragmentStatePagerAdapter asks only when the page at
    // index i has no fragment yet.
    final ExploreEntity entity = entities.get(i);
    return ExploreBannerItemFragment.newInstance(entity);
  }

  @Override public final int getCount() {
    return entities.size();
  }

}
