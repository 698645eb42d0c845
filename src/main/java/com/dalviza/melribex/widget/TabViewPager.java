/*
 * Pairs a ViewPager with tab views whose ids are listed in an array resource named by the required
 * app:tabs attribute. Each id becomes a Tab holding its position. When layout changes, the pager
 * finds those views in its parent and becomes their click listener. selectTabAt moves to the page,
 * marks the matching view as activated and notifies the TabListener.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.StyleableAttributes;

import java.util.ArrayList;

public class TabViewPager extends ViewPager implements View.OnClickListener{
	private ArrayList<Tab> tabs = new ArrayList<Tab>();
	private TabListener tabListener = new DefaultTabListener();
	
	public TabViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}

		if (attrs == null) {
			throw new IllegalArgumentException("Attributes can't be null!");
		}
		setOnPageChangeListener(new PageChangeListener(this));
		setOffscreenPageLimit(tabs.size());

		final TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs,
				StyleableAttributes.tabs,
				0,
				0);
		TypedArray tabsFlavor = null;
		try {
			final int tabsId = a.getResourceId(R.styleable.TabViewPager_tabViewPagerA_tabs, -1);
			// -1 is the default for a missing attribute, so a pager without app:tabs fails at
			// construction.
			if (tabsId == -1) {
				throw new IllegalArgumentException(TabViewPager.class.getSimpleName() + " must have an app:tabs");
			}
			tabsFlavor = getResources().obtainTypedArray(tabsId);
			for (int i = 0; i < tabsFlavor.length(); i++) {
				final int id = tabsFlavor.getResourceId(i, -1);
				if (id != -1) {
					// Each tab's index is its position in the array, so the array order must match
					// the page order.
					tabs.add(new Tab(this, id, i));
				}
				else {
					throw new IllegalArgumentException(TabViewPager.class.getSimpleName() + ": getResourceId returned NO_ID");
				}
			}
		}
		finally {
			// The finally block recycles both arrays even when one of the exceptions above is
			// thrown.
			a.recycle();
			if (tabsFlavor != null) {
				tabsFlavor.recycle();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Tab tab = null;
		for (Tab t : tabs) {
			if (v.getId() == t.id) {
				tab = t;
				break;
			}
		}
		// Tapping the tab for the current page reports a reselection, by index, instead of
		// switching pages.
		if (tab.index == getCurrentItem()) {
			tabListener.onTabReselected(tab.index);
		}
		else {
			selectTabAt(tab.index);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (isInEditMode()) {
			return;
		}
		
		if (changed) {
			boolean ok = true;
			for (Tab tab : tabs) {
				// Tab views are looked up in the parent, so they must sit in the pager's parent
				// hierarchy; if any one is missing, no click listeners are added past it and no
				// tab is selected.
				final View view = ((ViewGroup) getParent()).findViewById(tab.id);
				if (view != null) {
					view.setOnClickListener(this);
				}
				else {
					ok = false;
					break;
				}
			}
			
			if (ok) {
				// Brings the activated state of the tab views in line with the current page after
				// layout.
				selectTabAt(getCurrentItem());
			}
		}
	}
	
	public final void setTabListener(final TabListener listener) {
		this.tabListener = listener;
	}
	
	public final void selectTabById(int id) {
		Tab tab = null;
		for (final Tab t : tabs) {
			if (id == t.id) {
				tab = t;
				break;
			}
		}
		// An id that matches no tab is ignored.
		if (tab != null) {
			selectTabAt(tab.index);
		}
	}

	public final int getTabIdAt(int index) {
		return (tabs.get(index).id);
	}
	
	public final int getCurrentTabId() {
		// The current page index is also used as the tab index.
		return (tabs.get(getCurrentItem()).id);
	}
	
	public final int getTabCount() {
		return tabs.size();
	}
	
	final void selectTabAt(final int index) {
		setCurrentItem(index);
		
		for (Tab tab : tabs) {
			boolean selected = tab.index == index;
			final View view = ((ViewGroup) getParent()).findViewById(tab.id);
			view.setActivated(selected);
			if (selected) {
				// onTabSelected receives the view id, whereas onTabReselected receives the index.
				tabListener.onTabSelected(tab.id);
			}
		}
	}
}
