/*
 * Runs a subclass's HTTP work and reports start, error and finish to a callbacks object on a
 * looper thread, the main one by default. execute wraps doExecute with those reports. Each report
 * becomes a Message, and ReflectionCallbacks maps its code to an annotated method.
 */
package com.dalviza.melribex.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalviza.melribex.Log;

import java.io.IOException;

public abstract class AbstractHttpCommand<S, C extends AbstractHttpCommand.Callbacks> extends AbstractHttpDSL implements HttpCommand {

    private Handler handler;

    /**
     * May stay null, in which case ReflectionCallbacks ignores every report.
     */
    public C callbacks;

    // Codes: -188 start, -187 error, -189 finish
    public static class Callbacks {

        @ReflectionCallbacks.Callback(code = -188)
        public void onStart() { }

        @ReflectionCallbacks.Callback(code = -187)
        public void onError(Throwable error) {
            Log.error("Fg/HttpClient", "Error in callbacks", error);
        }

        @ReflectionCallbacks.Callback(code = -189)
        public void onFinish(boolean success) { }

    }

    public AbstractHttpCommand() {
        this(Looper.getMainLooper());
    }

    private AbstractHttpCommand(Looper looper) {
        initHandler(looper);
    }

    @Override
    public final void execute(HttpClient client) throws HttpException, IOException {
        boolean success = false;
        // Because the catch takes any Throwable, a doExecute failure never leaves execute; callers
        // learn of it only through onError and then onFinish(false).
        try {
            dispatchCallback(-188);
            doExecute(client);
            success = true;
        } catch (Throwable e) {
            Log.error("Fg/HttpClient", "Error executing command", e);
            notifyError(e);
        } finally {
            // Responses opened through send are disconnected here, before onFinish is delivered,
            // so doExecute must read any body it needs before returning.
            closeResponses();
            dispatchCallback(-189, success);
        }
    }

    public final void initHandler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                AbstractHttpCommand.this.dispatchMessage(msg);
            }
        };
    }

    public final void dispatchCallback(int code, Object ... args) {
        Message msg = handler.obtainMessage(code, args);
        Thread handlerThread = handler.getLooper().getThread();
        // On the looper's own thread the callback runs at once; on any other thread it is queued
        // and runs after this call returns.
        if (Thread.currentThread().equals(handlerThread)) {
            dispatchMessage(msg);
        } else {
            handler.sendMessage(msg);
        }
    }

    protected final void dispatchMessage(Message msg) {
        try {
            // msg.obj is the varargs array built by dispatchCallback, so onFinish receives its
            // boolean boxed as the single element.
            ReflectionCallbacks.invoke(callbacks, msg.what, (Object[])msg.obj);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void notifyError(Throwable e) {
        dispatchCallback(-187, e);
    }

    /**
     * Replaces the callbacks and returns this command, so a call can be chained into execute.
     */
    @SuppressWarnings("unchecked")
    public final S setCallbacks(C callbacks) {
        this.callbacks = callbacks;
        // The unchecked cast holds only when S is the concrete subclass itself.
        return (S) this;
    }

    /**
     * This command as its own type S.
     */
    @SuppressWarnings("unchecked")
    public final S self() {
        return (S) this;
    }

    protected abstract void doExecute(HttpClient httpClient) throws HttpException, IOException;

}
