/*
 * Callable that sets the previewer renderer's effect filter from a Filters entry's label and
 * lookup resource id, using the application instance's resources. It returns null because only the
 * side effect matters.
 */
package com.dalviza.melribex.render;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.util.Filters;

import java.util.concurrent.Callable;

public class MelribexPreviewer$4
        implements Callable
{
        final MelribexPreviewer previewer;
        final Filters filters;

        @Override
        public Object call()
                throws Exception
        {
                previewer.renderer.setEffectFilter(filters.label, filters.lookupResId, MelribexApplication.getInstance().getResources());
                return null;
        }

        public MelribexPreviewer$4(MelribexPreviewer previewer, Filters filters)
        {
                this.previewer = previewer;
                this.filters = filters;
        }
}
