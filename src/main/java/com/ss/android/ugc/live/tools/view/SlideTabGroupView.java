/*
 * Bottom strip of up to four text tabs that slides its container sideways so the selected tab sits
 * centred on screen. Taps and flings on a separate gesture view go through a GestureDetector. A
 * tap's x is matched against tabBounds, while a fling moves the index by one, and both are clamped
 * to tabCount. selectTab is the one path that restyles the tabs, animates the container,
 * recomputes tabBounds from the target x and notifies the listener. The no-live modes hide tabs
 * and remap indices so the visible ones stay contiguous.
 */
package com.ss.android.ugc.live.tools.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SlideTabGroupView extends RelativeLayout {

    public interface TabSelectListener {
        public void onTabSelect(int index);
    }

    /**
     * Number of selectable tabs; tap and fling results are clamped to tabCount - 1.
     */
    private int tabCount = 4;

    /**
     * Selecting this index switches the strip to dark styling; it follows the karaoke tab when
     * that tab moves to slot 2.
     */
    private int karaokeIndex = 3;

    public boolean isNoLiveMode() {
        return noLiveMode;
    }

    /**
     * Hiding liveTab lets karaokeTab take slot 2 in the layout, so the indices are swapped to
     * match. Live moves to 3, which is past tabCount and so cannot be reached by a tap or fling.
     * No reselection happens, so the current highlight stays until the next selection.
     */
    public void changeToNoLiveMode() {
        noLiveMode = true;
        liveTab.setVisibility(View.GONE);
        tabViewIndices.put(liveTab, 3);
        tabViewIndices.put(karaokeTab, 2);
        karaokeIndex = 2;
        tabCount = 3;
    }

    /**
     * karaokeIndex stays 2 from the no-live switch; with tabCount 2 only upload and record remain
     * selectable.
     */
    public void changeToNoLiveAndKarakeMode() {
        changeToNoLiveMode();
        karaokeTab.setVisibility(View.GONE);
        tabCount = 2;
    }

    private boolean noLiveMode = false;

    private LinearLayout tabContainer;

    private View whitePoint;

    private TextView uploadTab;

    private TextView recordTab;

    private TextView liveTab;

    private TextView karaokeTab;

    private View gestureView;

    /**
     * Left and right x of each tab for the last selected position; it always has four entries, one
     * per tabIndices element, even when tabs are hidden.
     */
    private List<Pair<Integer, Integer>> tabBounds;

    private List<Integer> tabIndices;

    private Map<TextView, Integer> tabViewIndices;

    private GestureDetector gestureDetector;

    private int selectedIndex;

    public static final int TAB_WIDTH = 42;

    public static final int TAB_GAP = 26;

    public static final int SIZE_SELECT = 18;

    public static final int SIZE_UNSELECT = 16;

    public static final float ALPHA_UNSELECT = 0.64f;

    public static final int DURATION_ANIMATION = 160;

    private TabSelectListener tabSelectListener;

    public int getKaraokeIndex() {
        return karaokeIndex;
    }

    public void performTabClick(int tabIndex) {
        selectTab(getTabViewAt(tabIndex));
    }

    public void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public SlideTabGroupView(Context context) {
        this(context, null);
    }

    public SlideTabGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.bottom_tab_layout, this);
        findViews();
        gestureDetector =
                new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true claims the down event, so the gesture view keeps
                        // receiving the rest of the gesture.
                        return true;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        float x = e.getX();
                        int index = findTabIndexAt((int) x);
                        if (index < 0) {
                            return false;
                        }
                        selectedIndex = index;
                        // findTabIndexAt can return 3 while tabCount is 3 or 2, because bounds
                        // still exist for hidden tabs; clamping keeps a tap off a hidden tab.
                        if (selectedIndex > tabCount - 1) {
                            selectedIndex = tabCount - 1;
                        }
                        selectTab(getTabViewAt(selectedIndex));
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                        // A drag of more than 30 px leftwards with horizontal speed above 20 moves
                        // to the next tab, and rightwards to the previous one. selectTab runs even
                        // when the index is unchanged, so the listener is notified again.
                        if (e1.getX() - e2.getX() > 30 && Math.abs(velocityX) > 20) {
                            // next
                            selectedIndex += 1;
                        }
                        if (e2.getX() - e1.getX() > 30 && Math.abs(velocityX) > 20) {
                            selectedIndex -= 1;
                        }
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        if (selectedIndex > tabCount - 1) {
                            selectedIndex = tabCount - 1;
                        }
                        selectTab(getTabViewAt(selectedIndex));
                        return true;
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void findViews() {
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        uploadTab = (TextView) findViewById(R.id.tab_upload);
        recordTab = (TextView) findViewById(R.id.tab_record);
        liveTab = (TextView) findViewById(R.id.tab_live);
        karaokeTab = (TextView) findViewById(R.id.tab_karaoke);
        gestureView = findViewById(R.id.gesture_view);
        whitePoint = findViewById(R.id.white_point);


        tabBounds = new ArrayList<>();
        tabIndices = new ArrayList<>();
        tabViewIndices = new HashMap<>();
        tabViewIndices.put(uploadTab, 0);
        tabViewIndices.put(recordTab, 1);
        tabViewIndices.put(liveTab, 2);
        tabViewIndices.put(karaokeTab, 3);
        tabIndices.add(0);
        tabIndices.add(1);
        tabIndices.add(2);
        tabIndices.add(3);
        gestureView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Record is selected at startup, before any listener can be set, so this only sets
        // styling, position and bounds.
        selectTab(recordTab);
    }

    /**
     * Gives the container x that centres the given tab: half the screen, minus half a tab, minus
     * one tab plus one gap for each preceding tab. If dp2px gives 126 for TAB_WIDTH and 78 for
     * TAB_GAP on a 1080 px screen, index 1 yields 540 - (63 + 78 + 126) = 273.
     */
    private int getTabX(int index) {
        return (int) ((EnvUtils.screenWidth() * 1.0f / 2) - ((EnvUtils.dp2px(TAB_WIDTH) * 1.0f / 2)
                + ((EnvUtils.dp2px(TAB_GAP) * 1.0f) * index)
                + (EnvUtils.dp2px(TAB_WIDTH) * 1.0f) * index));
    }

    private void selectTab(TextView tv) {
        selectedIndex = tabViewIndices.get(tv);
        // The karaoke index gets a black point and dark text; any other index gets white ones.
        if (selectedIndex == karaokeIndex) {
            whitePoint.setBackgroundResource(R.drawable.bg_black_point);
        } else {
            whitePoint.setBackgroundResource(R.drawable.bg_white_point);
        }
        // Every tab, the selected one included, is reset to the unselected colour and size first
        // and then restyled below; reversing the order would undo the highlight.
        Iterator<TextView> it = tabViewIndices.keySet().iterator();
        while (it.hasNext()) {
            TextView tab = it.next();
            if (selectedIndex == karaokeIndex) {
                tab.setTextColor(Color.parseColor("#51000000"));
            } else {
                tab.setTextColor(Color.parseColor("#a3ffffff"));
            }
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_UNSELECT);
        }
        if (selectedIndex == karaokeIndex) {
            tv.setTextColor(getContext().getResources().getColor(R.color.short_video_hs_d2));
        } else {
            tv.setTextColor(getContext().getResources().getColor(R.color.short_video_hs_w1));
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZE_SELECT);
        int tabX = getTabX(selectedIndex);
        tabContainer.animate().x(tabX).setDuration(DURATION_ANIMATION).start();
        // Bounds come from the target x, not the animated position, so taps during the slide are
        // matched against the final layout.
        updateTabBounds(tabX);
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelect(selectedIndex);
        }
    }

    /**
     * Tab i starts at startX plus i steps of gap plus width. With startX 273 and a 204 px step on
     * the same scale as above, tab 0 spans 273 to 399 and tab 1 spans 477 to 603, centred on 540.
     */
    private void updateTabBounds(int startX) {
        tabBounds.clear();
        for (int i = 0; i < tabIndices.size(); i++) {
            int l = startX + (i * (int) (EnvUtils.dp2px(TAB_GAP + TAB_WIDTH)));
            int r = (int) (l + EnvUtils.dp2px(TAB_WIDTH));
            tabBounds.add(new Pair<>(l, r));
        }
    }

    /**
     * Returns the first tab whose span contains x, edges included, or -1 when x falls in a gap or
     * outside the strip.
     */
    private int findTabIndexAt(int x) {
        for (int i = 0; i < tabBounds.size(); i++) {
            Pair<Integer, Integer> pair = tabBounds.get(i);
            int start = pair.first;
            int end = pair.second;
            if (x >= start && x <= end) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans every entry and keeps the last match, returning null when no tab holds the index.
     */
    private TextView getTabViewAt(int index) {
        TextView res = null;
        Iterator<Map.Entry<TextView, Integer>> it = tabViewIndices.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<TextView, Integer> entry = it.next();
            TextView tv = entry.getKey();
            if (index == entry.getValue()) {
                res = tv;
            }
        }
        return res;
    }

}
