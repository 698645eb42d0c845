/*
 * Offers fuzzy text matching for search. Input is first normalized by trimming and lowercasing,
 * with blank input becoming null. Text is split into whitespace-separated tokens. The prefix and
 * contains tests match when the whole strings match or when any pair of tokens does. The
 * comparator ranks candidates by Jaro-Winkler similarity to a query.
 */
package com.dalviza.melribex.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import info.debatty.java.stringsimilarity.JaroWinkler;
import info.debatty.java.stringsimilarity.Levenshtein;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import rx.functions.Func2;

public class StringSearches {

    public final static Levenshtein levenshtein = new Levenshtein();
    public final static JaroWinkler jaroWinkler = new JaroWinkler();

    @Nullable
    static String normalize(@Nullable String input) {
        // Lowercasing uses the default locale. Blank input becomes null, not "".
        return Optional.ofNullable(input)
                .map(Strings::trimToNull)
                .map(String::toLowerCase)
                .orElse(null);
    }

    @NonNull
    public static Set<String> tokenize(@Nullable String text) {
        if ( text == null ) {
            return Collections.emptySet();
        }

        // Each piece is normalized and blank pieces are dropped. Collecting into a set removes
        // duplicates, so "a A" gives a single token "a".
        return Stream.of(text.split("\\s+"))
                .map(StringSearches::normalize)
                .filter(Strings::isNotBlank)
                .collect(Collectors.toSet());
    }

    private static boolean anyWordMatches(@Nullable String needle,
                                          @Nullable String haystack,
                                          @NonNull Func2<String,String,Boolean> fn) {
        needle = normalize(needle);
        haystack = normalize(haystack);


        // Two blank or null inputs count as a match. If only one side is blank, there is no match.
        if ( needle == null && haystack == null ) {
            return true;
        } else if ( needle == null || haystack == null ) {
            return false;
        }

        // If we have a full match, end early
        if ( fn.call(haystack, needle) ) {
            return true;
        }

        Set<String> needleTokens = tokenize(needle);
        Set<String> haystackTokens = tokenize(haystack);

        // Tries every pair of tokens, again with a haystack token as receiver. "john smith"
        // therefore prefix-matches the needle "smi".
        for ( String haystackToken : needleTokens ) {
            for ( String needleToken : haystackTokens ) {
                if ( fn.call(needleToken, haystackToken) ) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean prefixMatch(@Nullable String needle, @Nullable String haystack) {
        return anyWordMatches(needle, haystack, String::startsWith);
    }

    public static boolean containsMatch(@Nullable String needle, @Nullable String haystack) {
        return anyWordMatches(needle, haystack, String::contains);
    }

    public static Comparator<String> similarityComparator(@Nullable String query) {
        query = normalize(query);

        final String normalizedQuery = query;
        return (a, b) -> {
            // With a blank query every pair compares equal, so a stable sort keeps the input
            // order.
            if ( normalizedQuery == null ) {
                return 0;
            }

            a = normalize(a);
            b = normalize(b);

            // Blank candidates score 0, the lowest possible Jaro-Winkler similarity, so they sink
            // to the end.
            Double aScore = (a != null) ? jaroWinkler.similarity(normalizedQuery, a) : 0d;
            Double bScore = (b != null) ? jaroWinkler.similarity(normalizedQuery, b) : 0d;

            // Compares b to a, so higher similarity sorts first.
            return bScore.compareTo(aScore);
        };
    }

}
