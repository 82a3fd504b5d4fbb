package com.controller;

public class StringHandler {

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String defVal(String value) {
        return value == null ? "" : value;
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * True when any of the values is null.
     */
    public static boolean isNull(String... values) {
        for (String value : values) {
            if (value == null) {
                return true;
            }
        }
        return false;
    }
}
