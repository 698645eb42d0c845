/*
 * Runs a fixed set of Nodes on one pool thread each, linked by blocking queues keyed by int id.
 * Nodes and queues must be added first, because both adders refuse once start() has created the
 * executor. start() gives each node the engine and waits until every onStart() has returned or
 * failed; each worker then loops onProcess(). Errors go to the listeners and trigger an
 * asynchronous stop(). stop() asks the nodes to stop, waits for their acknowledgements, destroys
 * them and shuts the pool down, leaving the engine ready for another start().
 */
package com.melribex.vortexgraph;

import android.util.Log;

import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action3;

public class Engine {
    /**
     * Its size sets both the thread pool size and the count of each latch, so it must not change
     * while started.
     */
    private List<Node> nodes = new LinkedList<>();
    /**
     * A lookup of an absent id throws IllegalArgumentException in clearQueue(), offerToQueue() and
     * pollQueue(), but is silently ignored by enqueue().
     */
    private Map<Integer, BlockingQueue<?>> queues = new HashMap<>();
    /**
     * The third argument is false for errors from reportError() and true for errors from
     * reportFatalError().
     */
    private List<Action3<String, Throwable, Boolean>> errorListeners = new LinkedList<>();
    /**
     * Both flags start true, so a stop() before start() fails its compareAndSet and returns false;
     * start() clears both.
     */
    private AtomicBoolean stopping = new AtomicBoolean(true);
    public AtomicBoolean stopped = new AtomicBoolean(true);

    /**
     * 1 * 1000 = 1000 ms. After this, poll() yields null so node loops can recheck their flags.
     */
    private long pollTimeoutMs = 1 * 1000;
    /**
     * Effectively unlimited, so offerToQueue() waits for space in a full bounded queue until it is
     * interrupted.
     */
    private long offerTimeoutMs = Long.MAX_VALUE;

    private ExecutorService executor = null;
    /**
     * Kept so that stop() can cancel, and so interrupt, workers still running after the first
     * termination wait.
     */
    private List<Future<?>> futures = new LinkedList<Future<?>>();
    private List<NodeRunnable> nodeRunnables = new LinkedList<NodeRunnable>();
    private Throwable lastError = null;
    /**
     * Made fresh in each stop() with one count per node; acknowledgeStop() counts it down, so it
     * is only valid once a stop has begun.
     */
    private CountDownLatch stopLatch = null;
    /**
     * Guarded by the engine monitor when written; stop() checks it to find nodes that never
     * acknowledged.
     */
    private List<Node> acknowledgedNodes = new ArrayList<>();
    /**
     * Stays -1 until pollMany() sets it; stop() enqueues a STOP message here, and with no queue
     * under -1 that enqueue does nothing.
     */
    private int inputQueueId = -1;

    public Engine() {
    }


    /**
     * Runs onStart(), then onProcess() until the node is marked stopped. Any throwable is
     * reported and ends this worker.
     */
    private class NodeRunnable implements Runnable {
        private final Node node;
        private final CountDownLatch startLatch;

        public NodeRunnable(Node node, CountDownLatch startLatch) {
            this.node = node;
            this.startLatch = startLatch;
        }

        @Override
        public void run() {
            // If onStart() fails, the latch is counted down before reporting, so start() does not
            // wait forever, and onProcess() never runs for this node.
            try {
                node.onStart();
            } catch (Throwable throwable) {
                startLatch.countDown();
                reportError("", throwable);
                return;
            }

            // Counted once onStart() returns or fails, so start() returns once every node has
            // started or failed.
            startLatch.countDown();
            // The loop ends when stop() calls onDestroy(), which sets node.stopped; a throw from
            // onProcess() ends it at once.
            while (!node.stopped.get()) {
                try {
                    node.onProcess();
                } catch (Throwable throwable) {
                    reportError("", throwable);
                    return;
                }
            }
        }
    }

    /**
     * Notifies every listener with fatal=false, records the throwable as lastError and logs it,
     * then begins an engine stop.
     */
    public final void reportError(String tag, Throwable throwable) {
        for (Action3<String, Throwable, Boolean> listener : errorListeners) {
            listener.call(tag, throwable, false);
        }
        lastError = throwable;

        Log.getStackTraceString(throwable);
        Log.e("fg/Engine", throwable.toString());
        // Asynchronous because a worker calling stop() directly would wait for its own pool to
        // terminate.
        stopAsync();
    }

    /**
     * Only notifies and logs, with fatal=true; unlike reportError() it neither records lastError
     * nor stops the engine, so stop() can call it mid-shutdown.
     */
    public final void reportFatalError(String tag, Throwable throwable) {
        for (Action3<String, Throwable, Boolean> listener : errorListeners) {
            listener.call(tag, throwable, true);
        }

        Log.getStackTraceString(throwable);
        Log.e("fg/Engine", throwable.toString());
    }

