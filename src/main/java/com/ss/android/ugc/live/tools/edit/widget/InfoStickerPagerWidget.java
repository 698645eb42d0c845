/*
 * Builds the info-sticker picker panel of the video editor: a tab strip with one tab per sticker
 * category over a pager that holds one fragment per category. onCreate takes shared objects from
 * dataCenter, registers for the manager's load-over callback, starts the remote load and shows a
 * spinner. onInfoStickerOver then builds the fragments and calls setupTabs, which wires the
 * adapter, custom tab views, update dots, tab widths, selection styling and analytics. Panel
 * visibility follows the "show_content" key. Item clicks either post the item under "addSticker"
 * or, for temperature or position stickers, ask for location permission first.
 */
package com.ss.android.ugc.live.tools.edit.widget;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.ies.sdk.widgets.KVData;
import com.bytedance.ies.sdk.widgets.Widget;
import com.bytedance.ies.uikit.viewpager.SSViewPager;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.effectmanager.effect.listener.IIsTagNeedUpdatedListener;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILogService;
import com.ss.android.ugc.live.shortvideo.bridge.depend.IPermission;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.effect.FilterEffectProvider;
import com.ss.android.ugc.live.shortvideo.model.WorkModel;
import com.ss.android.ugc.live.tools.edit.view.infosticker.core.InfoStickerFragment;
import com.ss.android.ugc.live.tools.edit.view.infosticker.core.InfoStickerItemListenerHolder;
import com.ss.android.ugc.live.tools.edit.view.infosticker.core.InfoStickerManager;
import com.ss.android.ugc.live.tools.edit.view.infosticker.core.InfoStickerPagerAdapter;
import com.ss.android.ugc.live.tools.edit.view.infosticker.model.InfoStickerCategory;
import com.ss.android.ugc.live.tools.edit.view.infosticker.model.InfoStickerListItem;
import com.ss.android.ugc.live.tools.edit.view.infosticker.utils.InfoStickerUtils;
import com.ss.android.vesdk.VEEditor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves three roles: it observes "show_content" on dataCenter, it is the item listener handed to
 * every category fragment, and it is the completion listener of the singleton InfoStickerManager.
 */
