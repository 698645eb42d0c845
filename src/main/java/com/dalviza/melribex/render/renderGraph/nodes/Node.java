package com.dalviza.melribex.render.renderGraph.nodes;

import com.dalviza.melribex.creation.renderer.RenderCommand;

/**
 * Every lifecycle step returns a boolean success flag, and the subclasses here skip their own draw
 * work when the base draw returns false.
 */
public abstract class Node {
    //Creation of OpenGL program happens here
    public abstract boolean createProgram();

    //Updates state based on command
    public abstract boolean update(RenderCommand inputCommand);

    //Actual drawing of texture
    public abstract boolean draw(RenderCommand inputCommand);

    //Removes any allocated resources
    public abstract boolean release();

    public abstract boolean needsUpdate();

    public abstract boolean isFinished();
}
