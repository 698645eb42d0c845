/*
 * Declares analytics events as bodiless interface methods. Each @TTEvent gives an event name, each
 * @TTParams gives the key for one argument, @TTLogType marks a subset of events, and three methods
 * end with a keyless @TTJsonObjectParams String. Behaviour lies wholly in these annotations and in
 * whatever implements the interface, so renaming a Java method or parameter leaves the declared
 * strings unchanged. Argument order matters because neighbouring parameters are often all Strings,
 * so a call with swapped arguments still compiles. One event name, create_button, is declared by
 * two methods with different keys.
 */
package com.dalviza.melribex.bytedance.applog;

import com.dalviza.melribex.bytedance.applog.TTEventUtils.TTEvent;
import com.dalviza.melribex.bytedance.applog.TTEventUtils.TTJsonObjectParams;
import com.dalviza.melribex.bytedance.applog.TTEventUtils.TTLogType;
import com.dalviza.melribex.bytedance.applog.TTEventUtils.TTParams;

public interface TTEventDefinition {

    /**
     * First of three playback events that share event_type, location, previous_location and
     * video_id. Only this one carries is_success, and video_block_start has no time or leave_type.
     * Here time is a long, while cover_finish and the loadmore and refresh responses declare it as
     * int.
     */
    @TTEvent("video_first_play")
    @TTLogType
    void videoFirstPlay(@TTParams("event_type") String event_type,
                        @TTParams("location") String location,
                        @TTParams("previous_location") String previous_location,
                        @TTParams("time") long time,
                        @TTParams("is_success") int is_success,
                        @TTParams("leave_type") String leave_type,
                        @TTParams("video_id") String video_id);

    //视频播放时长卡顿
    @TTEvent("video_block_end")
    @TTLogType
    void videoBlockEnd(@TTParams("event_type") String event_type,
                       @TTParams("location") String location,
                       @TTParams("previous_location") String previous_location,
                       @TTParams("time") long time,
                       @TTParams("leave_type") String leave_type,
                       @TTParams("video_id") String video_id);

    //视频播放开始卡顿
    @TTEvent("video_block_start")
    @TTLogType
    void videoBlockStart(@TTParams("event_type") String event_type,
                         @TTParams("location") String location,
                         @TTParams("previous_location") String previous_location,
                         @TTParams("video_id") String video_id);

    /**
     * This is the only one of the four melribex_* events that carries duration. melribex_draw
     * and melribex_show otherwise have the same parameters in the same order.
     */
    @TTEvent("melribex_view")
    void melribexView(@TTParams("location") String location,
                       @TTParams("sub_location") String sub_location,//这个是location 下面的 tab
                       @TTParams("previous_location") String previous_location,
                       @TTParams("tab") String tab,//这个是上次点击详情的tab
                       @TTParams("video_id") String video_id,
                       @TTParams("duration") long duration,
                       @TTParams("location_id") String location_id,//这里是当前进入下一个的东西ID
                       @TTParams("previous_location_id") String previous_location_id,
                       @TTParams("is_recommend") String is_recommend,
                       @TTParams("request_id") String request_id,
                       @TTParams("source") String source);

    /**
     * location_id and previous_location_id sit between video_id and is_recommend here and in
     * melribex_show, so both line up with melribexView once its duration argument is dropped.
     */
    @TTEvent("melribex_draw")
    void melribexDraw(@TTParams("location") String location,
                       @TTParams("sub_location") String sub_location,//这个是location 下面的 tab
                       @TTParams("previous_location") String previous_location,
                       @TTParams("tab") String tab,//这个是上次点击详情的tab
                       @TTParams("video_id") String video_id,
                       @TTParams("location_id") String location_id,//这里是当前进入下一个的东西ID
                       @TTParams("previous_location_id") String previous_location_id,
                       @TTParams("is_recommend") String is_recommend,
                       @TTParams("request_id") String request_id,
                       @TTParams("source") String source);

