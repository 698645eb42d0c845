package com.dalviza.melribex.feed;

import android.support.v7.widget.RecyclerView;

import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * What an overflow helper needs from its host: the activity, the list and the melribex.
 */
public interface OverflowHelperView {

    RxBaseActivity getActivity();

    RecyclerView getRecyclerView();

    Melribex getMelribex();

}
