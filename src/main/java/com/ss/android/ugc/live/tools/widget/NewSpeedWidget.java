/*
 * Shows a three-option recording speed selector for 0.5x, 1x and 2x and publishes the chosen speed
 * under "change_speed". onChanged shows or hides the panel from "show_speed_panel" and hides it
 * while recording, during countdown, or while a pop-up window is open. When those end, it shows
 * the panel again only if it is meant to be visible. Every visibility change runs an alpha
 * animation whose end re-checks the radio button for the current speed, with userChecked cleared
 * so that this check is not logged as a user click.
 */
package com.ss.android.ugc.live.tools.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.arch.lifecycle.Observer;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bytedance.ies.sdk.widgets.KVData;
import com.bytedance.ies.sdk.widgets.Widget;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.tools.animation.AnimationExecutorFactory;
import com.ss.android.ugc.live.tools.animation.AnimationType;

import java.util.HashMap;
import java.util.Map;

public class NewSpeedWidget extends Widget implements Observer<KVData>{

    /**
     * Length of the show/hide alpha animation, in milliseconds.
     */
    public static final int DURATION = 160;

    private RadioGroup speedGroup;

    private RadioButton slowSpeedButton;

    private RadioButton normalSpeedButton;

    private RadioButton fastSpeedButton;

    /**
     * Last selected speed; only 0.5, 1.0 and 2.0 are ever assigned, so the exact comparisons in
     * showSpeedPanel are reliable.
     */
    private double speed = 1.0D;

    /**
     * False while the group is checked in code; the change listener logs the speed click only when
     * this is true.
     */
    private boolean userChecked = false;

    /**
     * Whether the panel is meant to be visible; the recording and window events reopen the panel
     * only when this is true.
     */
    private boolean speedPanelShown;

    @Override
    public void onChanged(KVData kvData) {
        switch (kvData.getKey()) {
            case "show_speed_panel":
                speedPanelShown = kvData.getData();
                // Hiding the panel resets speed to 1.0, so the end of the hide animation checks
                // the normal button and the listener publishes 1.0.
                if (!speedPanelShown) {
                    speed = 1.0d;
                }
                showSpeedPanel(speedPanelShown);
                break;
            case "is_recording": {

                boolean recording = kvData.getData();
                // Recording changes are ignored unless the panel is meant to be shown.
                if (!speedPanelShown) {
                    return;
                }

                if (recording) {
                    showSpeedPanel(false);
                } else {
                    showSpeedPanel(true);
                }
            }
            break;
            case "count_down_start":
                if (speedPanelShown) {
                    showSpeedPanel(false);
                }
                break;
            case "window_status":
                boolean status = kvData.getData();
                if (!speedPanelShown) {
                    return;
                }
                if (status) {
                    showSpeedPanel(false);
                } else {
                    showSpeedPanel(true);
                }
                break;
            case "update_tab_type":
                int updateType = kvData.getData();
                if (updateType == 1) {
                    if (speedPanelShown) {
                        // Tab switches set visibility directly, with no animation; other tabs use
                        // INVISIBLE, which keeps the layout space.
                        speedGroup.setVisibility(View.VISIBLE);
                    }
                } else {
                    speedGroup.setVisibility(View.INVISIBLE);
                }
                break;
            case "is_user_check":
                userChecked = kvData.getData();
                break;
            case "change_speed":
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only "show_speed_panel" uses observe; the other keys use observeForever.
        dataCenter.observe("show_speed_panel", this)
                .observeForever("change_speed", this)
                .observeForever("is_recording", this)
                .observeForever("window_status", this)
                .observeForever("update_tab_type", this)
                .observeForever("count_down_start", this);

        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_new_speed;
    }

    public void showSpeedPanel(boolean show) {
        // The group must be visible before a fade-in starts; on hide it is set GONE only when the
        // animation ends.
        if (show) {
            speedGroup.setVisibility(View.VISIBLE);
        }
        AnimationExecutorFactory.createAnimaExecutor(AnimationType.Type.ALPHA, speedGroup)
                .executAnima(speedGroup, DURATION, show, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Checking in code fires the change listener, which republishes the speed;
                        // userChecked stays false until the check is done so no click is logged.
                        userChecked = false;
                        if (speed == 1){
                            speedGroup.check(R.id.speed_normal);
                        } else if (speed == .5){
                            speedGroup.check(R.id.speed_slow);
                        } else {
                            speedGroup.check(R.id.speed_fast);
                        }
                        if (!show) {
                            speedGroup.setVisibility(View.GONE);
                        }
                        userChecked = true;
                    }
                });
    }

    private void initViews() {
        slowSpeedButton = (RadioButton) contentView.findViewById(R.id.speed_slow);
        normalSpeedButton = (RadioButton) contentView.findViewById(R.id.speed_normal);
        fastSpeedButton = (RadioButton) contentView.findViewById(R.id.speed_fast);
        speedGroup = (RadioGroup) contentView.findViewById(R.id.rg_speed);

        // International builds replace the button labels with numeric speed factors.
        boolean i18n = ShortVideoContext.getGraph(IComponent.class).getLiveStreamService().isI18N();
        if (i18n) {
            slowSpeedButton.setText("0.5x");
            normalSpeedButton.setText("1.0x");
            fastSpeedButton.setText("2.0x");
        }

        speedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Map<String, String> params = new HashMap<>();
            params.put("event_page", "take_page");
            if (checkedId == R.id.speed_fast) {
                speed = 2.0;
                params.put("take_type", "fast");
            } else if (checkedId == R.id.speed_slow) {
                speed = 0.5;
                params.put("take_type", "slow");
            } else if (checkedId == R.id.speed_normal) {
                speed = 1.0;
                params.put("take_type", "normal");
            }
            // The speed is published on every check change, whether from the user or from code;
            // only the logging depends on userChecked.
            dataCenter.put("change_speed", speed);
            if (userChecked) {
                ShortVideoContext.getGraph(IComponent.class).getLogService().onMobCombinerEventV3("video_take_click_speed", params);
            }
        });
    }
}