    //统计打开详情页事件
    @TTEvent("melribex_show")
    void melribexShow(@TTParams("location") String location,
                       @TTParams("sub_location") String sub_location,//这个是location 下面的 tab
                       @TTParams("previous_location") String previous_location,
                       @TTParams("tab") String tab,//这个是上次点击详情的tab
                       @TTParams("video_id") String video_id,
                       @TTParams("location_id") String location_id,//这里是当前进入下一个的东西ID
                       @TTParams("previous_location_id") String previous_location_id,
                       @TTParams("is_recommend") String is_recommend,
                       @TTParams("request_id") String request_id,
                       @TTParams("source") String source);

    /**
     * Unlike the other three melribex_* events, location_id and previous_location_id come before
     * video_id. All three are Strings, so a call copying the argument order of melribexShow still
     * compiles but fills the wrong keys.
     */
    @TTEvent("melribex_click")
    void melribexClick(@TTParams("location") String location,
                        @TTParams("sub_location") String sub_location,//这个是location 下面的 tab
                        @TTParams("previous_location") String previous_location,
                        @TTParams("tab") String tab,//这个是上次点击详情的tab
                        @TTParams("location_id") String location_id,//这里是当前进入下一个的东西ID
                        @TTParams("previous_location_id") String previous_location_id,
                        @TTParams("video_id") String video_id,
                        @TTParams("is_recommend") String is_recommend,
                        @TTParams("request_id") String request_id,
                        @TTParams("source") String source);

    /**
     * The only share event keyed by target_user_id instead of video_id; platform is the same key
     * that share_selected declares.
     */
    @TTEvent("share_profile")
    void shareProfile(@TTParams("location") String location,
                      @TTParams("platform") String platform,
                      @TTParams("previous_location") String previous_location,
                      @TTParams("target_user_id") String target_user_id

    );

    /**
     * Declares only location and click_type, with none of the user or video keys that follow and
     * unfollow declare.
     */
    @TTEvent("follow_click")
    void followClick(@TTParams("location") String location,
                     @TTParams("click_type") String click_type);

    /**
     * follow and unfollow both begin with target_user_id, but only follow takes video_id second
     * and is_recommend, request_id and source last. In unfollowEvent, tab and the location Strings
     * therefore sit one position earlier than here.
     */
    @TTEvent("follow")
    void followEvent(@TTParams("target_user_id") String target_user_id,
                     @TTParams("video_id") String video_id,
                     @TTParams("tab") String tab,//这个是上次点击详情的tab
                     @TTParams("location") String location,
                     @TTParams("sub_location") String sub_location,//这个是location 下面的 tab
                     @TTParams("previous_location") String previous_location,
                     @TTParams("is_recommend") String is_recommend,
                     @TTParams("request_id") String request_id,
                     @TTParams("source") String source);

    @TTEvent("unfollow")
    void unfollowEvent(@TTParams("target_user_id") String target_user_id,
                       @TTParams("tab") String tab,//这个是上次点击详情的tab
                       @TTParams("location") String location,
                       @TTParams("sub_location") String sub_location,//这个是location 下面的 tab
                       @TTParams("previous_location") String previous_location
    );

    /**
     * Has author_user_id but no sub_location or tab, unlike the melribex_* events.
     */
    @TTEvent("profile_draw")
    void profileDraw(@TTParams("video_id") String video_id,
                     @TTParams("location") String location,
                     @TTParams("previous_location")  String  previous_location,
                     @TTParams("request_id") String request_id,
                     @TTParams("author_user_id") String author_user_id,
                     @TTParams("source") String source);

    //统计立即生效事件
    @TTEvent("cover_show")
    @TTLogType
    void coverShow(@TTParams("event_type") String event_type,
                   @TTParams("location") String location);

