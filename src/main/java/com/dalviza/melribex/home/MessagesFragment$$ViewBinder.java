/*
 * Wires the view fields of a MessagesFragment to views that a ButterKnife Finder looks up in a
 * source by resource id, and clears them again. bind must run before those fields are read, and
 * unbind sets all four back to null so the fragment no longer holds the views.
 */
package com.dalviza.melribex.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MessagesFragment$$ViewBinder<T extends MessagesFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws when the id is absent from the source, and castView throws when
        // the view has the wrong type. The quoted field name is used in those error messages.
        target.pendingMessages = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.pendingMessages, "field 'pendingMessages'"), R.id.pendingMessages, "field 'pendingMessages'");
        target.emptyView = (View) finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
        target.chatRoomList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.chatRoomList, "field 'chatRoomList'"), R.id.chatRoomList, "field 'chatRoomList'");
        target.swipeContainer = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'"), R.id.swipeContainer, "field 'swipeContainer'");
    }

    @Override
    public void unbind(T target) {
        target.pendingMessages = null;
        target.emptyView = null;
        target.chatRoomList = null;
        target.swipeContainer = null;
    }
}
