package com.dalviza.melribex.util;

import info.debatty.java.stringsimilarity.Levenshtein;

import rx.functions.Func2;

// Matches when the edit distance between both strings is within the threshold.
final class LevenshteinThresholdFunc implements Func2<String, String, Boolean> {
    private int threshold_;

    public LevenshteinThresholdFunc(int threshold) {
        threshold_ = threshold;
    }

    @Override
    public Boolean call(String needle, String haystack) {
        // Inclusive bound: a result equal to threshold_ still counts as a match.
        return (new Levenshtein().distance(needle, haystack) <= threshold_);
    }
}
