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

  // Items taken and not yet finished.
  private Set<T> runningItems = new HashSet<T>();

  /**
   * Appends item unless it is already queued or running.
   */
  public void add(T item) {
    lock.lock();
    try {
      if (!uniqueItems.contains(item) && !runningItems.contains(item)) {
        items.addLast(item);
        uniqueItems.add(item);
        condition.signal();
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Puts item at the head of the queue; an item already queued is moved there.
   */
  public void addFirst(T item) {
    lock.lock();
    try {
      if (runningItems.contains(item)) {
        return;
      }
      if (uniqueItems.contains(item)) {
        items.remove(item);
      }
      items.addFirst(item);
      uniqueItems.add(item);
      condition.signal();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Waits for the next item and marks it running until {@link #finish(Object)}.
   */
  public T take() throws InterruptedException {
    lock.lock();
    try {
      while (items.isEmpty()) {
        condition.await();
      }
      final T item = items.removeFirst();
      uniqueItems.remove(item);
      runningItems.add(item);
      return item;
    } finally {
      lock.unlock();
    }
  }

  public void finish(T item) {
    lock.lock();
    try {
      runningItems.remove(item);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Drops the queued items; running ones are not affected.
   */
  public void clear() {
    lock.lock();
    try {
      items.clear();
      uniqueItems.clear();
    } finally {
      lock.unlock();
    }
  }

  public int queuedCount() {
    lock.lock();
    try {
      return items.size();
    } finally {
      lock.unlock();
    }
  }

  public int runningCount() {
    lock.lock();
    try {
      return runningItems.size();
    } finally {
      lock.unlock();
    }
  }
}
