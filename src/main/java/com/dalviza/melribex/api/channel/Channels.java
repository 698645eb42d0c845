package com.dalviza.melribex.api.channel;

/**
 * Declares no members, so there is no state or behavior here to keep in sync.
 */
public class Channels {
}
