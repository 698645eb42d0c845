/*
 * Compound layout that inflates view_camera_speed into itself and shows a one-character label for
 * the current recording speed.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;

import rx.Observable;

public class CameraSpeedView extends LinearLayout {
    @Bind(R.id.speed_text)
    TextView speedText;

    public CameraSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CameraSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CameraSpeedView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_camera_speed, this);
        // Binding runs after inflation so speed_text already exists as a child.
        ButterKnife.bind(this);
    }

    /**
     * The two lists are zipped by position, so each of five speeds gets one label. Only an exactly
     * equal speed changes the text: 2f shows "F", 1f a space. Any other value leaves the previous
     * text.
     */
    public void setSpeed(float speed) {
        Observable.zip(
                Observable.just(0.25f, 0.5f, 1f, 2f, 3f),
                Observable.just("E", "S", " ", "F", "H"),
                Pair::new
        ).subscribe(speedPair -> {
            if (speedPair.first == speed) {
                speedText.setText(speedPair.second);
            }
        });
    }
}
