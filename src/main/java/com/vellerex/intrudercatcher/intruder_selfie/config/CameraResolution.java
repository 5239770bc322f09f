/*
 * Holds three int codes for the picture-quality choices, next to a marker annotation for
 * parameters that take them.
 */
package com.vellerex.intrudercatcher.intruder_selfie.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CameraResolution {

    /**
     * Callers compare these codes by value, so all three must stay distinct.
     */
    public static final int LOW_RESOLUTION = 7821;
    public static final int MEDIUM_RESOLUTION = 7895;
    public static final int HIGH_RESOLUTION = 2006;

    /**
     * Throws so that this constant holder is never instantiated.
     */
    private CameraResolution() {
        throw new RuntimeException("Cannot initiate CameraResolution.");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SupportedResolution {
    }
}
