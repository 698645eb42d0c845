/*
 * Copies the fragment's refresh container and results list from the inflated layout into its
 * fields on bind, and clears both fields on unbind. findRequiredView looks each view up by id, and
 * castView converts it to the field's type.
 */
package com.dalviza.melribex.activity.search;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class SearchResultsFragment$$ViewBinder<T extends com.dalviza.melribex.activity.search.SearchResultsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.searchResultsContainer = finder.castView((View) finder.findRequiredView(source,
            R.id.search_results_container,
            "field 'searchResultsContainer'"),
            R.id.search_results_container,
            "field 'searchResultsContainer'");
        target.searchResults = finder.castView((View) finder.findRequiredView(source,
            R.id.search_results,
            "field 'searchResults'"),
            R.id.search_results,
            "field 'searchResults'");
    }

    @Override
    public void unbind(final T target) {
        // Setting the fields back to null is what makes the fragment's null checks on
        // searchResults detect that no view is attached.
        target.searchResultsContainer = null;
        target.searchResults = null;
    }
}
