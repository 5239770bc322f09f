/*
 * Holds the two integer codes that select which camera to use, next to a marker annotation for
 * parameters that take them.
 */
package com.vellerex.intrudercatcher.intruder_selfie.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CameraFacing {

    public static final int REAR_FACING_CAMERA = 0; // Corresponds to CameraInfo.CAMERA_FACING_BACK
    public static final int FRONT_FACING_CAMERA = 1; // Corresponds to CameraInfo.CAMERA_FACING_FRONT

    /**
     * Throws so that this constant holder is never instantiated, even through reflection.
     */
    private CameraFacing() {
        throw new RuntimeException("Cannot initialize this class.");
    }

    /**
     * SOURCE retention means the compiler drops this marker, so it is absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SupportedCameraFacing {
    }
}