    public final Engine addErrorListener(Action3<String, Throwable, Boolean> errorListener) {
        errorListeners.add(errorListener);
        return this;
    }

    /**
     * Records queueId as the input queue so that stop() can later push a STOP message into it and
     * wake this caller.
     */
    public final <T> List<T> pollMany(int queueId, int numRequested) throws VortexGraphException {
        try {
            inputQueueId = queueId;
            return pollUpTo(queueId, numRequested);
        } catch (InterruptedException e) {
            throw new VortexGraphException(e);
        }
    }

    /**
     * Each poll waits up to Long.MAX_VALUE ms. For example, with numRequested 3, if stop() runs
     * during the second wait, its STOP message becomes the second entry and the stopped check ends
     * the loop, so 2 items are returned. An interrupt also uses up an iteration without adding
     * anything.
     */
    private <T> List<T> pollUpTo(int queueId, int numRequested) throws InterruptedException {
        List<T> results = new ArrayList<T>();
        for (int i = 0; i < numRequested; i++) {
            try {
                if (stopped.get()) {
                    break;
                }
                results.add(this.<T>pollQueue(queueId, Long.MAX_VALUE));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Adding the same node twice gives it two workers, and the latch counts it twice.
     */
    public final Engine addNode(Node node) {
        if (isStarted()) {
            throw new IllegalStateException("Cannot add nodes when started");
        }
        nodes.add(node);
        return this;
    }

    /**
     * Synchronized so that concurrent adders cannot both pass the duplicate-id check and overwrite
     * each other.
     */
    private synchronized Engine addQueue(int queueId, BlockingQueue<?> queue) {
        if (isStarted()) {
            throw new IllegalStateException("Cannot add queues when started");
        }
        if (queues.containsKey(queueId)) {
            throw new IllegalArgumentException("Queue exists with id: " + queueId);
        }
        queues.put(queueId, queue);
        return this;
    }

    /**
     * LinkedBlockingQueue rejects a maxSize of zero or less with IllegalArgumentException.
     */
    public final Engine addBoundedQueue(int queueId, int maxSize) {
        return addQueue(queueId, Queues.<Message>newBoundedQueue(maxSize));
    }

    public final Engine addUnboundedQueue(int queueId) {
        return addQueue(queueId, Queues.<Message>newUnboundedQueue());
    }

    public final <T> void clearQueue(int queueId) {
        BlockingQueue<T> queue = this.<T>getQueue(queueId).orElseThrow(() -> new IllegalArgumentException("Queue not found: " + queueId));
        queue.clear();
    }

    /**
     * The -1 check returns false before any lookup. Otherwise this waits up to offerTimeoutMs for
     * space, and returns false only if that wait times out.
     */
    public final <T> boolean offerToQueue(int queueId, T queueInput) throws VortexGraphException {
        try {
            long timeoutMs = offerTimeoutMs;
            if (queueId == -1) {
                return false;
            }
            return this.<T>getQueue(queueId).orElseThrow(() -> new IllegalArgumentException("Queue not found: " + queueId))
                    .offer(queueInput, timeoutMs, TimeUnit.MILLISECONDS);
        } catch(InterruptedException e) {
            throw new VortexGraphException("Interrupted while offering data", e);
        }
    }

    /**
     * Uses the non-waiting add(), so callers such as stop() and onStop() never block here.
     */
    public final <T> void enqueue(int queueId, T queueInput) {
        Optional<BlockingQueue<T>> queueOptional = getQueue(queueId);
        try {
            queueOptional.ifPresent(queue -> {
                queue.add(queueInput);
            });
        } catch (IllegalStateException e) {
            // The queue is full; the input is dropped.
        }
    }

    /**
     * Waits at most pollTimeoutMs and returns null on timeout.
     */
    public final <T> T poll(int queueId) throws VortexGraphException {
        try {
            return pollQueue(queueId, pollTimeoutMs);
        } catch(InterruptedException e) {
            throw new VortexGraphException("Interrupted while polling data", e);
        }
    }

    public final <T> T pollQueue(int queueId, long timeoutMs) throws InterruptedException {
        return this.<T>getQueue(queueId).orElseThrow(() -> new IllegalArgumentException("Queue not found: " + queueId))
                .poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Goes through a raw type to retype the stored queue to BlockingQueue<T>; the element type is
     * not checked.
     */
    private <T> Optional<BlockingQueue<T>> getQueue(int queueId) {
        return Optional.ofNullable(queues.get(queueId)).map((@SuppressWarnings("rawtypes") BlockingQueue q) -> q);
    }

    /**
     * True from start() until stop() finishes its shutdown and clears the executor.
     */
    private boolean isStarted() {
        return executor != null;
    }

    /**
     * With no nodes, Executors.newFixedThreadPool(0) throws IllegalArgumentException before any
     * latch wait.
     */
    public final Engine start() throws VortexGraphException {
        if (isStarted()) {
            throw new IllegalStateException("Already started");
        }

        futures.clear();
        nodeRunnables.clear();

        stopping.set(false);
        stopped.set(false);

        final CountDownLatch startLatch = new CountDownLatch(nodes.size());

        executor = Executors.newFixedThreadPool(nodes.size());
        nodeRunnables.clear();

        for (Node node : nodes) {
            Log.i(node.tag, "onInitialize(" + Engine.this + ")");
            // Set before any worker is submitted, so onStart() and onProcess() can already use the
            // engine.
            node.engine = Engine.this;
            nodeRunnables.add(new NodeRunnable(node, startLatch));
        }

        for (NodeRunnable runnable : nodeRunnables) {
            futures.add(executor.submit(runnable));
        }

        try {
            // Returns once every onStart() has returned or thrown. A failed start has already
            // triggered stopAsync(), yet this still returns normally.
            startLatch.await();
        } catch (InterruptedException e) {
            throw new VortexGraphException(e);
        }

        return this;
    }


    /**
     * Called from a node's own thread after it sees stopRequested. A second call for the same node
     * adds it again and uses up another latch count.
     */
    public final void acknowledgeStop(Node node) {
        // Debug message is built but not logged.
        new StringBuilder("acknowledgeNodeStop stack trace =").append(node.getNodeName());
        synchronized(this) {
            acknowledgedNodes.add(node);
        }
        stopLatch.countDown();
    }

    /**
     * Waits in seconds, so each termination wait below lasts 10 s. Returns true only if the pool
     * terminated; it returns false when another stop is already running or the engine is not
     * started.
     */
    public final boolean stop() {
        try {
            return stopWithTimeout(TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new VortexGraphException(e);
        }
    }

    private boolean stopWithTimeout(TimeUnit unit) throws InterruptedException {
        // Debug messages are built but not logged.
        new StringBuilder("stop(10,").append(unit.toString()).append(")");
        new StringBuilder("stack trace =").append(Log.getStackTraceString(new Exception()));

        // Only the caller that flips the flag runs the shutdown. Concurrent stop() and
        // stopAsync() calls return false.
        boolean stopping = this.stopping.compareAndSet(false, true);
        boolean isAlreadyStopped = this.stopped.get();

        if (!stopping || isAlreadyStopped) {
            return false;
        }

        boolean terminated = false;

        synchronized(this) {
            acknowledgedNodes.clear();
        }
        // Must exist before any onStop() call, because a node can acknowledge as soon as its flag
        // is set.
        stopLatch = new CountDownLatch(nodes.size());

        // onStop() sets each node's stopRequested flag; queue nodes also enqueue a STOP message to
        // wake their poll.
        for (Node node : nodes) {
            node.onStop();
        }

        try {
            // Waits at most 5 s; a timeout is not treated as an error here, because the check
            // below lists the missing nodes instead.
            stopLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        StringBuilder errorMessage = new StringBuilder();
        for (Node node : nodes) {
            if (!acknowledgedNodes.contains(node)) {
                errorMessage.append("latch Node didn't acknowledge stop: ").append(node).append(" ").append(node.getNodeName()).append('\n');
            }
        }

        if (errorMessage.length() > 0) {
            reportFatalError("", new IllegalStateException(errorMessage.toString()));
        }


        // onDestroy() sets stopped, which ends each worker loop and the queue-draining spin in
        // QueueProcessorNode.
        for (Node node : nodes) {
            node.onDestroy();
        }

        // Set before the STOP message below, so a pollMany() caller woken by it sees stopped and
        // leaves its loop.
        this.stopped.set(true);

        this.enqueue(inputQueueId, new Message(Message.STOP));
        executor.shutdown();

        try {
            terminated = executor.awaitTermination(10, unit);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Stragglers are interrupted by cancel(true) and given a second 10-unit wait.
        if (!executor.isTerminated() || !terminated) {
            for (Future<?> f : futures) {
                if (!f.isDone() && !f.isCancelled()) {
                    f.cancel(true);
                }
            }

            try {
                terminated = executor.awaitTermination(10, unit);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Clearing this reopens addNode(), addQueue() and start(); start() then resets both flags.
        executor = null;

        return terminated;
    }

    /**
     * Returns at once and runs stop() on a fresh thread.
     */
    public final void stopAsync() {
        // Each call gets its own single-thread executor, and shutdown() lets that thread end once
        // stop() returns.
        ExecutorService stopExecutor = Executors.newSingleThreadExecutor();
        stopExecutor.execute(() -> stop());
        stopExecutor.shutdown();
    }

}
