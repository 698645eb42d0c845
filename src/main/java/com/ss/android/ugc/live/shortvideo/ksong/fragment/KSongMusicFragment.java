/*
 * Karaoke music library screen: a collapsing app bar with an image banner, a search entry, a
 * feedback link and a tab pager of recommend, optional classify and history pages. onCreate
 * injects the helpers and reads the enter source from the arguments. onCreateView finds and wires
 * the views, then initData creates the banner presenter and builds the pager. The fragment
 * implements the KSongGetBannerView callbacks startLoading, endLoading, getBannerSuccess and
 * getBannerFailed. Each app bar offset is stored in mVerticalOffset and replayed through
 * triggerBannerRecord on resume, on becoming visible and once the no-banner layout is measured. An
 * empty or failed banner list switches mode to 1, and scrolling then moves and narrows the
 * alternate search box instead of recoloring the header.
 */
package com.ss.android.ugc.live.shortvideo.ksong.fragment;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.g;
import com.bytedance.ies.uikit.base.AbsFragment;
import com.bytedance.ies.uikit.rtl.AutoRTLImageView;
import com.bytedance.ies.uikit.rtl.AutoRTLTextView;
import com.bytedance.ies.uikit.viewpager.b;
import com.bytedance.router.j;
import com.ss.android.common.util.k;
import com.ss.android.ugc.live.liveshortvideo.R;
import com.ss.android.ugc.live.shortvideo.bridge.depend.IFrescoHelper;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILiveStreamService;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoComponent;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.karaok.model.IKaraokFragment;
import com.ss.android.ugc.live.shortvideo.ksong.activity.KSongListActivity;
import com.ss.android.ugc.live.shortvideo.ksong.net.KSongGetBannerCaseNet;
import com.ss.android.ugc.live.shortvideo.ksong.presenter.KSongBannerPresenter;
import com.ss.android.ugc.live.shortvideo.ksong.view.KSongGetBannerView;
import com.ss.android.ugc.live.shortvideo.ksong.widget.CtrlScrollViewPager;
import com.ss.android.ugc.live.shortvideo.model.ShortVideoSettingKeys;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.shortvideo.util.ProgressDialogHelper;
import com.ss.android.ugc.live.shortvideo.util.V3Utils;
import com.youth.banner.Banner;
import com.youth.banner.b_2;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

import javax.inject.Inject;

public class KSongMusicFragment extends IKaraokFragment implements KSongGetBannerView {
    /**
     * Width-to-height ratio of the banner, used by setBannerView to derive its height from the
     * screen width.
     */
    public static final float BANNER_RATIO = 1.5625f;
    public static final int TAB_TEXT_SIZE = 16;
    public static final String EVENT_PAGE = "karaoke_music_library";
    /**
     * Dp taken off the measured width of the no-banner search box to get targetWidth, the width it
     * reaches when the app bar is fully collapsed.
     */
    public static final int WIDTH_GAP = 60;
    /**
     * Delay in milliseconds between automatic banner page turns, passed to setDelayTime.
     */
    public static final int AUTO_TURNING_TIME = 3000;
    private AppBarLayout appBar;
    private AutoRTLImageView back;
    private TextView feedBack;
    private TabLayout pageIndecator;
    private CtrlScrollViewPager viewPager;

    private String source;
    private Banner bannerView;
    private TextView title;
    private AutoRTLTextView searchEdit;
    private View extendHeightView;
    private IEnterRecordCallBack enterRecordCallBack;
    /**
     * Last offset reported by the app bar: 0 when fully expanded, down to minus the total scroll
     * range when collapsed. triggerBannerRecord replays it.
     */
    private int mVerticalOffset = 0;
    // 0有banner 1无banner
    private int mode = 0;
    /**
     * Start position and width of the no-banner search box, captured in the post inside
     * handleNoBanner; they stay 0 until that post runs. targetX, targetY and targetWidth are where
     * the box ends at full collapse.
     */
    int originX;
    int originY;
    int width;
    int targetWidth;
    int targetX = (int) EnvUtils.dp2px(35);
    int targetY = (int) EnvUtils.dp2px(13);

    /**
     * Set by the inject call at the start of onCreate; null before it.
     */
    @Inject
    ProgressDialogHelper progressDialogHelper;
    @Inject
    IFrescoHelper iFrescoHelper;
    @Inject
    ILiveStreamService iLiveStreamService;

    private View rootView;

