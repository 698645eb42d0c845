/*
 * Contract for a bit-rate component that loads and syncs a bit-rate table, picks play URLs for a
 * video, and receives measured speed samples; Type names its two kinds.
 */
package com.ss.android.ugc.core.player;

import com.ss.android.ugc.core.model.media.QualityModel;
import com.ss.android.ugc.core.model.media.VideoModel;

public interface IBitRateManager {

    Type type();

    void loadFromLocal();

    /**
     * 同步云端码率表
     */
    void syncBitRateConfig();

    /**
     * 调整预加载url的播放链接
     */
    void regulate(VideoModel model, SizeProvider provider);

    /**
     * 返回码率对应的播放链接
     */
    QualityModel getBRPrepareUrls(String uri, VideoModel videoModel);

    Integer getBitRateInteger(VideoModel videoModel);

    void monitorVideoSpeed(double speed, double durationInSeconds);

    enum Type {
        NewVideoCacheBitRate, VideoCacheBitRate
    }

    /**
     * Supplies total and already preloaded byte counts per URL, used when regulate adjusts preload
     * links.
     */
    interface SizeProvider {
        long getVideoSize(String url);
        long getPreloadedSize(String url);
    }
}
