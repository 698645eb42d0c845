/*
 * Abstract AbsFragment subtype whose implementations receive, through setParams, an
 * IEnterRecordCallBack with its one onEnterKarakoRecord notification.
 */
package com.ss.android.ugc.live.shortvideo.karaok.model;

import com.bytedance.ies.uikit.base.AbsFragment;

public abstract class IKaraokFragment extends AbsFragment {
    public abstract void setParams(IEnterRecordCallBack iEnterRecordCallBack);

    public interface IEnterRecordCallBack {
        void onEnterKarakoRecord();
    }
}
