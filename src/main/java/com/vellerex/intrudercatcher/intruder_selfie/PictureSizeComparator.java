/*
 * Orders camera picture sizes by pixel area, largest first, so a sort puts the biggest size at
 * index zero.
 */
package com.vellerex.intrudercatcher.intruder_selfie;

import android.hardware.Camera;

import java.util.Comparator;

class PictureSizeComparator implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size first, Camera.Size second) {
        // Worked example: 640x480 (307200) against 1280x720 (921600) gives 921600 - 307200 > 0, so
        // the larger size sorts first.
        return second.height * second.width - first.height * first.width;
    }
}
