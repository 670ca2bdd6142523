/*
 * Keeps exclusion rules in three lists: compiled patterns, substring rules and prefix rules.
 * Writers hold one lock and replace a list with a new immutable copy that includes the added item,
 * and the volatile fields let readers take a consistent list without locking. The first item added
 * to an empty list is stored directly; later items are appended only when not already present and,
 * for string rules, not empty.
 */
package com.lanvavo.filesystem;

import com.lanvavo.util.StringUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class PathRules {
    private volatile List<Pattern> patterns = new ArrayList<>();
    private volatile List<String> containsRules = new ArrayList<>();
    private volatile List<String> startsWithRules = new ArrayList<>();
    private final Object lock = new Object();

    public void addPattern(Pattern pattern) {
        synchronized (lock) {
            if (patterns.isEmpty()) {
                patterns = ImmutableList.of(pattern);
            } else if (!patterns.contains(pattern)) {
                // Copy-on-write: a reader that already holds the old list keeps seeing it
                // unchanged.
                patterns = ImmutableList.<Pattern>builder()
                        .addAll(patterns)
                        .add(pattern)
                        .build();
            }
        }
    }

    public void addContainsRule(String rule) {
        synchronized (lock) {
            if (containsRules.isEmpty()) {
                containsRules = ImmutableList.of(rule);
            } else if (!StringUtils.isEmpty(rule) && !containsRules.contains(rule)) {
                containsRules = ImmutableList.<String>builder()
                        .addAll(containsRules)
                        .add(rule)
                        .build();
            }
        }
    }

    public void addStartsWithRule(String rule) {
        synchronized (lock) {
            if (startsWithRules.isEmpty()) {
                startsWithRules = ImmutableList.of(rule);
            } else if (!StringUtils.isEmpty(rule) && !startsWithRules.contains(rule)) {
                startsWithRules = ImmutableList.<String>builder()
                        .addAll(startsWithRules)
                        .add(rule)
                        .build();
            }
        }
    }
}
