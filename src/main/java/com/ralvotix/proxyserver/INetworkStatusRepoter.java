/*
 * An empty interface that declares no methods for implementers.
 */
package com.ralvotix.proxyserver;

public interface INetworkStatusRepoter {

}
