/*
 * An EditText that, while intercepting is on, takes the back key before the input method sees it
 * and emits on a relay for subscribers instead.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.jakewharton.rxrelay.PublishRelay;

public class InterceptBackEventEditText extends AppCompatEditText {

    /**
     * Each intercepted back press emits one null value to every current subscriber.
     */
    public PublishRelay<Void> backPressedRelay = PublishRelay.create();

    private boolean intercepting = false;

    public InterceptBackEventEditText(Context context) {
        super(context);
    }

    public InterceptBackEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptBackEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIntercept(boolean intercept) {
        this.intercepting = intercept;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the ACTION_UP of the back key is taken. ACTION_DOWN and every other key, and all
        // keys while intercepting is off, go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && intercepting) {
            backPressedRelay.call(null);
            return true;
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
    }
}
