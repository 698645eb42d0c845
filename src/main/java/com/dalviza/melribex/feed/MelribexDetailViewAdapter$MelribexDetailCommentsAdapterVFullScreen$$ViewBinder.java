/*
 * Connects the comments screen's four view fields to views found in a layout source through
 * ButterKnife, and clears them again. bind must run before the screen reads those fields, and
 * unbind resets them to null.
 */
package com.dalviza.melribex.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$ViewBinder<T extends MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen> implements ButterKnife.ViewBinder<T> {
    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T t, Object obj) {
        // findRequiredView fails with an exception when the id is absent, so a layout without any
        // of these four ids cannot be bound.
        t.closeButton = (View) finder.findRequiredView(obj, R.id.comment_list_close_btn, "field 'closeButton'");
        // castView checks the found view against the field type, here RecyclerView, and reports
        // the field name if the cast fails.
        t.commentList = (RecyclerView) finder.castView((View) finder.findRequiredView(obj, R.id.comment_list_view, "field 'commentList'"), R.id.comment_list_view, "field 'commentList'");
        t.outsideArea = (View) finder.findRequiredView(obj, R.id.comment_list_outside_area, "field 'outsideArea'");
        t.contentContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(obj, R.id.comment_list_content_container, "field 'contentContainer'"), R.id.comment_list_content_container, "field 'contentContainer'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T t) {
        // Clearing each field stops the screen from holding views after unbinding; reading them
        // afterwards gives null.
        t.closeButton = null;
        t.commentList = null;
        t.outsideArea = null;
        t.contentContainer = null;
    }
}
