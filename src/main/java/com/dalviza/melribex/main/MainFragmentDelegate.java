/*
 * Main fragment that passes menu visibility, the user-visible hint and each selection or scroll
 * hook on to whatever getDelegate returns, always running its own version first. The hook
 * overrides are final, so subclasses can change hook behaviour only through the delegate. With a
 * null delegate, only this fragment's own handling runs.
 */
package com.dalviza.melribex.main;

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
    public final void onMainFragmentReSelected() {
        super.onMainFragmentReSelected();
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.onMainFragmentReSelected();
    }

    @Override
    public final void onMainFragmentSelected() {
        super.onMainFragmentSelected();
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.onMainFragmentSelected();
    }

    @Override
    public final void onMainFragmentUnSelected() {
        super.onMainFragmentUnSelected();
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.onMainFragmentUnSelected();
    }

    @Override
    public final void onMainFragmentScrollComplete() {
        super.onMainFragmentScrollComplete();
        MainFragment delegate = getDelegate();
        if (delegate != null) delegate.onMainFragmentScrollComplete();
    }

    /**
     * May return null, and every forwarder checks for that. It is called again on each event, so
     * the delegate can change between calls.
     */
    public abstract MainFragment getDelegate();
}
