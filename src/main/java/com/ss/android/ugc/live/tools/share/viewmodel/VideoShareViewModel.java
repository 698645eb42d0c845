/*
 * Sends a judging request for a video and publishes the outcome as a Boolean LiveData. The request
 * runs on the IO scheduler; success posts true and any error posts false. The subscription goes
 * through addDisposable, so clearing the ViewModel disposes it.
 */
package com.ss.android.ugc.live.tools.share.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.tools.share.api.VideoShareApi;
import com.ss.android.ugc.live.tools.utils.rxutils.RxViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VideoShareViewModel extends RxViewModel {

    /**
     * Holds no value until the first request finishes; each later request overwrites it with its
     * own result.
     */
    private MutableLiveData<Boolean> judgingStatus = new MutableLiveData<>();

    private VideoShareApi videoShareApi;

    public VideoShareViewModel() {
        videoShareApi = EnvUtils.liveStreamService().createApi(VideoShareApi.class);
    }

    public void startJudgingVideo(String apiKey, String apiUserId, String videoServerId,
            String userToken, String deviceId) {
        addDisposable(videoShareApi.doJudgingOpenration(apiKey, apiUserId, videoServerId, userToken,
                deviceId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> judgingStatus.postValue(true),
                        throwable -> judgingStatus.postValue(false)));
    }

    public MutableLiveData<Boolean> getJudingStatus() {
        return judgingStatus;
    }

}