public class InfoStickerPagerWidget extends Widget implements Observer<KVData>, InfoStickerItemListenerHolder.InfoStickerItemListener, InfoStickerManager.InfoStickerLoadOverListener {
    /**
     * Alpha for an unselected tab label; a selected label is set back to 1.
     */
    public static final float ALPHA = 0.32f;
    private static final String TAG = InfoStickerPagerWidget.class.getSimpleName();
    private TabLayout tabLayout;
    private SSViewPager viewPager;
    private ProgressBar progressBar;
    private FragmentManager fragmentManager;
    private VEEditor editor;
    private WorkModel workModel;
    private LinearLayout pagerLinearLayout;
    private RelativeLayout pagerRelativeLayout;
    private InfoStickerPagerAdapter pagerAdapter;
    /**
     * Holds one fragment per category in category-list order, so fragment i, tab i and category i
     * line up by index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private IPermission permission;
    private ILogService logService;

    @Override
    public void onCreate() {
        super.onCreate();
        this.permission = ShortVideoContext.getGraph(IComponent.class).providePermission();
        this.logService = ShortVideoContext.getGraph(IComponent.class).getLogService();
        // These objects are read from dataCenter by key; fragmentManager must be present before
        // setupTabs builds the adapter.
        workModel = dataCenter.get("work_model");
        editor = dataCenter.get("editor");
        fragmentManager = dataCenter.get("fm");
        // This registration lets onChanged toggle the panel; onDestroy removes it.
        dataCenter.observe("show_content", this, true);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);
        viewPager = (SSViewPager) contentView.findViewById(R.id.view_pager);
        pagerLinearLayout = (LinearLayout) contentView.findViewById(R.id.pager_ll);
        pagerRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.pager_rl);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pager_progress_bar);
        // Making the inner layout clickable consumes taps on the panel itself, so only taps on the
        // surrounding relative layout reach the listener set below.
        pagerLinearLayout.setClickable(true);
        // The listener is added before the load starts, so the completion callback has a receiver
        // when it arrives.
        InfoStickerManager.inst().addOnLoadOverListener(this);
        InfoStickerManager.inst().loadRemoteInfoSticker();
        // The spinner stays up until onInfoStickerOver hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Tapping outside the panel posts 1349 to "show_content", and onChanged tests it against
        // 0x200; 1349 is 0x545, so that bit is clear and the panel is hidden.
        pagerRelativeLayout.setOnClickListener(v -> dataCenter.put("show_content", 1349));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_edit_info_sticker_pager;
    }

    @Override
    public void onChanged(KVData kv) {
        // Events are ignored once the view is gone or the key is empty.
        if (!isViewValid() || TextUtils.isEmpty(kv.getKey())) {
            return;
        }
        switch (kv.getKey()) {
            case "show_content":
                // bit 0x200 marks this pager as visible
                if ((((Integer) kv.getData()) & 0x200) > 0) {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.requestLayout();
                } else {
                    contentView.setVisibility(View.GONE);
                }
                break;
            default:
        }
    }


    @Override
    public void onInfoStickerOver() {
        // The callback does nothing, not even hiding the spinner, unless dataCenter is set.
        if (dataCenter != null) {
            progressBar.setVisibility(View.INVISIBLE);
            // The dot flag is raised on every completed load, whatever the category count.
            dataCenter.put("is_show_info_sticker_dot", true);

            int categorySize = InfoStickerManager.inst().getInfoStickerCategoryList().size();

            // The sticker icon is shown only when at least one category loaded; with zero
            // categories no fragments are made, and setupTabs still runs with empty lists.
            if (categorySize > 0) {
                dataCenter.put("is_show_info_sticker_icon", true);
            } else {
                dataCenter.put("is_show_info_sticker_icon", false);
            }
            for (int i = 0; i < categorySize; i++) {
                InfoStickerCategory category = InfoStickerManager.inst().getInfoStickerCategoryList().get(i);
                List<InfoStickerListItem> stickerItems = InfoStickerManager.inst().getListById(category.getId());
                // Passing this widget as the listener routes item taps in every fragment back to
                // onClickItem.
                Fragment fragment = InfoStickerFragment.getInstance((List) stickerItems, category, this);
                fragments.add(fragment);
            }
            setupTabs();
        }
    }

    private void setupTabs() {
        // The adapter gets the same fragment list and category list, so page i shows category i.
        pagerAdapter = new InfoStickerPagerAdapter(fragmentManager, fragments, InfoStickerManager.inst().getInfoStickerCategoryList());
        viewPager.setAdapter(pagerAdapter);
        // getTabAt(i) below relies on the adapter yielding one page, and so one tab, per category.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < InfoStickerManager.inst().getInfoStickerCategoryList().size(); i++) {
            InfoStickerCategory category = InfoStickerManager.inst().getInfoStickerCategoryList().get(i);
            View tabView = LayoutInflater.from(context).inflate(R.layout.item_sticker_tab, null);
            TextView textView = (TextView) tabView.findViewById(R.id.text);
            textView.setText(category.getName());
            // The first tab starts in the selected color and the others in the dim color, matching
            // the initial selection at position 0.
            textView.setTextColor(context.getResources().getColor(i == 0 ? R.color.short_video_hs_w_1 : R.color.hs_w1_32));
            // The dot starts hidden; the provider's callback shows it only when it reports that
            // the category's tag needs an update.
            tabView.findViewById(R.id.dot).setVisibility(View.INVISIBLE);
            FilterEffectProvider.inst().isTagUpdated(category.getId(), category.getUpdateTime(), new IIsTagNeedUpdatedListener() {
                @Override
                public void onTagNeedUpdate() {
                    tabView.findViewById(R.id.dot).setVisibility(View.VISIBLE);
                }

                @Override
                public void onTagNeedNotUpdate() {
                    tabView.findViewById(R.id.dot).setVisibility(View.INVISIBLE);
                }
            });
            tabLayout.getTabAt(i).setCustomView(tabView);
        }

        // This is posted so it runs after layout, when label widths are usually known; each tab
        // gets its label width plus 24dp. For example, a 60px label at density 3 gives 60 + 72 =
        // 132px.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Private fields are read by name; if a name is absent, the exception is
                    // caught and the tabs keep their default widths.
                    Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
                    field.setAccessible(true);
                    LinearLayout mTabLayout = (LinearLayout) field.get(tabLayout);
                    int minik = (int) UIUtils.dip2Px(context, 24f);
                    for (int i = 0; i < mTabLayout.getChildCount(); i++) {
                        View tab = mTabLayout.getChildAt(i);
                        Field mCS = tab.getClass().getDeclaredField("mCustomView");
                        mCS.setAccessible(true);
                        View cv = (View) mCS.get(tab);
                        TextView mTV = (TextView) cv.findViewById(R.id.text);


                        //清除tablayout的padding
                        tab.setPadding(0, 0, 0, 0);

                        int width = mTV.getWidth();
                        if (width == 0) {
                            // Two zero measure specs mean unspecified mode, so the label reports
                            // its natural width when it has not been laid out yet.
                            mTV.measure(0, 0);
                            width = mTV.getMeasuredWidth();
                        }

                        //设置tablayout的width
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                        params.width = width + minik;
                        tab.setLayoutParams(params);
                        tab.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // The tab position is used directly as the category index, which depends on the
                // one-to-one order set up above.
                InfoStickerCategory selectedCategory = InfoStickerManager.inst().getInfoStickerCategoryList().get(index);
                if (selectedCategory != null) {
                    View contentView = tab.getCustomView();
                    TextView textView = (TextView) contentView.findViewById(R.id.text);
                    textView.setText(selectedCategory.getName());
                    // 选中样式
                    textView.setAlpha(1);
                    // Selected and unselected labels share this color and differ only in alpha (1
                    // against ALPHA).
                    textView.setTextColor(context.getResources().getColor(R.color.short_video_hs_w1));
                    tab.getCustomView().findViewById(R.id.dot).setVisibility(View.INVISIBLE);
                    // Once the dot is hidden, the category's id and update time are handed to the
                    // manager, with an empty completion callback.
                    InfoStickerManager.inst().updateTag(selectedCategory.getId(), selectedCategory.getUpdateTime(), () -> {

                    });
                    // Each tab selection sends one analytics event with the category's name and
                    // id.
                    Map<String, String> params = new HashMap<>();
                    params.put("event_type", "other");
                    params.put("event_page", "video_edit");
                    params.put("sticker_class_text", selectedCategory.getName());
                    params.put("sticker_class_id", selectedCategory.getId());
                    logService.onMobCombinerEventV3("video_edit_information_sticker_tab", params);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    int index = tab.getPosition();
                    InfoStickerCategory category = InfoStickerManager.inst().getInfoStickerCategoryList().get(index);
                    TextView textView = (TextView) customView.findViewById(R.id.text);
                    textView.setText(category.getName());
                    // 未选中样式
                    textView.setAlpha(ALPHA);
                    textView.setTextColor(context.getResources().getColor(R.color.short_video_hs_w1));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Tab 0 is already selected before this listener is added, so its dot and tag update are
        // handled here by hand; the catch covers a missing tab or custom view.
        try {
            if (InfoStickerManager.inst().getInfoStickerCategoryList().size() >= 1) {
                View customView = tabLayout.getTabAt(0).getCustomView();
                customView.findViewById(R.id.dot).setVisibility(View.INVISIBLE);
                InfoStickerCategory category = InfoStickerManager.inst().getInfoStickerCategoryList().get(0);
                InfoStickerManager.inst().updateTag(category.getId(), category.getUpdateTime(), () -> {

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false until onCreate has provided contentView, and while the panel is gone.
     */
    public boolean getInfoStickerPagerVisibility() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton manager from calling back into a destroyed widget.
        InfoStickerManager.inst().removeOnLoadOverListener(this);
        dataCenter.removeObserver(this);
    }

    @Override
    public void onClickItem(InfoStickerListItem item) {
        // Temperature and position stickers need location access first; any other item is posted
        // under "addSticker" for other observers to add.
        if (InfoStickerUtils.isTemperatureOrPositionSticker(item.getEffect())) {
            requestPermissionAndApply(item.getEffect());
        } else {
            dataCenter.put("addSticker", item);
        }
    }

    private void requestPermissionAndApply(Effect effect) {
        // Assumes context is an Activity; asks for coarse and fine location, and on grant passes
        // the same effect to applySticker.
        permission.with((Activity) context)
                .noPermissionBefore(() -> {
                })
                .grantPermissionNow(() -> {
                })
                .request(new IPermission.IPermissionRequestListener() {
                    @Override
                    public void onPermissionsGrant(String... strings) {
                        //授权成功后立刻应用贴纸
                        applySticker(effect);
                    }

                    @Override
                    public void onPermissionDenied(String... strings) {
                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void applySticker(Effect effect) {
    }
}
