package com.dalviza.melribex.util;

public class SwipeDownFromTopDetector {

    /**
     * Gesture phases; this class declares them but holds no transitions.
     */
    enum State {

        SCROLLING_DOWN,

        SCROLLING_UP,

        IDLE_AFTER_SCROLLING_UP,

        DRAGGING_AFTER_SCROLLING_UP,

        SETTLING_AFTER_SCROLLING_UP,
    }
}
