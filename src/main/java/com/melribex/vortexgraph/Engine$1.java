/*
 * Node that runs the base stopped check on each onProcess() and then passes the engine to its
 * consumer field; it reports its name as AnonymousConsumer.
 */
package com.melribex.vortexgraph;

import com.annimon.stream.function.Consumer;

class Engine$1 extends Node {
  Consumer consumer;
  
  @Override
  public final String getNodeName()
  {
    return "AnonymousConsumer";
  }
  
  @Override
  public final void onProcess()
  {
    super.onProcess();
    consumer.accept(engine);
  }
}
