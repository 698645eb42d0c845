/*
 * Decides whether a feed item's ad can be shown, enriching the SSAd along the way. valid first
 * tries to load a VAST ad from the ad's vast string. Then, when the I18N_SUPPORT_SDK_AD setting is
 * 1 and aggregation SDK data exists, it asks the symphony SDK for a native ad. Each successful
 * load sets the ad's symphony type, and the SDK path runs second, so its marking wins when both
 * succeed. Slot receipt is reported for every item that yields an ad.
 */
package com.ss.android.ugc.live.ad.validator;

import android.text.TextUtils;

import com.bytedance.ad.symphony.SymphonyManager;
import com.bytedance.ad.symphony.ad.nativead.ExternalNativeAd;
import com.bytedance.ad.symphony.ad.nativead.NativeAd;
import com.bytedance.ad.symphony.common.AdRequestParams;
import com.bytedance.ad.symphony.common.SymphonyEvents;
import com.bytedance.ad.symphony.model.AdBoard;
import com.ss.android.ugc.core.di.ServiceGraph;
import com.ss.android.ugc.core.model.ad.SSAd;
import com.ss.android.ugc.core.model.ad.SSVast;
import com.ss.android.ugc.core.model.feed.FeedItem;
import com.ss.android.ugc.live.ad.utils.AdEventReporter;
import com.ss.android.ugc.live.ad.utils.VastParser;
import com.ss.android.ugc.live.feed.ad.FeedAdUtils;
import com.ss.android.ugc.live.feed.ad.FeedAdValidatorApi;
import com.ss.android.ugc.live.setting.SettingKeys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdValidator implements FeedAdValidatorApi {
    @Override
    public boolean valid(FeedItem feedItem) {
        if (feedItem != null && feedItem.item != null) {
            SSAd ad = FeedAdUtils.fromFeed(feedItem);
            if (ad == null) {
                return false;
            } else {
                boolean result = false;
                if (!TextUtils.isEmpty(ad.getVast())) {
                    result = this.loadVastAd(ad);
                }

                // Only a setting value of exactly 1 enables SDK ads. The result is OR-ed, so a
                // failed SDK load never cancels a VAST success.
                if ((Integer) SettingKeys.I18N_SUPPORT_SDK_AD.getValue() == 1 && ad.getAggregationSdk() != null) {
                    result |= this.loadSymphonyAd(ad);
                }

                this.reportAdSlotReceive(ad);
                // An item counts as valid if either load succeeded or the ad passes isAdValid. For
                // example, a failed VAST parse and no SDK data leave result false, but an ad with
                // id 42 and type app is still valid.
                return result || this.isAdValid(ad);
            }
        } else {
            return false;
        }
    }

    /**
     * Parses the aggregation SDK data as JSON, builds an AdBoard from its common_data object, and
     * requests the next native ad with a feed_ad or draw_ad tag chosen by show type. An
     * ExternalNativeAd is rejected without changing the ad. Any other ad is marked symphony type 2
     * and type sdk and stored, which routes later show events through SymphonyEventHelper. Any
     * exception yields false.
     */
    private boolean loadSymphonyAd(SSAd ad) {
        boolean result = false;
        if (ad == null) {
            return false;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(ad.getAggregationSdk().toString());
                if (jsonObject.has("common_data")) {
                    JSONObject common_data = jsonObject.getJSONObject("common_data");
                    AdBoard adBoard = AdBoard.parseAdBoard(common_data);
                    if (adBoard != null) {
                        String tag = "";
                        if (ad.getShowType() == 1) {
                            tag = "feed_ad";
                        } else {
                            tag = "draw_ad";
                        }

                        AdRequestParams adRequestParams = new AdRequestParams();
                        adRequestParams.mTag = tag;
                        NativeAd symphonyAd = SymphonyManager.getInstance().getNativeAdManager().getNextAd(adBoard, adRequestParams);
                        if (symphonyAd != null) {
                            if (symphonyAd instanceof ExternalNativeAd) {
                                return false;
                            }

                            ad.setSymphonyType(2);
                            ad.setType("sdk");
                            ad.setSdkAdInfo(symphonyAd);
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

    }

    /**
     * Parses the VAST string; a null result for a non-empty string reports error code 200 with no
     * asset URI. On success, the ad becomes symphony type 1 with its VAST info. Wrapper documents
     * go through VastParser.fromWrapper, while inline ones are filled by VastParser.fillVastInfo.
     */
    private boolean loadVastAd(SSAd ad) {
        boolean result = false;
        if (ad != null) {
            SSVast ssVast = VastParser.parse(ad.getVast());
            if (ssVast == null) {
                if (!TextUtils.isEmpty(ad.getVast())) {
                    AdEventReporter.onVastError(ServiceGraph.combinationGraph().context(), ad, 200, null);
                }
            } else {
                ad.setSymphonyType(1);
                ad.setVastInfo(ssVast);
                if (ssVast.isWrapper()) {
                    VastParser.fromWrapper(ad);
                } else {
                    VastParser.fillVastInfo(ad);
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Fallback check used when neither loader succeeds: the id must be positive and the type
     * non-empty.
     */
    private boolean isAdValid(SSAd ad) {
        return ad != null && ad.getId() > 0L && !TextUtils.isEmpty(ad.getType());
    }

    /**
     * Reports slot receipt through SymphonyEvents when SDK data with a parseable AdBoard exists,
     * and otherwise through AdEventReporter.onAdSlotReceive. A missing common_data makes
     * getJSONObject throw; that exception is caught, so the app event is sent instead.
     */
    private void reportAdSlotReceive(SSAd ad) {
        if (ad != null) {
            boolean isSymphonyAdSlotReceive = false;
            if ((Integer) SettingKeys.I18N_SUPPORT_SDK_AD.getValue() == 1 && ad.getAggregationSdk() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(ad.getAggregationSdk().toString());
                    JSONObject common_data = jsonObject.getJSONObject("common_data");
                    AdBoard adBoard = AdBoard.parseAdBoard(common_data);
                    if (adBoard != null) {
                        isSymphonyAdSlotReceive = true;
                        String tag = "";
                        if (ad.getShowType() == 1) {
                            tag = "feed_ad";
                        } else {
                            tag = "draw_ad";
                        }

                        // Show type 1 gives position 1 and any other gives 6, matching the tag
                        // chosen above.
                        int pos = ad.getShowType() == 1 ? 1 : 6;
                        SymphonyEvents.triggerAdSlotReceiveEvent(adBoard, tag, this.jsonToMap(ad.buildEventCommonParams(pos)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Fall back to the app's own event when the SDK did not report the slot
            if (!isSymphonyAdSlotReceive) {
                AdEventReporter.onAdSlotReceive(ad);
            }
        }

    }

    /**
     * Copies each top-level key into a map, keeping the values as stored, so nested objects stay
     * JSONObjects. Null input gives null, and an exception partway through returns the entries
     * copied so far.
     */
    private Map<String, Object> jsonToMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            Map ret = new HashMap();

            try {
                Iterator iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    ret.put(key, jsonObject.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
    }
}
