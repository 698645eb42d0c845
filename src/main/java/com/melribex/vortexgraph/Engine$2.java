/*
 * QueueProcessorNode bound to queue id 0 that hands the engine and each polled message to its
 * consumer field; it reports its name as AnonymousBiConsumer.
 */
package com.melribex.vortexgraph;

import com.annimon.stream.function.BiConsumer;

class Engine$2 extends QueueProcessorNode {
  BiConsumer consumer;

  @Override
  public final String getNodeName()
  {
    return "AnonymousBiConsumer";
  }

  @Override
  public final void processInput(Object message)
  {
    consumer.accept(engine, message);
  }

  protected Engine$2()
  {
    super(0);
  }
}
