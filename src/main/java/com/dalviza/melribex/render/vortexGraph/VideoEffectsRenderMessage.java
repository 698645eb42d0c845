/*
 * A payload-free type-0 message whose toString reflectively prints its fields. Only subclasses and
 * this package can construct it.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.melribex.vortexgraph.Message;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class VideoEffectsRenderMessage extends Message {

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    protected VideoEffectsRenderMessage() {
        super(0);
    }
}
