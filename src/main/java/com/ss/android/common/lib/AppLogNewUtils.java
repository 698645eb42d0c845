package com.ss.android.common.lib;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks every event as a v3 event before it is passed to AppLog under the "event_v3" category.
 */
public class AppLogNewUtils {
	public static final String EVENT_V3_CATEGORY = "event_v3";

	public static final String EVENT_SIGN = "_event_v3";

	/**
	 * 新的事件打点借口，封装公共参数，建议用这个接口来打点
	 * @param tag 必传参数
	 * @param extras 事件执行的参数
	 *
	 */
	public static void onEventV3(String tag, JSONObject extras) {
		// Nothing is logged for an empty tag, and extras is not touched.
		if (StringUtils.isEmpty(tag)) {
			return;
		}
		if (null == extras) {
			extras = new JSONObject();
		}
		try {
			// The caller's extras object is changed in place, and any existing value under
			// "_event_v3" is overwritten with 1.
			extras.put(EVENT_SIGN, 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		AppLog.onEvent(null, EVENT_V3_CATEGORY
				, tag, null, 0, 0, extras);
	}

	public static final String EVENT_LABEL_TEST = "click_headline";
	public static final String EVENT_TAG_TEST1 = "go_detail";
	public static final String EVENT_TAG_TEST2 = "video_play";
}
