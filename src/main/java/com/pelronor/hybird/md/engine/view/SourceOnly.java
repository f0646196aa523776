/*
 * Marker annotation with SOURCE retention, so it is dropped at compile time and is not visible
 * through reflection.
 */
package com.pelronor.hybird.md.engine.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnly {
}
