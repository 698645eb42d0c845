/*
 * Sets the view's layout height to one of two dip sizes, picked by the Boolean that func returns
 * for each item.
 */
package com.dalviza.melribex.rx;

import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.util.Styles;

import rx.functions.Action1;
import rx.functions.Func1;

final class ResizeHeightAction implements Action1 {
    private View view;
    private Func1 func;
    private Number sizeIfTrue;
    private Number sizeIfFalse;
    public void call(Object p) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Both sizes go through Styles.dipToPixels and are truncated to int; a null Boolean from
        // func would throw on unboxing.
        layoutParams.height = ((Boolean) func.call(p)).booleanValue() ?
                (int)Styles.dipToPixels(view.getContext(), this.sizeIfTrue.floatValue()):
                (int)Styles.dipToPixels(view.getContext(), this.sizeIfFalse.floatValue());
        view.setLayoutParams(layoutParams);
    }
}
