/*
 * Keeps every test and variant that Apptimize reports as run, in one map, and republishes the
 * whole set as a tracking super property after each report.
 */
package com.dalviza.melribex.util;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.apptimize.Apptimize;
import com.dalviza.melribex.metrics.MetricsGlobals;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
* Collects the Apptimize test variants the user has been enrolled in and reports them
* as a metrics global.
* */

public class ApptimizeHelper {

    /**
     * The map only grows: a later report for the same test replaces its variant, and entries are
     * never removed.
     */
    public Map<String, String> experimentVariants = new HashMap<>();

    public void onStartTimeline() {
        // No reports reach this object until this method has registered it as the listener.
        Apptimize.setOnExperimentRunListener(this::onExperimentRun);
    }

    void onExperimentRun(String enrolledTestName, String enrolledVariantName, boolean testActive) {
        // A report with an empty test or variant name is not stored, but the property is still
        // republished from the existing entries.
        if(!TextUtils.isEmpty(enrolledTestName) && !TextUtils.isEmpty(enrolledVariantName)) {
            experimentVariants.put(enrolledTestName, enrolledVariantName);
        }
        if(!experimentVariants.isEmpty()) {
            // Each list item reads "testName | variantName", for example "Onboarding | B".
            Tracking.setSuperPropertyList("SP AB Test Participation",
                    Stream.of(experimentVariants.keySet())
                            .map(key -> String.format(Locale.US, "%s | %s", key, experimentVariants.get(key)))
                            .collect(Collectors.toList()));
        } else {
            Tracking.setSuperProperty("SP AB Test Participation", "None");
        }
    }
}
