/*
 * Static helpers that set an Android window's status bar colour and transparency, switch its icons
 * between dark and light, and size a placeholder view to the status bar height for dialogs. Each
 * path branches on API level: native Window calls from 21 up, a translucent flag or
 * StatusBarTintManager on 19–20, and nothing below 19. Light mode tries two vendor reflection
 * hooks before the platform light-status-bar flag, and RomUtils picks the dark-mode path and
 * decides which devices allow changes. Dialogs go through setLightStatusBar, which chooses a path
 * by whether the API level is at least 23.
 */
package com.ss.android.ugc.core.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.ies.uikit.statusbar.StatusBarTintManager;
import com.ss.android.ugc.core.R;
import com.ss.android.ugc.core.utils.ResourceUtils;
import com.ss.android.ugc.core.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class IESStatusBarUtil {
    /**
     * Same bit as View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, kept as a plain int so the vendor and
     * pre-23 code paths can use it.
     */
    public static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 8192;
    public static final int BUILD_VERSION_CODE_M = 23;

    private IESStatusBarUtil() {
    }

    /**
     * Makes the status bar see-through so content is laid out beneath it; below API 19 the call
     * does nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void transparencyBar(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the bar, and a
            // transparent bar colour only takes effect with DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // the translucent flag cleared.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setStatusBarColor(Activity activity, View padView, int navigateWidgetHeight, int colorId) {
        if (activity == null) {
            return;
        }

        // colorId must be a colour resource; the resolved ARGB int goes through the same API-level
        // branching as the string overload.
        int color = activity.getResources().getColor(colorId);

        applyStatusBarColor(activity, padView, navigateWidgetHeight, color);
    }

    /**
     * When the string is null, empty or can't be parsed, nothing is
     * applied.
     */
    public static void setStatusBarColor(Activity activity, View padView, int navigateWidgetHeight, String colorString) {
        if (TextUtils.isEmpty(colorString)) {
            return;
        }
        int color;
        try {
            // A missing leading '#' is added before parsing, so "FF0000" and "#FF0000" give the
            // same colour.
            color = Color.parseColor(colorString.startsWith("#") ? colorString : "#" + colorString);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        applyStatusBarColor(activity, padView, navigateWidgetHeight, color);
    }

    /**
     * Shared by both setStatusBarColor overloads after the colour is resolved to an int.
     */
    private static void applyStatusBarColor(Activity activity, View padView, int navigateWidgetHeight, int color) {
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On 19–20 the window can't colour the bar itself, so the bar is made translucent
            // first and StatusBarTintManager paints the colour, using padView and
            // navigateWidgetHeight.
            IESStatusBarUtil.transparencyBar(activity);
            StatusBarTintManager tintManager = new StatusBarTintManager(activity, padView, navigateWidgetHeight);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(color);
        }
    }

    /**
     * Returns -1 when the string is empty or fails to parse, and otherwise the parsed ARGB value
     * after adding a missing '#'.
     */
    private static int parseColor(String colorString) {
        int color = -1;
        if (!TextUtils.isEmpty(colorString)) {
            if (!colorString.startsWith("#")) {
                colorString = "#" + colorString;
            }

            try {
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return color;
    }

    /**
     * 将状态栏修改为亮模式（字体变为黑色）
     */
    public static void statusBarLightMode(Activity activity) {
        if (activity != null) {
            statusBarLightMode(activity.getWindow());
        }
    }

    /**
     * 将状态栏修改为亮模式（字体变为黑色）
     */
    public static void statusBarLightMode(Window window) {
        if (window == null) {
            return;
        }
        // Each step runs only if the one before returned false: first miuisetstatusbarlightmode,
        // then flymeSetStatusBarLightMode, and on API 23+ the platform flag. On 19–22 with neither
        // hook present, nothing changes.
        if (Build.VERSION.SDK_INT >= 19) {
            if (!miuisetstatusbarlightmode(window, true)) {
                if (!flymeSetStatusBarLightMode(window, true)) {
                    if (Build.VERSION.SDK_INT >= BUILD_VERSION_CODE_M) {
                        androidVersionMStatusBarMode(window, true);
                    }
                }
            }
        }
    }

    /**
     * 将状态栏修改为暗模式（字体变为浅色），type: 1 MIUI, 2 Flyme, 3 通用
     */
    public static void statusBarDarkMode(Window window, int type) {
        if (window != null) {
            // Unlike light mode there is no fallback chain: exactly one path runs, and any type
            // other than 1, 2 or 3 does nothing.
            if (type == 1) {
                miuisetstatusbarlightmode(window, false);
            } else if (type == 2) {
                flymeSetStatusBarLightMode(window, false);
            } else if (type == 3) {
                androidVersionMStatusBarMode(window, false);
            }
        }

    }

    /**
     * 按当前ROM将状态栏修改为暗模式（字体变为浅色）
     */
    public static void statusBarDarkMode(Window window) {
        if (window != null) {
            String romName = RomUtils.getName();
            // Defaults to the platform path (3) unless RomUtils.getName() matches one of the two
            // vendor names.
            int type = 3;
            if ("MIUI".equals(romName)) {
                type = 1;
            } else if ("FLYME".equals(romName)) {
                type = 2;
            }
            statusBarDarkMode(window, type);
        }

    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param window   需要设置的窗口
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean flymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up by name through reflection; if either is absent the
                // exception is swallowed and false is returned, which lets statusBarLightMode go
                // on to the next method.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only the vendor dark-icon bit changes. With a bit of 4 and current flags of 5,
                // dark leaves 5 and light gives 1.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited LayoutParams are written back with setAttributes, so the window
                // applies the new flag.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * 设置MIUI状态栏字体及图标颜色
     *
     * @param isDark  true 时状态栏字体及图标颜色为深色，false 时颜色为浅色
     * @return  调用成功则返回true，失败返回false
     */
    public static boolean miuisetstatusbarlightmode(Window window, boolean isDark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {

                int darkModeFlag = 0;
                // A missing vendor class, field or setExtraFlags method throws, and the method
                // returns false with nothing changed.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Both calls pass the flag as the second argument and differ only in the first,
                // the flag or 0.
                if (isDark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }

                if (android.os.Build.VERSION.SDK_INT >= BUILD_VERSION_CODE_M) {
                    // 同时使用系统API设置
                    if (isDark) {
                        // These calls replace the whole decor visibility with just this flag or
                        // with 0, dropping any layout flags set earlier; translateStatusBar adds
                        // them back afterwards.
                        window.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        window.getDecorView().setSystemUiVisibility(0);
                    }
                }
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Unlike the vendor hook, this changes only the light-status-bar bit and keeps every other
     * visibility flag. For example 0x0500 becomes 0x2500 when dark and stays 0x0500 when not.
     */
    public static void androidVersionMStatusBarMode(Window window, boolean dark) {
        if (window != null) {
            // The light-status-bar flag only applies to a bar that is not translucent and draws
            // its own background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                vis |= SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }

    }

    public static boolean checkRomChangeStatusBar(Context context) {
        boolean isOKChange = true;
        // From API 23 this always returns true. Below 23 it returns false when any of the RomUtils
        // vendor checks or the tablet check matches, and true otherwise.
        if (android.os.Build.VERSION.SDK_INT < BUILD_VERSION_CODE_M) {
            isOKChange = true;
            if (RomUtils.isVivo() || RomUtils.isOppo()) {
                isOKChange = false;
            } else if (RomUtils.isEmui(null) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                    && Build.VERSION.SDK_INT < BUILD_VERSION_CODE_M) {
                isOKChange = false;
            } else if (RomUtils.check("SAMSUNG") && Build.VERSION.SDK_INT < BUILD_VERSION_CODE_M) {
                isOKChange = false;
            } else if (RomUtils.isHTC()) {
                isOKChange = false;
            } else if (RomUtils.isTablet(context)) {
                isOKChange = false;
            }
        }

        return isOKChange;
    }

    public static boolean isCanChangeStatusBar() {
        return RomUtils.isMobileCanChangeStatusBar();
    }

    public static void translateStatusBar(Window window, boolean dark) {

        if (null != window) {
            // 有些机型颠倒了黑白
            if (RomUtils.isMiui()) {
                // 小米只有在 MIUI 9 以下才会颠倒
                int miuiversion = RomUtils.getMiUIVersion();
                // Reverses the request only for a known MIUI version from 1 to 8; a version of 0
                // or less leaves it as given.
                if (miuiversion > 0 && miuiversion < 9) {
                    dark = !dark;

                }
            }
            if (dark) {
                statusBarDarkMode(window);
            } else {
                statusBarLightMode(window);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // The icon-mode call above may have replaced the decor visibility, so the layout
                // flags are ORed back in and the light bit is set again for the final dark value.
                int visibility = window.getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                if (dark) {
                    visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }

                window.getDecorView().setSystemUiVisibility(visibility);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // A colour of 0 is fully transparent, so content under the bar shows through.
                window.setStatusBarColor(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }
    }

    /**
     * Pre-23 dialog path: if RomUtils allows changes, it colours the bar with hs_w1 on 21+ and
     * requests light mode, then sizes topbarView only when the bar ends up translucent.
     */
    private static void applyDialogStatusBar(Dialog dialog, View topbarView) {
        if (dialog != null && dialog.getWindow() != null) {
            if (IESStatusBarUtil.isCanChangeStatusBar()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = dialog.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ResourceUtils.getColor(R.color.hs_w1));
                }
                IESStatusBarUtil.statusBarLightMode(dialog.getWindow());
            }
            // The owner activity's window is checked as well as the dialog's, so a translucent
            // activity bar also leads to the placeholder being sized.
            boolean statusBarTranslucent = dialog.getOwnerActivity() != null
                    && dialog.getOwnerActivity().getWindow() != null ? isStatusBarTranslucent(dialog.getOwnerActivity().getWindow()) : false;
            if (statusBarTranslucent || isStatusBarTranslucent(dialog.getWindow())) {
                setFakeStatusBarHeight(topbarView);
            }

        }
    }

    /**
     * Treats the bar as translucent when content is laid out under it (LAYOUT_FULLSCREEN) or when
     * the translucent-status flag is set.
     */
    private static boolean isStatusBarTranslucent(Window window) {
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                    || (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
        return false;
    }

    /**
     * On API 23+ topbarView is always sized to the status bar height before the bar is made
     * transparent; topbarView must be non-null and have layout params.
     */
    private static void setDialogStatusBarHeight(Dialog dialog, View topbarView) {
        if (dialog != null && dialog.getWindow() != null) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(dialog.getContext());
            ViewGroup.LayoutParams lp = topbarView.getLayoutParams();
            lp.height = statusBarHeight;
            topbarView.setLayoutParams(lp);
            // Passes dark = true, which then goes through translateStatusBar's version check and
            // icon-mode handling.
            IESStatusBarUtil.translateStatusBar(dialog.getWindow(), true);
        }
    }

    /**
     * dialog may be null, since both branches then do nothing; topbarView must already have layout
     * params.
     */
    public static void setLightStatusBar(Dialog dialog, View topbarView) {
        if (Build.VERSION.SDK_INT >= BUILD_VERSION_CODE_M) {
            setDialogStatusBarHeight(dialog, topbarView);
        } else {
            applyDialogStatusBar(dialog, topbarView);
        }
    }

    public static void setFakeStatusBarHeight(View topbarView) {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(topbarView.getContext());
        // getLayoutParams returns null for a view that has none yet, so topbarView must be
        // attached or already given params.
        ViewGroup.LayoutParams lp = topbarView.getLayoutParams();
        lp.height = statusBarHeight;
        topbarView.setLayoutParams(lp);
    }
}
