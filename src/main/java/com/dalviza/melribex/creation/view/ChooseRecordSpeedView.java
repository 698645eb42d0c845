/*
 * A RadioGroup that inflates its own layout, which holds a nested group of five speed buttons, and
 * translates between the checked button and a speed multiplier. The buttons are paired by position
 * with 0.25, 0.5, 1.0, 2.0 and 3.0 in both directions: setOnSelectAction reports the multiplier of
 * the newly checked button, and setSelectItem checks the button whose multiplier equals a given
 * value. The constructors bind the views in initView, so both methods can be used right after
 * construction.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;

import rx.Observable;
import rx.functions.Action1;

public class ChooseRecordSpeedView extends RadioGroup {
    @Bind(R.id.speed_select_group) RadioGroup selectGroup;
    @Bind(R.id.epic_radio)
    RadioButton epicRadio;
    @Bind(R.id.slow_radio)
    RadioButton slowRadio;
    @Bind(R.id.normal_radio)
    RadioButton normalRadio;
    @Bind(R.id.fast_radio)
    RadioButton fastRadio;
    @Bind(R.id.hyper_radio)
    RadioButton hyperRadio;

    public ChooseRecordSpeedView(Context context) {
        super(context);
        initView();
    }

    public ChooseRecordSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_choose_record_speed, this);
        ButterKnife.bind(this);
    }

    public void setOnSelectAction(Action1<Float> propertyUpdateListener) {
        // On each check change the buttons are zipped with the speeds again, and only the speed
        // whose button id equals checkedId is passed on. For example, checking slowRadio delivers
        // 0.5f to the listener, while an id that matches none of the five buttons delivers
        // nothing.
        this.selectGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) ->
            Observable.zip(
                        Observable.just(epicRadio, slowRadio, normalRadio, fastRadio, hyperRadio),
                        Observable.just(0.25f, 0.5f, 1.0f, 2.0f, 3.0f),
                        (radio, speed) -> new Pair<>(radio, speed))
                .filter(pair -> pair.first.getId() == checkedId)
                .map(pair -> pair.second)
                .subscribe(propertyUpdateListener));
    }

    /**
     * Comparison uses exact float equality, so only the five listed values check a button. Each
     * button is set to the result of its own comparison, so any other value (for example 1.5f)
     * leaves all five unchecked.
     */
    public void setSelectItem(float selectItem) {
        Observable.zip(
                    Observable.just(epicRadio, slowRadio, normalRadio, fastRadio, hyperRadio),
                    Observable.just(0.25f, 0.5f, 1.0f, 2.0f, 3.0f),
                    (radio, speed) -> new Pair<>(radio, speed))
                .subscribe((pair) -> pair.first.setChecked(pair.second.floatValue() == selectItem));
    }
}
