/*
 * Declares the startup contract. Callers announce each Stage with triggerStage, defer work with
 * tryDelayAfterBootFinish, and bury Activity-aware or plain tasks against a Stage, narrowing them
 * with TaskBuilder filters before commit. Only the contract appears here; behaviour lives in
 * implementations.
 */
package com.ss.android.ugc.live.app.initialization;

import android.app.Activity;

import com.ss.android.ugc.core.depend.monitor.ActivityMonitor;
import com.ss.android.ugc.live.feed.manager.FeedDataManager;
import com.ss.android.ugc.live.setting.config.AppSettings;

/**
 * 应用启动模块
 */
public interface BootService {

    /**
     * Distinct int constants from 0 to 3. The methods here that take an int are
     * tryDelayAfterBootFinish (runThreadIns) and buryTask (flag).
     */
    int MAIN = 0;
    int BEFORE_APPLICATION = 1;
    /** 获取资源 */
    int RESOURCE = 2;
    /** 应用前后台切面 */
    int BACKGROUND = 3;


    /******************************************生命周期部分*************************************/

    /** 应用启动经过的阶段集合 */
    enum Stage {
        /**
         * Ordinals follow declaration order, starting at 0 with ATTACH_BASE_CONTEXT and ending at
         * 7 with ANY_ACTIVITY.
         */
        ATTACH_BASE_CONTEXT,
        APPLICATION_ONCREATE_BEAGIN,
        APPLICATION_ONCREATE_END,
        BOOT_FINISH,
        FEED_END,
        SETTINGS_END,
        TT_SETTINGS_END,
        ANY_ACTIVITY
    }

    /**
     * 通知前后台切面，当前模块，阶段已经ready，各自完成各自的职责
     *
     * @param stage 到达以下阶段，开始做自己的事情
     */
    boolean triggerStage(Stage stage);

    /**
     * 当启动结束，动态调用
     * 如果目前的状态是，启动结束，则立马调用
     * 如果目前的状态是，启动没有结束，则等待到启动结束的情况下再调用
     *
     * @param runnable     要执行的任务
     * @param runThreadIns 在不立即执行任务的情况下，请从哪个线程中执行这个任务
     * @return 是否立即执行了任务
     */
    boolean tryDelayAfterBootFinish(Runnable runnable, int runThreadIns, Runnable runUI);




    /******************************************切面部分*************************************/

    /**
     * aware不要做耗时操作！！！
     */
    void aware(ActivityMonitor activityMonitor, FeedDataManager feedDataManager, AppSettings appSettings);

    /**
     * @param stage 该任务在哪个阶段的切面执行，如果已经走过该切面，将立刻执行
     */
    TaskBuilder buryTask(Task task, Stage stage, int flag);
    /**
     * Takes a Runnable, which receives no Activity, unlike Task.run.
     */
    TaskBuilder buryTask(Runnable task, Stage stage, int flag);

    /**
     * Callback form of a buried task; run is given an Activity.
     */
    interface Task {
        void run(Activity activity);
    }

    /**
     * Every filter method returns a TaskBuilder, so calls chain and end with commit, which returns
     * a boolean.
     */
    interface TaskBuilder {
        /**
         * 只在特殊的前台Activity中运行，
         */
        TaskBuilder whiteActivity(Class<? extends Activity> ...activity);
        /**
         * 只在特殊的前台Activity中运行，
         */
        TaskBuilder whiteActivity(String ...activity);
        /**
         * 如果在前台Activity是该Activity，则不允许使用该任务
         */
        TaskBuilder blackActivity(Class<? extends Activity> ...activity);
        TaskBuilder blackActivity(String ...activity);
        /**
         * 只在调试模式下执行该任务
         */
        TaskBuilder debugOnly();
        TaskBuilder hotsoonOnly();
        TaskBuilder vigoOnly();
        /**
         * 只在国际版执行该任务
         */
        TaskBuilder i18nOnly();
        TaskBuilder localTestOnly();

        /**
         * 多进程支持
         */
        TaskBuilder allProcess();
        /**
         * 任务名
         */
        TaskBuilder name(String name);
        TaskBuilder fgOnly();
        boolean commit();
    }
}
