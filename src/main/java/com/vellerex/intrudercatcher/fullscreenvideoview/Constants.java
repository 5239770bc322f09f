/*
 * Holds package-private timing constants, such as unit conversions and fast-forward and rewind
 * step lengths, shared across this package.
 */
package com.vellerex.intrudercatcher.fullscreenvideoview;

class Constants {

    /**
     * Private, so the class is never instantiated.
     */
    private Constants() {
    }

    public static final long ONE_MILLISECOND = 1000;
    public static final int ONE_SECOND_MILLISECONDS = 1000;
    public static final int ONE_MINUTE_SECONDS = 60;
    public static final int ONE_HOUR_SECONDS = 3600;
    public static final int ONE_HOUR_MILLISECONDS = 3600 * 1000;

    public static final int FAST_FORWARD_DURATION = 15000;
    public static final int REWIND_DURATION = 5000;

}
