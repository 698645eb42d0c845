/*
 * Stand-in for com.ss.android.medialib.presenter.IMediaConcatView of the vendor media SDK (no
 * source or artifact here): the view told when recorded fragments have been joined.
 */
package com.ss.android.medialib.presenter;

public interface IMediaConcatView {
    /** ret is 0 on success, negative on failure. */
    void onConcatFinished(int ret);
}
