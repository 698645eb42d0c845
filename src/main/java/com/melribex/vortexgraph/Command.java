/*
 * Declares an empty public class with no fields or methods.
 */
package com.melribex.vortexgraph;

public class Command {
}
