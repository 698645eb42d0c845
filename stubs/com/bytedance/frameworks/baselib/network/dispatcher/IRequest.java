/*
 * Stand-in for com.bytedance.frameworks.baselib.network.dispatcher.IRequest of the vendor network
 * library (no source or artifact here): a request that a dispatcher thread takes from its queue
 * and runs.
 */
package com.bytedance.frameworks.baselib.network.dispatcher;

public interface IRequest extends Runnable {
}
