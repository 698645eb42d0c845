package com.dalviza.melribex.main;

/**
 * Handles each visibility and selection event itself, then passes it to getDelegate(). Nothing is
 * forwarded while that returns null.
 */
public abstract class MainFragmentDelegate extends MainFragment {

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.setMenuVisibility(menuVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void onMainFragmentReSelected2() {
        super.onMainFragmentReSelected2();
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.onMainFragmentReSelected2();
    }

    @Override
    public final void onMainFragmentSelected2() {
        super.onMainFragmentSelected2();
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.onMainFragmentSelected2();
    }

    @Override
    public final void onMainFragmentUnSelected2() {
        super.onMainFragmentUnSelected2();
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.onMainFragmentUnSelected2();
    }

    @Override
    public final void onMainFragmentScrollComplete2() {
        super.onMainFragmentScrollComplete2();
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.onMainFragmentScrollComplete2();
    }

    /**
     * May return null. It is called again on every event, so a swapped child receives later
     * events.
     */
    public abstract MainFragment getDelegate();
}
