package com.dalviza.melribex.concurrent;

/**
 * Holds the listener types for finishing a melribex.
 */
public class FinishMelribexTask {
    public interface FinishMelribexListener {
    }

    public static class SimpleFinishMelribexListener implements FinishMelribexListener {
    }


}
