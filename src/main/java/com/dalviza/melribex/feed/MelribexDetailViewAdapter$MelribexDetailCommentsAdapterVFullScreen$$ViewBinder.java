package com.dalviza.melribex.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$ViewBinder<T extends MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen> implements ButterKnife.ViewBinder<T> {
    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T t, Object obj) {
        t.commentsCloseBtn = (View) finder.findRequiredView(obj, R.id.comment_list_close_btn, "field 'commentsCloseBtn'");
        t.commentList = (RecyclerView) finder.castView((View) finder.findRequiredView(obj, R.id.comment_list_view, "field 'commentList'"), R.id.comment_list_view, "field 'commentList'");
        t.commentListOutsideArea = (View) finder.findRequiredView(obj, R.id.comment_list_outside_area, "field 'commentListOutsideArea'");
        t.commentListContentContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(obj, R.id.comment_list_content_container, "field 'commentListContentContainer'"), R.id.comment_list_content_container, "field 'commentListContentContainer'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T t) {
        t.commentsCloseBtn = null;
        t.commentList = null;
        t.commentListOutsideArea = null;
        t.commentListContentContainer = null;
    }
}
