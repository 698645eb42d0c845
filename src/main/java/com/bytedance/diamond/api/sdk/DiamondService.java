/*
 * Declares the service contract that callers look up by class through DiamondServiceManager.
 * GlobalStateMonitor, for example, fetches it on every activity resume and calls resumeSDKDialog
 * when an implementation is registered.
 */
package com.bytedance.diamond.api.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bytedance.diamond.api.common.RequestCallback;
import com.bytedance.diamond.api.common.WsMsg;
import com.bytedance.diamond.api.task.TaskCompleteInfo;

import java.util.Map;

public interface DiamondService {

    void updateSettings(boolean force);

    boolean hasSettings();

    String getDeviceToken();

    String getInviteSchema();

    boolean canShowInviteTip();

    boolean canShowTabTip();

    Class<? extends Fragment> getMainFestivalFragmentClass();

    Fragment newMainFestivalFragment();

    boolean isMainFestivalBeforeStarted();

    boolean isMainFestivalStarted();

    boolean isMainFestivalFinished();

    void openSchema(Context context, @NonNull String schema);

    void parseWsMsg(WsMsg wsMsg);

    void resumeSDKDialog();

    /**
     * The returned int is constrained by the RedPacketRainStatus annotation.
     */
    @RedPacketRainStatus
    int getRedPacketActivityStatus();

    /**
     * Returns nothing. The callback's type parameter is TaskCompleteInfo, the same Parcelable
     * response type defined with the task beans.
     */
    void finishTask(int useBonus, long taskId, Map<String, String> map,
            RequestCallback<TaskCompleteInfo> requestCallback);
}
