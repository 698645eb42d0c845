/*
 * Wraps a RecyclerView item view in a holder that keeps its concrete type, and attaches click and
 * long-click callbacks that receive the item's adapter position, read through getAdapterPosition()
 * each time the event fires. Both setters return the holder, so calls can be chained.
 */
package com.dalviza.melribex.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func2;

public class BasicViewHolder<T extends View> extends RecyclerView.ViewHolder {

    /**
     * Same object as itemView, kept with its concrete type T so callers can use it without
     * casting.
     */
    public T view = null;


    public BasicViewHolder(@NonNull T itemView) {
        super(itemView);
        this.view = itemView;
    }

    public final BasicViewHolder<T> setClickAction(final Action1<Integer> action) {
        // Any earlier click listener is replaced, and getAdapterPosition() is read at each click rather than when
        // the action is set.
        view.setOnClickListener(v -> {
            callWithPosition(action);
        });

        return this;
    }

    public final BasicViewHolder<T> setLongClickAction(final Func1<Integer, Boolean> func) {
        view.setOnLongClickListener(v -> {
            // The Boolean from func becomes the long-click result, so returning true marks the
            // event as consumed.
            return applyToPosition(func);
        });

        return this;
    }

    private void callWithPosition(Action1<Integer> action) {
        action.call(getAdapterPosition());
    }

    private void callWithViewAndPosition(View v,
                                         Action2<View, Integer> action) {
        action.call(v, getAdapterPosition());
    }

    private <R> R applyToPosition(Func1<Integer, R> func) {
        return func.call(getAdapterPosition());
    }

    private <R> R applyToViewAndPosition(View v,
                                         Func2<View, Integer, R> func) {
        return func.call(v, getAdapterPosition());
    }
}
