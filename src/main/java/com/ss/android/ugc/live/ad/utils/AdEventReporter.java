/*
 * Static helpers that turn ad moments (slot receipt, show, click, video play, VAST wrapper jumps,
 * errors and viewability) into logged events and tracking-URL pings. Most event methods first
 * build a common JSON payload with buildEventCommonParams, whose log_extra comes from
 * getLogExtraByShowPosition. They then pass that payload to EventLogger and send the ad's tracking
 * URL lists through AdStatsSender. VAST-backed ads also get their impression, tracking, error and
 * viewability URLs sent, with the [ASSETURI] and [ERRORCODE] macros filled in first. No state is
 * kept between calls, and the event methods do nothing when the context or ad is null.
 */
package com.ss.android.ugc.live.ad.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.CollectionUtils;
import com.ss.android.ugc.core.di.ServiceGraph;
import com.ss.android.ugc.core.model.ad.SSAd;
import com.ss.android.ugc.core.model.ad.SSVast;
import com.ss.android.ugc.live.tools.utils.AdStatsSender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReporter {
    /**
     * VAST error codes for the code argument of onVastError; FeedAdValidator passes 200 when a
     * VAST document fails to parse.
     */
    public static final int VAST_ERROR_CODE_TRAFFICKING_ERROR = 200;
    public static final int VAST_ERROR_CODE_DISPLAY = 405;
    public static final int VAST_ERROR_CODE_TIMEOUT = 402;
    public static final int VAST_ERROR_CODE_FILE_NOT_FOUND = 401;
    public static final int VAST_ERROR_CODE_GENERAL_ERROR = 400;

    /**
     * Chooses which log-extra string an event carries. Positions 1, 7 and 8 share the ad's regular
     * log extra, and position 6 uses the draw log extra. A null ad yields an empty string before
     * the position is checked. With a non-null ad, any other position throws
     * IllegalArgumentException.
     */
    public static String getLogExtraByShowPosition(SSAd ad, @SSAd.SSAdDisplayPosition int showPosition) {
        if (ad == null) {
            return "";
        } else {
            switch (showPosition) {
                case 1:
                case 7:
                case 8:
                    return ad.getLogExtra();
                case 6:
                    return ad.getDrawLogExtra();
                default:
                    throw new IllegalArgumentException("Unknown display position");
            }
        }
    }

    /**
     * No duration and no refer, so neither optional key is written.
     */
    public static JSONObject buildEventCommonParams(SSAd ad, @SSAd.SSAdDisplayPosition int showPosition) {
        return buildEventCommonParams(ad, showPosition, 0L, "");
    }

    /**
     * Refer only; a duration of 0 keeps the duration key out.
     */
    public static JSONObject buildEventCommonParams(SSAd ad, @SSAd.SSAdDisplayPosition int showPosition, String eventRefer) {
        return buildEventCommonParams(ad, showPosition, 0, eventRefer);
    }

    public static JSONObject buildEventCommonParams(SSAd ad, @SSAd.SSAdDisplayPosition int showPosition, long duration) {
        return buildEventCommonParams(ad, showPosition, duration, "");
    }

    /**
     * Builds the shared payload. is_ad_event is always 1 and log_extra is always set, while
     * duration is added only when positive and refer only when non-empty. For example, duration 0
     * and refer video give is_ad_event 1, log_extra and refer video. A JSONException makes the
     * method return null rather than a partial object. An unknown show position lets the
     * IllegalArgumentException from getLogExtraByShowPosition propagate.
     */
    public static JSONObject buildEventCommonParams(SSAd ad, @SSAd.SSAdDisplayPosition int showPosition, long duration, String eventRefer) {
        JSONObject params = new JSONObject();

        try {
            params.put("is_ad_event", 1);
            params.put("log_extra", getLogExtraByShowPosition(ad, showPosition));
            if (duration > 0L) {
                params.put("duration", duration);
            }

            if (!TextUtils.isEmpty(eventRefer)) {
                params.put("refer", eventRefer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }

        return params;
    }

    /**
     * Logs wrapper_jump_finish with refer wrapper_link and the wrapper count nested as
     * ad_extra_data.vast_wrapper_count, using the context from the service graph.
     */
    public static void onWrapperJumpFinishEvent(SSAd ad, int wrapperCount) {
        Context context = ServiceGraph.combinationGraph().context();
        if (ad != null && context != null) {
            // Show type 1 maps to display position 1 and the feed_ad tag; every other show type
            // maps to position 6 and draw_ad, which selects the draw log extra.
            int showPosition = ad.getShowType() == 1 ? 1 : 6;
            String tag = ad.getShowType() == 1 ? "feed_ad" : "draw_ad";
            JSONObject extraInfo = ad.buildEventCommonParams(showPosition, "wrapper_link");
            JSONObject ad_extra_data = new JSONObject();

            try {
                ad_extra_data.put("vast_wrapper_count", wrapperCount);
                // If adding the nested object fails, the event is still logged with whatever
                // extraInfo holds.
                extraInfo.put("ad_extra_data", ad_extra_data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            EventLogger.onEvent(context, tag, "wrapper_jump_finish", ad.getId(), 0L, extraInfo);
        }
    }

    /**
     * Logs ad_slot_receive with only the common params; FeedAdValidator calls this when the
     * symphony SDK path did not report the slot.
     */
    public static void onAdSlotReceive(SSAd ad) {
        Context context = ServiceGraph.combinationGraph().context();
        if (ad != null && context != null) {
            // Same show-type mapping as in onWrapperJumpFinishEvent.
            int showPosition = ad.getShowType() == 1 ? 1 : 6;
            String tag = ad.getShowType() == 1 ? "feed_ad" : "draw_ad";
            JSONObject params = ad.buildEventCommonParams(showPosition);
            EventLogger.onEvent(context, tag, "ad_slot_receive", ad.getId(), 0L, params);
        }
    }

    /**
     * Feed impressions use display position 1, with refer video or image depending on whether the
     * ad is a video ad.
     */
    public static void onFeedShow(Context context, SSAd ad) {
        if (context != null && ad != null) {
            onShowEvent(context, ad, "feed_ad", ad.isVideoAd() ? "video" : "image", 1);
        }
    }

    /**
     * A tap on the feed cell logs a click with click tracking; non-video app ads also log
     * click_start with the same refer.
     */
    public static void onFeedCellClick(Context context, SSAd ad) {
        if (context != null && ad != null) {
            String refer = ad.isVideoAd() ? "video" : "image";
            onClickEvent(context, ad, "feed_ad", refer, 1, true);
            if (!ad.isVideoAd() && ad.isAppAd()) {
                onCommonEvent(context, ad, "feed_ad", "click_start", refer, 1);
            }
        }
    }

    public static void onFeedActionClick(Context context, SSAd ad) {
        if (context != null && ad != null) {
            // Refer is download_button only when the ad type string equals app, otherwise
            // more_button; click_start then follows for any ad whose isAppAd is true.
            String refer = TextUtils.equals(ad.getType(), "app") ? "download_button" : "more_button";
            onClickEvent(context, ad, "feed_ad", refer, 1, true);
            if (ad.isAppAd()) {
                onCommonEvent(context, ad, "feed_ad", "click_start", refer, 1);
            }
        }
    }

    public static void onShowEvent(Context context, SSAd ad, String tag, String eventRefer, @SSAd.SSAdDisplayPosition int displayPosition) {
        if (context != null && ad != null) {
            // Ads holding an SDK native ad (symphony type 2, set by
            // FeedAdValidator.loadSymphonyAd) report the show through SymphonyEventHelper instead
            // of EventLogger. The show tracking URLs are sent in both cases.
            if (ad.getSymphonyType() == 2 && ad.getSdkAdInfo() != null) {
                SymphonyEventHelper.onSymphonyShow(context, ad, displayPosition);
            } else {
                JSONObject extraInfo = buildEventCommonParams(ad, displayPosition, eventRefer);
                EventLogger.onEvent(context, tag, "show", ad.getId(), 0L, extraInfo);
            }

            AdStatsSender.sendAdsStats(ad.getTrackUrlList(), context, false);
            // VAST impression URLs are pinged in addition to the regular trackers, but only when
            // that list is non-empty.
            if (ad.getVastInfo() != null && !CollectionUtils.isEmpty(ad.getVastInfo().getImpressions())) {
                AdStatsSender.sendAdsStats(ad.getVastInfo().getImpressions(), context, false);
            }

        }
    }

    /**
     * Logs a click and pings the click tracking URLs. When isSendClickTrack is true, it first
     * sends a realtime_click v3 event whose flat string map holds the tag, the ad id as value, and
     * every common param whose string form is non-empty. It then marks the legacy payload with
     * has_v3 set to 1.
     */
    public static void onClickEvent(Context context, SSAd ad, String tag, String eventRefer, @SSAd.SSAdDisplayPosition int displayPosition, boolean isSendClickTrack) {
        if (context != null && ad != null) {
            JSONObject extraInfo = buildEventCommonParams(ad, displayPosition, eventRefer);
            if (isSendClickTrack) {
                try {
                    Map<String, String> extrasMap = new HashMap();
                    extrasMap.put("tag", tag);
                    extrasMap.put("value", String.valueOf(ad.getId()));
                    String key;
                    if (extraInfo != null) {
                        // getString renders the integer is_ad_event as "1". So a payload of
                        // is_ad_event 1, empty log_extra and refer video becomes tag, value,
                        // is_ad_event "1" and refer "video"; the empty log_extra is dropped.
                        Iterator iterator = extraInfo.keys();

                        while (iterator.hasNext()) {
                            key = (String) iterator.next();
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(extraInfo.getString(key))) {
                                extrasMap.put(key, extraInfo.getString(key));
                            }
                        }
                    }

                    EventLogger.onEventV3("realtime_click", extrasMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // has_v3 is added after the v3 map is built, so only the legacy click event
                    // carries it.
                    extraInfo.put("has_v3", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            EventLogger.onEvent(context, tag, "click", ad.getId(), 0L, extraInfo);
            // Click trackers are sent with the flag true, while the show, play, error and
            // viewability sends here pass false.
            AdStatsSender.sendAdsStats(ad.getClickTrackUrlList(), context, true);
        }
    }

    /**
     * Builds the common params from displayPosition and eventRefer, then delegates to the overload
     * below, which callers holding a payload can call directly.
     */
    public static void onPlayEvent(Context context, SSAd ad, String tag, String eventName, String eventRefer, List<String> eventNames, @SSAd.SSAdDisplayPosition int displayPosition) {
        if (context != null && ad != null) {
            JSONObject commonParams = buildEventCommonParams(ad, displayPosition, eventRefer);
            onPlayEvent(context, ad, tag, eventName, eventRefer, eventNames, displayPosition, commonParams);
        }
    }

    /**
     * Logs eventName through EventLogger unless the ad holds an SDK native ad. For VAST ads it
     * then pings the creative's tracking URLs for each name in eventNames. Without VAST info, with
     * no event names, or when VastParser finds no creative, only the log event happens.
     */
    public static void onPlayEvent(Context context, SSAd ad, String tag, String eventName, String eventRefer, List<String> eventNames, @SSAd.SSAdDisplayPosition int displayPosition, JSONObject commonParams) {
        if (context != null && ad != null) {
            if (ad.getSymphonyType() != 2 || ad.getSdkAdInfo() == null) {
                EventLogger.onEvent(context, tag, eventName, ad.getId(), 0L, commonParams);
            }

            String playingUrl = ad.getPlayingUrl();
            if (ad.getVastInfo() != null && !CollectionUtils.isEmpty(eventNames)) {
                SSVast.VastCreative vastCreative = VastParser.getVastCreative(ad);
                if (vastCreative == null) {
                    return;
                }

                Iterator eventIterator = eventNames.iterator();

                while (true) {
                    while (eventIterator.hasNext()) {
                        String event = (String) eventIterator.next();
                        // Each event name is looked up in the creative's tracking map. A missing
                        // map or name gives a null list, which the else branch passes on as is.
                        List<String> trackingUrlList = vastCreative.getTrackingUrlCollection() == null ? null : (List) vastCreative.getTrackingUrlCollection().get(event);
                        // Fill the [ASSETURI] macro of the VAST tracking URLs with the playing URL
                        if (!TextUtils.isEmpty(playingUrl) && !CollectionUtils.isEmpty(trackingUrlList)) {
                            List<String> urlList = new ArrayList();
                            Iterator urlIterator = trackingUrlList.iterator();

                            while (urlIterator.hasNext()) {
                                String trackingUrl = (String) urlIterator.next();
                                if (trackingUrl.contains("[ASSETURI]")) {
                                    try {
                                        trackingUrl = trackingUrl.replace("[ASSETURI]", URLEncoder.encode(playingUrl, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                urlList.add(trackingUrl);
                            }

                            AdStatsSender.sendAdsStats(urlList, context, false);
                        } else {
                            AdStatsSender.sendAdsStats(trackingUrlList, context, false);
                        }
                    }

                    // The outer loop runs once: after every event name has been processed, the
                    // method returns.
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Logs one named event with the common params and no tracking-URL pings.
     */
    public static void onCommonEvent(Context context, SSAd ad, String tag, String event, String eventRefer, @SSAd.SSAdDisplayPosition int displayPosition) {
        if (context != null && ad != null) {
            JSONObject commonParams = buildEventCommonParams(ad, displayPosition, eventRefer);
            EventLogger.onEvent(context, tag, event, ad.getId(), 0L, commonParams);
        }
    }

    /**
     * Pings each non-empty VAST error URL after substituting [ERRORCODE] with the numeric code and
     * [ASSETURI] with the URL-encoded asset URI; code 405 turns [ERRORCODE] into 405. Nothing is
     * sent unless the ad has VAST info with at least one error URL.
     */
    public static void onVastError(Context context, SSAd ad, int code, String assetUri) {
        if (context != null && ad != null && ad.getVastInfo() != null && !CollectionUtils.isEmpty(ad.getVastInfo().getError())) {
            List<String> urlList = new ArrayList();
            Iterator errorIterator = ad.getVastInfo().getError().iterator();

            while (errorIterator.hasNext()) {
                String errorUrl = (String) errorIterator.next();
                if (!TextUtils.isEmpty(errorUrl)) {
                    try {
                        if (errorUrl.contains("[ERRORCODE]")) {
                            errorUrl = errorUrl.replace("[ERRORCODE]", String.valueOf(code));
                        }

                        if (errorUrl.contains("[ASSETURI]")) {
                            errorUrl = errorUrl.replace("[ASSETURI]", URLEncoder.encode(assetUri, "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    urlList.add(errorUrl);
                }
            }

            AdStatsSender.sendAdsStats(urlList, context, false);
        }
    }

    /**
     * Sends either the viewable or the not-viewable URL list from the VAST view-impression block,
     * chosen by the flag. Nothing is sent when that block is absent.
     */
    public static void onViewableImpressionEvent(Context context, SSAd ad, boolean viewable) {
        if (context != null && ad != null && ad.getVastInfo() != null && ad.getVastInfo().getViewImpression() != null) {
            if (viewable) {
                AdStatsSender.sendAdsStats(ad.getVastInfo().getViewImpression().getViewable(), context, false);
            } else {
                AdStatsSender.sendAdsStats(ad.getVastInfo().getViewImpression().getNotViewable(), context, false);
            }
        }
    }
}
