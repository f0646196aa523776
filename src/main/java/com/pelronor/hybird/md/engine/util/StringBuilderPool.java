package com.pelronor.hybird.md.engine.util;

/**
 * Hands out one emptied StringBuilder per thread.
 */
public class StringBuilderPool {
    private static final ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>();

    public static StringBuilder obtain() {
        StringBuilder builder = builders.get();
        if (builder == null) {
            builder = new StringBuilder();
            builders.set(builder);
        }
        builder.setLength(0);
        return builder;
    }
}
