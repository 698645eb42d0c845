/*
 * Lays out a horizontal bar of equally weighted icon buttons that follows a ViewPager's selected
 * page and forwards taps to a listener. addButton appends an ImageView showing a
 * HomeButtonDrawable and uses its list position as its view id. onPageSelected and setSelected
 * mark one button selected, which switches that drawable to its highlighted look. onClick reports
 * the plus-button id separately and every other id as a button index. onDraw paints a divider
 * across the top, then a transparent fill when the first button is selected, otherwise the
 * navigation background colour.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalviza.melribex.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public interface NavigationLayoutListener {
        void onPlusClick();
        void onButtonClick(int position);
    }

    private NavigationLayoutListener listener;
    private Paint backgroundPaint;
    private Paint clearPaint;

    private Paint dividerPaint;
    private RectF bounds = new RectF();
    /**
     * A button's index in this list equals its view id, which onClick relies on, so buttons are
     * only ever appended.
     */
    private List<ImageView> buttons = new ArrayList<ImageView>();
    /**
     * Starts at 0, so before any selection the background is drawn as for the first button.
     */
    private int selectedIndex;
    private Shader gradient;
    public int currentPage;


    public NavigationLayout(Context context) {
        this(context, null);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default, so without this the divider and background would
        // never be painted.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.fg_color_nav_background));

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        // Half-transparent white, 1px stroke, drawn along the top edge.
        dividerPaint.setColor(0x80FFFFFF);
    }

    public void setListener(NavigationLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change because its span depends on the height, e.g. h=100 runs
        // from y=100 up to y=-250.
        gradient = new LinearGradient(0, h, 0, -(h * 2.5f), Integer.MIN_VALUE, 0, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.drawLine(0, 0, canvas.getWidth(), 0, dividerPaint);
            // A transparent fill under the default blend mode leaves the pixels beneath unchanged,
            // so the first page shows through the bar.
            if (selectedIndex == 0) {
                bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(bounds, clearPaint);
            } else {
                bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(bounds, backgroundPaint);
            }


    }

    public final void addButton(int icon) {
        ImageView button = new ImageView(getContext());
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(this);
        button.setImageDrawable(new HomeButtonDrawable(icon));
        button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        buttons.add(button);
        // Ids follow insertion order, e.g. the third button added gets id 2.
        button.setId(buttons.size() - 1);
        addView(button);
    }

    /**
     * Clears every button first, then selects the matching one. An out-of-range index leaves no
     * button selected and selectedIndex and the background unchanged.
     */
    public void setSelected(int buttonIndex) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(false);
        }
        for (int i = 0; i < buttons.size(); i++) {
            if (i == buttonIndex) {
                selectedIndex = i;
                buttons.get(i).setSelected(true);
                invalidate();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlight in step whenever the pager changes page, whether by swipe or by
        // code.
        setSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The plus-button id is checked first; any other id is passed on unchanged as a button
        // position. Without a listener, taps are dropped.
        if (id == R.id.fg_plus_button) {
            if (listener != null) {
                listener.onPlusClick();
            }
        } else {
            if (listener != null) {
                listener.onButtonClick(id);
            }
        }
    }
}