    /**
     * Created again each time initData runs, that is once per view creation, with this fragment
     * attached as its view.
     */
    KSongBannerPresenter kSongBannerPresenter;

    /**
     * Stores source in the arguments bundle so onCreate can read it back, also when the system
     * recreates the fragment from its saved arguments.
     */
    public static KSongMusicFragment newInstance(String source) {
        Bundle args = new Bundle();
        args.putString("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_ENTER_SOURCE",
                source);
        KSongMusicFragment kSongMusicFragment = new KSongMusicFragment();
        kSongMusicFragment.setArguments(args);
        return kSongMusicFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the helpers are already set when later
        // callbacks such as startLoading use them.
        ShortVideoContext.getGraph(ShortVideoComponent.class).inject(this);
        super.onCreate(savedInstanceState);
        // Without arguments, for a fragment built directly rather than through newInstance, source
        // stays null and is passed on as null to the pages and the search screen.
        if (getArguments() != null) {
            source = getArguments().getString(
                    "com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_ENTER_SOURCE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent, so the root view takes no layout params from the container.
        View view = inflater.inflate(R.layout.activity_ksong_music, null);
        // initView must run before initData, because setPagerView and the banner callbacks use the
        // views it looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        rootView = view;
        appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        bannerView = (Banner) view.findViewById(R.id.banner_view);
        title = (TextView) view.findViewById(R.id.title);
        back = (AutoRTLImageView) view.findViewById(R.id.back);
        feedBack = (TextView) view.findViewById(R.id.feed_back);
        pageIndecator = (TabLayout) view.findViewById(R.id.page_indecator);
        viewPager = (CtrlScrollViewPager) view.findViewById(R.id.view_pager);
        searchEdit = (AutoRTLTextView) view.findViewById(R.id.search_edit);
        extendHeightView = view.findViewById(R.id.extend_height);
        // Both search boxes open the same search screen. Only one is visible at a time:
        // search_edit while a banner is shown, search_edit_none after handleNoBanner.
        searchEdit.setOnClickListener(view1 -> {
            handleSearchClicked();
            V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, EVENT_PAGE)
                    .submit("karaoke_search_frame_click");
        });
        view.findViewById(R.id.search_edit_none).setOnClickListener(view12 -> {
            handleSearchClicked();
            V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, EVENT_PAGE)
                    .submit("karaoke_search_frame_click");
        });
        // The offset is always stored but only applied while isActive holds; the header catches up
        // later through triggerBannerRecord in onResume.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
            mVerticalOffset = i;
            if (isActive()) {
                onOffsetChanged(appBarLayout, i);
            }
        });
        back.setOnClickListener(view13 -> onBackPressed());
        feedBack.setOnClickListener(view14 -> {
            // Builds the feedback route intent, carrying the feed key from the live stream
            // service. Its data is then set to the KMUSIC_FEEDBACK_URL setting with utm_source
            // appended.
            Intent intent = j.buildRoute(getContext(), "//feedback")
                    .withParam("key_appkey", ShortVideoContext.getGraph(ShortVideoComponent.class)
                            .getLiveStreamService().getFeedKey())
                    .withParam("bundle_user_webview_title", true)
                    .withParam("utm_source", "karaoke_music_search")
                    .withParam("source", "karaoke_music_search")
                    .withParam("custom_feedback_url", true).buildIntent();

            k urlBuilder = new k(ShortVideoSettingKeys.KMUSIC_FEEDBACK_URL.getValue());
            urlBuilder.addParam("utm_source", "karaoke_music_search");
            // Called through the proxy, so on Android N and later the result of getFileProviderUri
            // may be set in place of the parsed Uri.
            KSongMusicFragment$_lancet.com_ss_android_ugc_live_lancet_Target26Lancet$IntentLancet_setData(intent,
                    Uri.parse(urlBuilder.build()));

            startActivity(intent);
        });
        setBannerView();
        // Logs the first tab as shown when the screen opens. SUBTAB_TAGS[0] equals the first entry
        // of SUBTAB_WHIT_CLASS_TAGS, so the tag fits whether or not the classify tab is present.
        V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, EVENT_PAGE)
                .put("subtab", KSongMusicPageAdapter.SUBTAB_TAGS[0])
                .submit("subtab_switch");
    }

    private void onBackPressed() {
        // Finishes the whole host activity rather than popping this fragment.
        getActivity().finish();
    }

    private void initData() {
        // The presenter gets a new KSongGetBannerCaseNet and this fragment as its view. loadBanner
        // is called before the pager is built.
        kSongBannerPresenter = new KSongBannerPresenter(new KSongGetBannerCaseNet());
        kSongBannerPresenter.attachView(this);
        kSongBannerPresenter.loadBanner();
        // 根据设置判断是否显示分类页
        setPagerView(ShortVideoSettingKeys.SHOW_KARAOK_CLASSIFY_TAB.getValue() == 1);
    }

    private void handleSearchClicked() {
        Bundle options = null;
        // On Lollipop and later, the box is a shared element named searchEdit, so the search
        // screen can animate from it. Below Lollipop, options stays null. After handleNoBanner,
        // searchEdit refers to search_edit_none, so the transition starts from that box.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchEdit.setTransitionName("searchEdit");
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(), searchEdit, "searchEdit"
            ).toBundle();
        }
        KSongListActivity.startKSongListActivity(getContext(), source, options);
    }

    private void setBannerView() {
        // banner宽高设置
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        // Height is screen width divided by BANNER_RATIO and truncated by the int cast; for
        // example, 720 px wide gives 720 / 1.5625 = 460.8, so 460 px.
        layoutParams.width = (int) EnvUtils.screenWidth();
        // banner固定的宽高比
        layoutParams.height = (int) (EnvUtils.screenWidth() / BANNER_RATIO);
        bannerView.setLayoutParams(layoutParams);
    }

    /**
     * Created lazily on the first banner-mode offset change and then reused to blend the feedback
     * text color.
     */
    private ArgbEvaluator argbEvaluator;

    /**
     * Two pages (recommend, history), or three with classify in the middle when showClass is set.
     * Titles, analytics tags and getItem positions follow the same order in both modes.
     */
    private static class KSongMusicPageAdapter extends b {
        private static final int PAGE_COUNT = 2;
        private static final int PAGE_COUNT_WITH_CLASS = 3;

        private final IEnterRecordCallBack enterRecordCallBack;
        private String source;

        private boolean mShowClass = false;
        /**
         * Analytics tags indexed by page position. Each array has as many entries as its mode's
         * page count, because onPageSelected indexes them directly with the position.
         */
        public static final String[] SUBTAB_TAGS = {
                "karaoke_music_rec", "karaoke_music_history"
        };
        public static final String[] SUBTAB_WHIT_CLASS_TAGS = {
                "karaoke_music_rec", "karaoke_music_class", "karaoke_music_history"
        };

        /**
         * Resolved from string resources once per adapter instance, when the adapter is
         * constructed.
         */
        private String[] titles = {
                EnvUtils.str(R.string.ksong_all_sing),
                EnvUtils.str(R.string.ksong_has_singed)
        };
        private String[] titlesWithClass = {
                EnvUtils.str(R.string.ksong_all_sing),
                EnvUtils.str(R.string.ksong_classify),
                EnvUtils.str(R.string.ksong_has_singed)
        };

        KSongMusicPageAdapter(String source,
                IEnterRecordCallBack enterRecordCallBack, FragmentManager fm, boolean showClass) {
            super(fm);
            this.enterRecordCallBack = enterRecordCallBack;
            this.mShowClass = showClass;
            this.source = source;
        }

        @Override
        public Fragment getItem(int position) {
            AbsFragment fragment;
            // Any position not listed falls to the default case, so the last page is always
            // history: position 2 with classify, position 1 without.
            if(mShowClass) {
                switch (position) {
                    case 0:
                        fragment = KSongRecommendFragment.newInstance(source, enterRecordCallBack);
                        break;
                    case 1:
                        fragment = KaraokClassifyFragment.newInstance();
                        break;
                    default:
                        fragment = KSongHistoryFragment.newInstance(source, enterRecordCallBack);
                }
            } else {
                switch (position) {
                    case 0:
                        fragment = KSongRecommendFragment.newInstance(source, enterRecordCallBack);
                        break;
                    default:
                        fragment = KSongHistoryFragment.newInstance(source, enterRecordCallBack);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mShowClass ? PAGE_COUNT_WITH_CLASS :PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mShowClass ? titlesWithClass[position] : titles[position];
        }

    }

    private void setPagerView(boolean showClass) {
        // The listener chooses its tag array by the same showClass flag that is given to the
        // adapter, so tag positions line up with page positions.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(showClass) {
                    V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, EVENT_PAGE)
                            .put("subtab", KSongMusicPageAdapter.SUBTAB_WHIT_CLASS_TAGS[position])
                            .submit("subtab_switch");
                } else {
                    V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, EVENT_PAGE)
                            .put("subtab", KSongMusicPageAdapter.SUBTAB_TAGS[position])
                            .submit("subtab_switch");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(
                new KSongMusicPageAdapter(source, enterRecordCallBack, getChildFragmentManager(), showClass));
        viewPager.setCanScroll(false);
        // setupWithViewPager creates the tabs from the adapter's page titles; initIndicatoe runs
        // after it and replaces each tab's content with a custom view.
        pageIndecator.setupWithViewPager(viewPager);
        initIndicatoe();
        pageIndecator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast to TextView relies on initIndicatoe having set a TextView as every
                // tab's custom view.
                TextView tabView = (TextView) tab.getCustomView();
                tabView.setTypeface(null, Typeface.BOLD);
                tabView.setTextColor(EnvUtils.color(R.color.greyish_brown));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabView = (TextView) tab.getCustomView();
                tabView.setTypeface(null, Typeface.NORMAL);
                tabView.setTextColor(EnvUtils.color(R.color.camera_hs_g3));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Gives each tab a 16 sp TextView holding the tab title. Tab 0 starts bold in greyish_brown
     * and the others normal in camera_hs_g3, matching the selected and unselected styles that the
     * tab listener applies later.
     */
    private void initIndicatoe() {
        for (int i = 0; i < pageIndecator.getTabCount(); i++) {
            TabLayout.Tab tab = pageIndecator.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE);
                tab.setCustomView(textView);
                textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setText(tab.getText());
                if (i == 0) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(getResources().getColor(R.color.greyish_brown));
                } else {
                    textView.setTypeface(null, Typeface.NORMAL);
                    textView.setTextColor(EnvUtils.color(R.color.camera_hs_g3));
                }
            }
        }

    }

    /**
     * progress is the collapsed fraction, clamped to 0..1; for example, offset -150 with a range
     * of 300 gives 0.5. Fully collapsed stops banner auto play and shows the black back icon at
     * full alpha. Partly collapsed starts auto play, blends the feedback color from
     * short_video_hs_w1 to greyish_brown and fades the black icon in by progress. Fully expanded
     * restores the white icon and short_video_hs_w1 text.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        if (mode == 1) { // 没有banner
            handleNoBannerScroll(totalScrollRange, verticalOffset);
            return;
        }
        // With a total scroll range of 0 this gives NaN, but the first branch below is then taken,
        // since any absolute offset is at least 0, so progress goes unused.
        float progress = Math.min(Math.abs(verticalOffset), totalScrollRange) * 1f / totalScrollRange;
        if (argbEvaluator == null) {
            argbEvaluator = new ArgbEvaluator();
        }
        if (Math.abs(verticalOffset) >= totalScrollRange) {
            //折叠完
            bannerView.stopAutoPlay();
            feedBack.setTextColor(getResources().getColor(R.color.greyish_brown));
            back.setImageResource(R.drawable.icon_ksong_back_black);
            back.setAlpha(1f);
        } else if (progress > 0) {
            //折叠中，出现黑色背景色文字
            bannerView.startAutoPlay();
            feedBack.setTextColor((Integer) argbEvaluator.evaluate(progress,
                    EnvUtils.color(R.color.short_video_hs_w1), EnvUtils.color(R.color.greyish_brown)));
            back.setImageResource(R.drawable.icon_ksong_back_black);
            back.setAlpha(progress);
        } else {
            feedBack.setTextColor(getResources().getColor(R.color.short_video_hs_w1));
            back.setImageResource(R.drawable.icon_ksong_back_white);
            back.setAlpha(1f);
        }
    }

    private void handleNoBannerScroll(int totalScrollRange, int verticalOffset) {
        // Interpolates position and width linearly by the collapsed fraction. For example, with
        // width 300, targetWidth 180 and progress 0.5, the layout width becomes 300 + (180 - 300)
        // * 0.5 = 240.
        float progress = Math.min(Math.abs(verticalOffset), totalScrollRange) * 1f / totalScrollRange;
        searchEdit.setX(originX + (targetX - originX) * progress);
        searchEdit.setY(originY + (targetY - originY) * progress);
        ViewGroup.LayoutParams layoutParams = searchEdit.getLayoutParams();
        layoutParams.width = (int) (width + (targetWidth - width) * progress);
        searchEdit.setLayoutParams(layoutParams);
    }


    @Override
    public void startLoading() {
        if (isViewValid()) {
            progressDialogHelper.showLoadingDialog(getActivity(), getString(R.string.load_status_loading));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the stored offset, so header colors, icon and banner auto play match the current
        // collapse state after resuming.
        triggerBannerRecord();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto play stops while paused; it restarts only through onOffsetChanged, in its partly
        // collapsed branch.
        bannerView.stopAutoPlay();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Follows the resume and pause pattern: becoming visible replays the offset, and becoming
        // hidden stops auto play.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            triggerBannerRecord();
        } else {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void endLoading() {
        if (isViewValid()) {
            progressDialogHelper.hideLoadingDialog();
        }
    }

    @Override
    public void getBannerSuccess(final List<com.ss.android.ugc.live.shortvideo.ksong.bean.Banner> bannerList) {
        if (!isViewValid()) {
            return;
        }
        if (g.isEmpty(bannerList)) {
            handleNoBanner();
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBannerStyle(1);
            // The items that reach the loader are the Banner beans passed to setImages, which is
            // why path is cast back to that type.
            bannerView.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    iFrescoHelper
                            .bindImage(imageView,
                                    ((com.ss.android.ugc.live.shortvideo.ksong.bean.Banner) path).getImageModel());
                }
            });
            bannerView.setImages(bannerList);
            bannerView.setBannerAnimation(b_2.Default);
            bannerView.isAutoPlay(true);
            bannerView.setDelayTime(AUTO_TURNING_TIME);
            bannerView.setIndicatorGravity(6);
            bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Logs a show event for the banner at the selected position, indexing
                    // bannerList directly.
                    mobBannerShow(bannerList.get(position).getId());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            bannerView.setOnBannerListener(position -> {
                // A click logs the banner id and opens its schema URL with its title through the
                // live stream service. Out-of-range positions are dropped first, so bannerList.get
                // cannot throw.
                if (position < 0 || position >= bannerList.size()) {
                    return;
                }
                final com.ss.android.ugc.live.shortvideo.ksong.bean.Banner banner = bannerList.get(position);
                V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, EVENT_PAGE)
                        .put("banner_id", banner.getId())
                        .submit("karaoke_topic_banner_click");
                iLiveStreamService.openScheme(getActivity(), banner.getSchemaUrl(), banner.getTitle(), false);
            });
            bannerView.start();
        }
    }

    @Override
    public void getBannerFailed(Exception e) {
        if (!isViewValid()) {
            return;
        }
        // A failed request is handled the same way as an empty banner list.
        handleNoBanner();
    }

    /**
     * Sets mode to 1, hides the mask, the banner and the banner search box, and shows the extra
     * height view with greyish_brown header text. It then points searchEdit at search_edit_none,
     * so later clicks, transitions and scroll animation all use that box.
     */
    private void handleNoBanner() {
        mode = 1;
        rootView.findViewById(R.id.mask).setVisibility(View.GONE);
        extendHeightView.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.greyish_brown));
        feedBack.setTextColor(getResources().getColor(R.color.greyish_brown));
        back.setImageResource(R.drawable.icon_ksong_back_black);
        bannerView.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        searchEdit = (AutoRTLTextView) rootView.findViewById(R.id.search_edit_none);
        searchEdit.setVisibility(View.VISIBLE);
        // Geometry is read in a post so that the newly visible box has been laid out. targetWidth
        // is width minus 60 dp; for example, 300 px at density 2 gives 300 - 120 = 180 px. The
        // stored offset is then replayed so the box starts at the right point.
        searchEdit.post(() -> {
            originX = (int) searchEdit.getX();
            originY = (int) searchEdit.getY();
            width = searchEdit.getWidth();
            targetWidth = (int) (width - EnvUtils.dp2px(WIDTH_GAP));
            triggerBannerRecord();
        });
    }

    /**
     * Re-applies onOffsetChanged with the last stored offset. It serves both modes, since
     * onOffsetChanged branches on mode itself.
     */
    private void triggerBannerRecord() {
        onOffsetChanged(appBar, mVerticalOffset);
    }

    @Override
    public void setParams(IEnterRecordCallBack enterRecordCallBack) {
        this.enterRecordCallBack = enterRecordCallBack;
    }

    /**
     * Sends a show event with the banner id; it is called from the banner's page change listener.
     */
    private void mobBannerShow(int id) {
        V3Utils.newEvent(V3Utils.TYPE.SHOW, V3Utils.BELONG.VIDEO, EVENT_PAGE)
                .put("banner_id", id)
                .submit("karaoke_topic_banner_show");
    }
}
