package com.lormevio.utils;

import java.util.regex.Pattern;

/**
 * Input patterns. Not android.util.Patterns: import this class by its full name.
 */
public final class Patterns {

    /**
     * A complete SMS verification code: exactly six digits.
     */
    public static final Pattern YZM_LIMIT = Pattern.compile("^\\d{6}$");

    private Patterns() {
    }
}
