/*
 * Inflates view_camera_timer and keeps a countdown flag that setCountdownActive sets together with
 * the visibility of a fixed "5" label.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class CameraTimerView extends LinearLayout {

    @Bind(R.id.timer_text)
    TextView timerText;
    public boolean countdownActive = false;

    public CameraTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CameraTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CameraTimerView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.view_camera_timer, this);
        ButterKnife.bind(this);
        // The label text is set once here and is left hidden until a countdown is turned on.
        timerText.setText("5");
        timerText.setVisibility(INVISIBLE);
    }

    final public void setCountdownActive(boolean active){
        timerText.setVisibility(active ? VISIBLE : INVISIBLE);
        countdownActive = active;
    }

    final public int getCountdownSeconds(){
        // Callers get the delay as 5 seconds when active and 0 otherwise, matching the shown
        // label.
        return countdownActive  ? 5 : 0;
    }
}