    //统计带耗时事件
    @TTEvent("cover_finish")
    @TTLogType
    void coverFinish(@TTParams("event_type") String event_type,
                     @TTParams("location") String location,
                     @TTParams("time") int time,
                     @TTParams("is_success") int is_success,//是否加载成功，0为失败
                     @TTParams("resolution") String resolution,//媒体分辨率，如：720x480
                     @TTParams("leave_type") String leave_type,
                     @TTParams("video_id") String video_id);

    //统计完整的请求耗时事件
    @TTEvent("loadmore_request")
    @TTLogType
    void loadmoreRequest(@TTParams("event_type") String event_type,
                         @TTParams("location") String location);

    /**
     * Pairs with loadmore_request, which takes only event_type and location. Here time and
     * is_success are ints, with is_success following the zero-means-failure convention noted on
     * cover_finish.
     */
    @TTEvent("loadmore_response")
    @TTLogType
    void loadmoreResponse(@TTParams("event_type") String event_type,
                          @TTParams("location") String location,
                          @TTParams("time") int time,
                          @TTParams("is_success") int is_success,
                          @TTParams("leave_type") String leave_type);

    //统计立即生效事件
    @TTEvent("loadmore_feed")
    void loadmoreFeed(@TTParams("location") String location,
                      @TTParams("sub_location") String sub_location);


    //统计完整的请求耗时事件
    @TTEvent("refresh_request")
    @TTLogType
    void refreshRequest(@TTParams("event_type") String event_type,
                        @TTParams("location") String location,
                        @TTParams("is_auto") int is_auto);

    /**
     * Unlike loadmore_response, this carries request_id between location and time and ends with
     * the same is_auto int that refresh_request takes.
     */
    @TTEvent("refresh_response")
    @TTLogType
    void refreshResponse(@TTParams("event_type") String event_type,
                         @TTParams("location") String location,
                         @TTParams("request_id") String request_id,
                         @TTParams("time") int time,
                         @TTParams("is_success") int is_success,
                         @TTParams("leave_type") String leave_type,
                         @TTParams("is_auto") int is_auto);

    //统计立即生效事件
    @TTEvent("feed_network_error_show")
    void feedNetworkErrorShow(@TTParams("location") String location);

    //统计立即生效事件
    @TTEvent("refresh_feed")
    void refreshFeed(@TTParams("location") String location, @TTParams("sub_location") String sub_location,
                     @TTParams("is_auto") int is_auto);

    /**
     * Same two keys as cover_show, event_type then location, under a different event name.
     */
    @TTEvent("error_state")
    @TTLogType
    void errorState(@TTParams("event_type") String event_type,
                    @TTParams("location") String location);

    /**
     * The action argument is a plain String, so nothing in the signature limits it to the
     * TTEventConstant.Action values.
     */
    @TTEvent("interactive_action")
    void interactiveAction(@TTParams("action") String action,
                           @TTParams("video_id") String video_id,
                           @TTParams("location") String location,
                           @TTParams("is_recommend") String is_recommend,
                           @TTParams("request_id") String request_id,
                           @TTParams("source") String source);

    @TTEvent("dialog_show")
    void dialogShow(@TTParams("location") String location);

    //点击更换头像的方式如：相册或照相机照片

    @TTEvent("avatar_click")
    void avatarClick(@TTParams("location") String location);

    //统计即时
    @TTEvent("melribex_replay")
    void shareGuideReplayClick(@TTParams("location") String location,
                               @TTParams("share_promot") String share_promot,
                               @TTParams("request_id") String request_id,
                               @TTParams("video_id") String video_id,
                               @TTParams("source") String source);

    //分享渠道

    @TTEvent("share_selected")
    void shareSelected(@TTParams("location") String location,
                       @TTParams("video_id") String video_id,
                       @TTParams("platform") String platform,
                       @TTParams("is_recommend") String is_recommend,
                       @TTParams("request_id") String request_id,
                       @TTParams("source") String source,
                       @TTParams("share_promot") String share_promot);

