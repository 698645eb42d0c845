/*
 * Binds the five views NotificationsFragment needs from an inflated layout into its fields, and
 * unbinds them by setting the same five fields back to null.
 */
package com.dalviza.melribex.fragment_notifications;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

/**
 * T is bounded to NotificationsFragment so the binder can assign its package-private view fields
 * directly.
 */
public class NotificationsFragment$$ViewBinder<T extends NotificationsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is absent, quoting the field label in the message,
        // and castView then checks the view against the declared widget type.
        target.swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swiperefresh, "field 'swipeToRefreshLayout'"), R.id.swiperefresh, "field 'swipeToRefreshLayout'");
        target.notificationList = (android.support.v7.widget.RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.notification_list_view, "field 'notificationList'"), R.id.notification_list_view, "field 'notificationList'");
        // These three fields are plain View, so no cast check is applied.
        target.emptyStateView = (View) finder.findRequiredView(source, R.id.empty_state_view, "field 'emptyStateView'");
        target.moreChallengesButton = (View) finder.findRequiredView(source, R.id.view_challenges_button, "field 'moreChallengesButton'");
        target.loadingSpinner = (View) finder.findRequiredView(source, R.id.notification_loading_spinner, "field 'loadingSpinner'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the references lets the views be released after the fragment's view is gone;
        // the fields stay null until bind runs again.
        target.swipeRefreshLayout = null;
        target.notificationList = null;
        target.emptyStateView = null;
        target.moreChallengesButton = null;
        target.loadingSpinner = null;
    }
}
