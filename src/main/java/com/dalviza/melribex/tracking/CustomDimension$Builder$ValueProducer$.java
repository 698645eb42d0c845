/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalviza.melribex.tracking;

public class CustomDimension$Builder$ValueProducer$ {}