    @TTEvent("fps_data")
    @TTLogType
    void fpsData(@TTParams("fps") double fps, @TTParams("label") String label);

    /**
     * Same parameters, in the same order, as melribex_replay, which shareGuideReplayClick
     * declares.
     */
    @TTEvent("guide_show")
    void shareGuideShow(@TTParams("location") String location,
                        @TTParams("share_promot") String share_promot,
                        @TTParams("request_id") String request_id,
                        @TTParams("video_id") String video_id,
                        @TTParams("source") String source);


    /**
     * et is a long while success and first_request are ints. api_url_suffix and url are separate
     * String keys, and the caller supplies both.
     */
    @TTEvent("http_request")
    @TTLogType
    void httpRequest(@TTParams("api_url_suffix") String api_url_suffix,
                     @TTParams("et") long et,
                     @TTParams("success") int success,
                     @TTParams("url") String url,
                     @TTParams("first_request") int first_request);

    /**
     * Every event from here to guide_create_click takes a single location String and differs only
     * in event name, so the compiler cannot catch a call to the wrong method.
     */
    @TTEvent("facebook_click")
    void facebookClick(@TTParams("location") String location);

    @TTEvent("facebook_success")
    void facebookSuccess(@TTParams("location") String location);

    @TTEvent("google_click")
    void googleClick(@TTParams("location") String location);

    @TTEvent("google_success")
    void googleSuccess(@TTParams("location") String location);

    @TTEvent("sign_up_click")
    void signUpClick(@TTParams("location") String location);

    @TTEvent("login_click")
    void loginClick(@TTParams("location") String location);

    @TTEvent("sign_up_success")
    void signUpSuccess(@TTParams("location") String location);

    @TTEvent("guide_create_show")
    void guideCreateShow(@TTParams("location") String location);

    @TTEvent("guide_create_click")
    void guideCreateClick(@TTParams("location") String location);


    /**
     * location and previous_location are both Strings, so passing them in reverse order compiles.
     */
    @TTEvent("comment_button_click")
    void commentButtonClick(@TTParams("location") String location,
                            @TTParams("previous_location") String previous_location);

    @TTEvent("reply_click")
    void replyClick(@TTParams("location") String location);

    /**
     * The only event here keyed by tab alone, with no location.
     */
    @TTEvent("enter_tab")
    void enterTab(@TTParams("tab") String tab);

    @TTEvent("create_click")
    void createClick(@TTParams("location") String location);

    /**
     * Keyed by track_id then video_id, like the first two keys of create_button on
     * musicCreateButtonClick; effect_guide_click has the same shape with effect in place of
     * track_id.
     */
    @TTEvent("music_guide_click")
    @TTLogType
    void musicGuideClick(@TTParams("track_id") String track_id,
                         @TTParams("video_id") String video_id);


    @TTEvent("first_launch_time")
    @TTLogType
    void firstLaunchTime(@TTParams("et") long et);


    @TTEvent("launch_time")
    @TTLogType
    void launchTime(@TTParams("et") long et);


    @TTEvent("first_main_page_time")
    @TTLogType
    void firstMainPageTime(@TTParams("et") long et);


    @TTEvent("main_page_time")
    @TTLogType
    void mainPageTime(@TTParams("et") long et);


    @TTEvent("first_feed_back_time")
    @TTLogType
    void firstFeedBackTime(@TTParams("et") long et);


    @TTEvent("first_remote_cover_show_time")
    @TTLogType
    void firstRemoteCoverShowTime(@TTParams("et") long et);


    /**
     * open_push, duplicate_push and push_limit each take only url, and push_show adds type after
     * it.
     */
    @TTEvent("open_push")
    @TTLogType
    void openPush(@TTParams("url") String url);

    /**
     * The method name reverses the words of the event name duplicate_push, so look events up by
     * the annotation value, not by the method.
     */
    @TTEvent("duplicate_push")
    @TTLogType
    void pushDuplicate(@TTParams("url") String url);

