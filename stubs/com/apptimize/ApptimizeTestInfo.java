/*
 * Stand-in for com.apptimize.ApptimizeTestInfo (Apptimize A/B testing service), which is not
 * served here. It names a test and the variant the user is enrolled in.
 */
package com.apptimize;

public class ApptimizeTestInfo {
    private final String testName;
    private final String enrolledVariantName;

    public ApptimizeTestInfo(String testName, String enrolledVariantName) {
        this.testName = testName;
        this.enrolledVariantName = enrolledVariantName;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }
}
