/*
 * Connects an inflated layout to an AddMomentsView. bind looks up each required view by id and
 * casts it into the view's fields, then attaches debounced click listeners that forward to the
 * view's handlers. Three ids (toolbar title, toolbar subtitle and the show-albums control) all
 * call onChangeAlbumClicked, and the next button calls next. unbind clears the view fields again.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class AddMomentsView$$ViewBinder<T extends AddMomentsView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T t, Object obj) {
        // findRequiredView fails if the id is absent from the layout, and the description string
        // names the field or method in that failure's message.
        t.momentsGrid = (RecyclerView) finder.castView((View) finder.findRequiredView(obj, R.id.list, "field 'momentsGrid'"), R.id.list, "field 'momentsGrid'");
        t.numberSelected = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.number_selected, "field 'numberSelected'"), R.id.number_selected, "field 'numberSelected'");
        // The toolbar title is both a field and a click target, so the found view is kept in a
        // local to serve both the cast and the listener.
        View view = (View) finder.findRequiredView(obj, R.id.toolbar_title, "field 'toolbarTitle' and method 'onChangeAlbumClicked'");
        t.toolbarTitle = (TextView) finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
        // A debouncing listener lets rapid repeated taps reach the handler once, so album changes
        // and next are not fired twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                t.onChangeAlbumClicked();
            }
        });
        t.toolbarDownArrow = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.toolbar_subtitle_arrow, "field 'toolbarDownArrow'"), R.id.toolbar_subtitle_arrow, "field 'toolbarDownArrow'");
        View view2 = (View) finder.findRequiredView(obj, R.id.toolbar_next, "field 'toolbarNext' and method 'next'");
        // The next button is held as a plain View, so it needs no cast.
        t.toolbarNext = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                t.next();
            }
        });
        ((View) finder.findRequiredView(obj, R.id.toolbar_subtitle, "method 'onChangeAlbumClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                t.onChangeAlbumClicked();
            }
        });
        ((View) finder.findRequiredView(obj, R.id.camera_show_albums, "method 'onChangeAlbumClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                t.onChangeAlbumClicked();
            }
        });
    }

    @Override
    public void unbind(T t) {
        // Only the five view fields are cleared; the click listeners stay on the views.
        t.momentsGrid = null;
        t.numberSelected = null;
        t.toolbarTitle = null;
        t.toolbarDownArrow = null;
        t.toolbarNext = null;
    }
}
