/*
 * Carries an int type code; STOP (value 2) is the message Engine and QueueProcessorNode enqueue to
 * wake pollers.
 */
package com.melribex.vortexgraph;

public class Message {
    public static final int STOP = 1 << 1;

    public final int type;

    public Message(int type) {
        this.type = type;
    }
}
