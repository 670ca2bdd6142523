package com.lanvavo.util;

import java.util.ArrayList;
import java.util.List;

/** Splitting on a single literal character. */
public final class StringSplitUtils {

    private StringSplitUtils() {
    }

    /**
     * Splits s at separator into at most limit parts (no limit when limit &lt;= 0); the last part
     * keeps any further separators. Empty parts are kept.
     */
    public static String[] split(String s, char separator, int limit) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (limit <= 0 || parts.size() < limit - 1) {
            int index = s.indexOf(separator, start);
            if (index < 0) {
                break;
            }
            parts.add(s.substring(start, index));
            start = index + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }
}
