/*
 * Reports that a user picked a share destination. sendEvent first sends "Share Selected" with the
 * properties map to trackAmplitude and trackAppboy. It then turns the chosen intent's component
 * into a target name and passes it to shareSelected. The call also carries the current location,
 * the content id, the recommendation flag and id, the source and the "Share Prompt" property.
 */
package com.dalviza.melribex.metrics.events.melribex;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dalviza.melribex.activity.melribex.CopyShareLinkActivity;
import com.dalviza.melribex.bytedance.applog.TTEventDefinition;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.dm.create.DirectMessageShareMelribexToRoomActivity;
import com.dalviza.melribex.feed.MelribexSaveToDeviceActivity;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.metrics.MetricsGlobals;

import java.util.HashMap;
import java.util.Map;

public class MelribexShareEvent extends AbstractMetricsEvent {
    private final Activity activity;
    public Map<String, Object> properties;
    public String contentId;
    public String defaultTarget;
    public String source;
    public String recommendationRequestId;
    public Intent intent;

    /**
     * Starts with an empty properties map. Callers add entries or replace the map before sending.
     */
    public MelribexShareEvent(Activity activity) {
        this.activity = activity;
        this.properties = new HashMap<>();
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude("Share Selected", properties);
        trackAppboy("Share Selected", properties);
        TTEventDefinition definition = TTEventUtils.getInstance().events();
        String location = MetricsGlobals.getCurrentGlobals().getLocation().orElse(null);
        String target;
        // Falls back to defaultTarget when there is no intent, no component or no package name.
        if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName() != null) {
            String packageName = intent.getComponent().getPackageName();
            String className = intent.getComponent().getClassName();
            // Map the chosen share component to its tracking target name
            switch (packageName) {
                case "com.facebook.katana":
                    target = "Facebook";
                    break;
                case "com.instagram.android":
                    target = "Instagram";
                    break;
                // Both messaging packages report the same "TextMessage" target.
                case "com.android.mms":
                case "com.google.android.apps.messaging":
                    target = "TextMessage";
                    break;
                case "com.google.android.youtube":
                    target = "Youtube";
                    break;
                case "com.tumblr":
                    target = "Tumblr";
                    break;
                case "com.whatsapp":
                    target = "WhatsApp";
                    break;
                case "com.facebook.orca":
                    target = "Messenger";
                    break;
                case "jp.naver.line.android":
                    target = "Line";
                    break;
                case "kik.android":
                    target = "Kik";
                    break;
                case "com.pinterest":
                    target = "Pinterest";
                    break;
                // Shares inside this app's own package are told apart by activity class name: save
                // to device, direct message and copy link. Any other class falls back to
                // defaultTarget.
                case "com.dalviza.melribex":
                    if (MelribexSaveToDeviceActivity.class.getName().equals(className)) {
                        target = "AssetsLibrary";
                        break;
                    }
                    if (DirectMessageShareMelribexToRoomActivity.class.getName().equals(className)) {
                        target = "DM";
                        break;
                    }
                    if (CopyShareLinkActivity.class.getName().equals(className)) {
                        target = "Clipboard";
                        break;
                    }
                    target = defaultTarget;
                    break;
                // Packages not listed use defaultTarget, which may be null.
                default:
                    target = defaultTarget;
                    break;
            }
        } else {
            target = defaultTarget;
        }
        // The "Share Prompt" entry is cast to String, so a value of another type throws
        // ClassCastException. A missing entry or a null map sends null. An empty recommendation id
        // sends "N" with null, as a null id does.
        definition.shareSelected(
                location,
                contentId,
                target,
                TextUtils.isEmpty(recommendationRequestId) ? "N" : "Y",
                TextUtils.isEmpty(recommendationRequestId) ? null : recommendationRequestId,
                source,
                properties == null ? null : (String) properties.get("Share Prompt"));
    }
}
