package com.dalviza.melribex.concurrent;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queue of items in a list, with a set mirroring it so that an item already queued can be
 * detected.
 */
public class WorkQueue<T> {

  private Lock lock = new ReentrantLock();
  private Condition condition = lock.newCondition();

  // The work queue data structure.
  private LinkedList<T> items = new LinkedList<T>();

  // Items currently in the queue, for uniqueness checks.
  private Set<T> uniqueItems = new HashSet<T>();
}
