/*
 * Declares an empty package-private marker interface with no methods.
 */
package com.ralvotix.proxyserver;

interface Task { }