    @TTEvent("push_limit")
    @TTLogType
    void pushLimit(@TTParams("url") String url);

    @TTEvent("push_show")
    @TTLogType
    void pushShow(@TTParams("url") String url, @TTParams("type") String type);

    @TTEvent("push_error")
    void pushError(@TTParams("error") String error);

    /**
     * system and inapp are both Strings, so the caller must turn each setting into text, and their
     * order is not type-checked.
     */
    @TTEvent("push_setting")
    void pushSetting(@TTParams("system") String system, @TTParams("inapp") String inapp);

    @TTEvent("push_token")
    void pushToken(@TTParams("token") String token);

    @TTEvent("speed_test")
    @TTLogType
    void speedTestResult(@TTParams("duration") long duration,
                         @TTParams("timestamp") long timestamp,
                         @TTParams("uri") String uri,
                         @TTParams("ip") String ip,
                         @TTParams("send_code") String send_code,
                         @TTParams("status") int status,
                         @TTJsonObjectParams String value);

    @TTEvent("speed_test_api_error")
    @TTLogType
    void speedTestApiError(@TTParams("duration") long duration,
                           @TTParams("timestamp") long timestamp,
                           @TTParams("uri") String uri,
                           @TTParams("ip") String ip,
                           @TTParams("send_code") String send_code,
                           @TTParams("status") int status,
                           @TTJsonObjectParams String extra);


    /**
     * have_melribex and from_application are int flags, and detail_push_time is long.
     */
    @TTEvent("detail_push_time")
    @TTLogType
    void detailPushTime(@TTParams("melribex_id") String melribex_id,
                        @TTParams("have_melribex") int have_melribex,
                        @TTParams("from_application") int from_application,
                        @TTParams("detail_push_time") long detail_push_time);

    /**
     * Starts with video_id and ends with action_type, a key no other event here declares;
     * interactive_action uses action instead.
     */
    @TTEvent("fast_forward")
    void fastForward(@TTParams("video_id") String video_id,
                        @TTParams("source") String source,
                        @TTParams("location") String location,
                        @TTParams("previous_location") String previous_location,
                        @TTParams("request_id") String request_id,
                        @TTParams("action_type") String action_type);

    /**
     * Shares the event name create_button with effectCreateButtonClick. This one keys its first
     * argument as track_id and the other as effect, while video_id and location follow in both.
     */
    @TTEvent("create_button")
    @TTLogType
    void musicCreateButtonClick(@TTParams("track_id") String track_id,
                                @TTParams("video_id") String video_id,
                                @TTParams("location") String location
                                );

    @TTEvent("effect_guide_click")
    @TTLogType
    void effectGuideClick(@TTParams("effect") String effect,
                         @TTParams("video_id") String video_id
    );

    /**
     * Second declaration of create_button; only the first key, effect instead of track_id,
     * separates it from musicCreateButtonClick.
     */
    @TTEvent("create_button")
    @TTLogType
    void effectCreateButtonClick(@TTParams("effect") String effect,
                           @TTParams("video_id") String video_id,
                           @TTParams("location") String location
    );


    @TTEvent("cover_latency")
    @TTLogType
    void coverLatency(@TTParams("et") long et,
                         @TTParams("cache_type") String cache_type,
                         @TTParams("melribex_id") String melribex_id,
                         @TTParams("video_id") String video_id,
                         @TTParams("location") String location,
                         @TTJsonObjectParams String extra
                         );

    /**
     * The three update_popup events each take only source and differ just in event name.
     */
    @TTEvent("update_popup_show")
    void updatePopupShow(@TTParams("source") String source);

    @TTEvent("update_popup_click")
    void updatePopupClick(@TTParams("source") String source);

    @TTEvent("update_popup_close")
    void updatePopupClose(@TTParams("source") String source);
}
