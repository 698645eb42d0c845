/*
 * Stand-in for com.apptimize.Apptimize (Apptimize A/B testing service), which is not served here.
 * It sends nothing and fetches no experiments, so the user is enrolled in no test: every
 * ApptimizeVar keeps its default and the test info is empty.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

public class Apptimize {
    private static OnExperimentRunListener experimentRunListener;

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return Collections.emptyMap();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }
}
