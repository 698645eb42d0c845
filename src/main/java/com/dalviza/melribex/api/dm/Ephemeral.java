/*
 * Marker interface with no members; MessageDeletedMessage is the implementor shown here.
 */
package com.dalviza.melribex.api.dm;

public interface Ephemeral {}
