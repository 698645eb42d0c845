/*
 * Pairs two effect metas for RenderEngine.buildGraph; PreviewGLRenderer passes the current filter
 * as primary and the current vibe as secondary.
 */
package com.dalviza.melribex.creation.renderer;

import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;

public class RenderAttribute
{
    public RenderEffectMeta primary;

    public RenderEffectMeta secondary;

    public RenderAttribute(RenderEffectMeta meta1, RenderEffectMeta meta2)
    {
        this.primary = meta1;
        this.secondary = meta2;
    }
}
