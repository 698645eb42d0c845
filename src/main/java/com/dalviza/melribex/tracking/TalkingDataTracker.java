/*
 * Forwards events to TCAgent. The constructor passes the context and an app id from string
 * resources to TCAgent and keeps the context for every onEvent call. Custom dimensions are never
 * sent, and screen views are ignored.
 */
package com.dalviza.melribex.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.dalviza.melribex.R;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class TalkingDataTracker extends Tracker {

    private Context context;

    public TalkingDataTracker(Context context) {
        this.context = context;
        TCAgent.a(context, context.getString(R.string.td_app_id));
    }

    @Override
    public final void sendEvent(String category, String event, String label, Number value,
                                CustomDimension... dimensions) {
        Map<String, Object> vars = new HashMap<>();
        // Label and value are put only when present, so an event with neither sends an empty map.
        if (!TextUtils.isEmpty(label)) {
            vars.put("label", label);
        }
        if (value != null) {
            vars.put("value", value);
        }
        TCAgent.onEvent(context, category, event, vars);
    }

    @Override
    public final void sendScreen(String screenName, CustomDimension... dimensions) {
        // Ignore
    }
}
