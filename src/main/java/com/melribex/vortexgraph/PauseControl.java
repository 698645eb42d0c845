/*
 * Holds a ReentrantLock, a Condition made from it and a CountDownLatch field that starts null; the
 * class declares no methods.
 */
package com.melribex.vortexgraph;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PauseControl {
    private final Lock lock = new ReentrantLock();
    private final Condition resumed = lock.newCondition();
    private CountDownLatch pauseLatch = null;

}
