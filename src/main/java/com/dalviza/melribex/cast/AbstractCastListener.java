/*
 * Declares an abstract generic class that has a type parameter but no members.
 */
package com.dalviza.melribex.cast;

public abstract class AbstractCastListener<T> {}
