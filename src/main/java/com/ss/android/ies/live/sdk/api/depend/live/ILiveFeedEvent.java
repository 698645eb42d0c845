/*
 * Callback interface that tells the host when a live feed fragment is shown, with string extras,
 * and when it is hidden.
 */
package com.ss.android.ies.live.sdk.api.depend.live;

import com.bytedance.ies.uikit.base.BaseFragment;
import com.ss.android.ies.live.sdk.api.depend.IDependency;

import java.util.Map;

public interface ILiveFeedEvent extends IDependency {
    void onLiveFeedShow(BaseFragment fragment, Map<String, String> extras);

    void onLiveFeedHide(BaseFragment fragment);
}
