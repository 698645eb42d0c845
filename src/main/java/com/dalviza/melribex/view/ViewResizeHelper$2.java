/*
 * One-shot pre-draw listener that applies the stored dimension and anchor to every view in the
 * list, then unregisters itself through the first view's observer, so the list must hold at least
 * one view. Returning true lets the pending draw go ahead.
 */
package com.dalviza.melribex.view;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dalviza.melribex.api.creation.Dimension;

import java.util.Iterator;
import java.util.List;

final class ViewResizeHelper$2 implements ViewTreeObserver.OnPreDrawListener {
    List views;
    Dimension dimension;
    ViewResizeHelper.ResizeAnchor anchor;

    ViewResizeHelper$2() {
    }

    @Override
    public final boolean onPreDraw() {
        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            View view = (View)iterator.next();
            ViewResizeHelper.applyResize(view, this.dimension, this.anchor);
        }

        ((View)this.views.get(0)).getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
