package com.dalviza.melribex.feed;

/**
 * Controls the comment box on a melribex detail screen.
 */
interface DetailCommentBoxHelper {
    void showCommentBox();
    void hideCommentBox();
    void updateCommentBox();
}
