/*
 * Stand-in for melribex.android.widget.PrevNextView of the app's widget library (no file in the
 * tree): "Prev" and "Next" buttons around an "n / m" position label.
 */
package melribex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrevNextView extends LinearLayout {
    private final Button prevButton;
    private final Button nextButton;
    private final TextView positionText;
    private int n;
    private int m;

    public PrevNextView(Context context) {
        this(context, null);
    }

    public PrevNextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrevNextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        prevButton = new Button(context);
        prevButton.setText("Prev");
        positionText = new TextView(context);
        positionText.setGravity(Gravity.CENTER);
        nextButton = new Button(context);
        nextButton.setText("Next");
        addView(prevButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(positionText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateText();
    }

    public void setPrevOnClickedListener(OnClickListener listener) {
        prevButton.setOnClickListener(listener);
    }

    public void setNextOnClickedListener(OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    /** The position shown, counted from 1. */
    public void setN(int n) {
        this.n = n;
        updateText();
    }

    /** How many there are. */
    public void setM(int m) {
        this.m = m;
        updateText();
    }

    private void updateText() {
        positionText.setText(n + " / " + m);
    }
}
