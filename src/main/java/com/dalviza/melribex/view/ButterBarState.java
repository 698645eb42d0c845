package com.dalviza.melribex.view;

/**
 * The states of a {@link ButterBar}, kept in its int state field.
 */
final class ButterBarState {
    static final int HIDDEN = 0;
    static final int SHOWING = 1;
    static final int SHOWN = 2;
    static final int HIDING = 3;

    private ButterBarState() {
    }
}
