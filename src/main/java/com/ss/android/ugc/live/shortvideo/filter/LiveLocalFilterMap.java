/*
 * Builds filter tables once, when the class loads, as parallel arrays indexed the same way: ids,
 * image file paths, cover resource ids and display names. The branch is chosen by the live stream
 * service's isI18N flag: five filters when it is true, four otherwise. The static block reads the
 * component graph and the app context, so both must be ready before the class is first touched.
 * reloadStrs later rebuilds only the display names.
 */
package com.ss.android.ugc.live.shortvideo.filter;

import android.content.res.TypedArray;

import com.ss.android.ugc.cameraapi.R;
import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.annotation.IgnoreStyleCheck;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.shortvideo.util.ToolsSourceProvider;

import java.io.File;

public class LiveLocalFilterMap {
    /**
     * Filled only by the static block; each entry is a png path built from the root directory and
     * the private name tables.
     */
    public static final String[] FILTER_FILE_PATH;
    public static final int[] FILTER_COVER_RESIDS;
    /**
     * Ids are kept as strings; every index lines up with the path, cover and name arrays.
     */
    public static String[] FILTER_ID;
    @IgnoreStyleCheck
    public static String[] filterName;

    private LiveLocalFilterMap() {
    }

    /**
     * Rebuilds filterName from the current resources; ids, paths and cover ids keep their
     * class-load values. Lengths still match only if isI18N gives the same answer as at load. Each
     * resource array must have at least five (or four) entries, or indexing throws.
     */
    public static void reloadStrs() {
        if (ShortVideoContext.getGraph(IComponent.class).getLiveStreamService().isI18N()) {
            filterName =
                    new String[] {
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[0],
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[1],
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[2],
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[3],
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[4],
                    };
        } else {
            filterName =
                    new String[] {
                            EnvUtils.context().getResources().getStringArray(R.array.live_new_filter_name)[0],
                            EnvUtils.context().getResources().getStringArray(R.array.live_new_filter_name)[1],
                            EnvUtils.context().getResources().getStringArray(R.array.live_new_filter_name)[2],
                            EnvUtils.context().getResources().getStringArray(R.array.live_new_filter_name)[3],
                    };
        }
    }

    /**
     * Folder and file names per filter, private to the static block's path building and aligned
     * with FILTER_ID.
     */
    private static String[] NEW_FILTER_PATH_NAMES;
    private static String[] NEW_FILTER_IMG_NAMES;


    static {
        // Both branches assign ta, so it is non-null by the loop.
        TypedArray ta = null;
        if (ShortVideoContext.getGraph(IComponent.class).getLiveStreamService().isI18N()) {
            // The folder number is always one more than the id, e.g. id 4 at index 3 pairs with
            // Filter_05 and fresh_5, so ids 3 and 4 appear swapped in display order.
            FILTER_ID = new String[] {
                    String.valueOf(0),
                    String.valueOf(1),
                    String.valueOf(2),
                    String.valueOf(4),
                    String.valueOf(3)
            };
            NEW_FILTER_PATH_NAMES = new String[] {
                    "Filter_01",
                    "Filter_02",
                    "Filter_03",
                    "Filter_05",
                    "Filter_04",
            };
            NEW_FILTER_IMG_NAMES = new String[] {
                    "origin_1",
                    "nature_2",
                    "clean_3",
                    "fresh_5",
                    "vivid_4",
            };
            filterName =
                    new String[] {
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[0],
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[1],
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[2],
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[3],
                            EnvUtils.context().getResources().getStringArray(R.array.short_video_new_filter_name)[4],
                    };
            ta = EnvUtils.context().getResources().obtainTypedArray(R.array.new_filter_image);
        } else {
            FILTER_ID = new String[] {
                    String.valueOf(0),
                    String.valueOf(1),
                    String.valueOf(5),
                    String.valueOf(6)
            };
            NEW_FILTER_PATH_NAMES = new String[] {
                    "Filter_01",
                    "Filter_02",
                    "Filter_06",
                    "Filter_07",
            };
            NEW_FILTER_IMG_NAMES = new String[] {
                    "origin_1",
                    "nature_2",
                    "up_001",
                    "lut_118",
            };
            filterName =
                    new String[] {
                            EnvUtils.context().getResources().getStringArray(R.array.live_new_filter_name)[0],
                            EnvUtils.context().getResources().getStringArray(R.array.live_new_filter_name)[1],
                            EnvUtils.context().getResources().getStringArray(R.array.live_new_filter_name)[2],
                            EnvUtils.context().getResources().getStringArray(R.array.live_new_filter_name)[3],
                    };
            ta = EnvUtils.context().getResources().obtainTypedArray(R.array.live_filter_image);
        }
        // Both output arrays are sized from FILTER_ID, so the path name, image name and typed
        // array tables must be at least that long.
        FILTER_FILE_PATH = new String[FILTER_ID.length];
        FILTER_COVER_RESIDS = new int[FILTER_ID.length];

        // Each filter's image lives at <root>/<path name>/<img name>/<img name>.png
        for (int i = 0; i < FILTER_ID.length; ++i) {
            // No separator is added after the root, so the root string must end with one; for
            // example, non-I18N index 2 yields root + Filter_06/up_001/up_001.png.
            FILTER_FILE_PATH[i] =
                    ToolsSourceProvider.getFilterSourceRootDir()
                            + NEW_FILTER_PATH_NAMES[i]
                            + File.separator
                            + NEW_FILTER_IMG_NAMES[i]
                            + File.separator
                            + NEW_FILTER_IMG_NAMES[i]
                            + ".png";
            // An entry that is missing or not a resource gives 0.
            FILTER_COVER_RESIDS[i] = ta.getResourceId(i, 0);
        }
        // Releases the TypedArray once all ids are read; ta must not be used after this.
        ta.recycle();
    }
}
