/*
 * Capture uses the android.hardware.Camera API. It picks a front camera, sets a medium picture
 * size and starts a preview on a throwaway SurfaceTexture, because takePicture needs a running
 * preview. The JPEG bytes arrive later in the callback, which releases the camera and passes them
 * to savePicture. savePicture writes the file, sets the intruder_caught flag and hands the file to
 * MailSender. A failure while opening or setting up the camera is printed, and no photo is taken.
 */
package com.vellerex.intrudercatcher.intruder_selfie;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.intruder_selfie.config.CameraFacing;
import com.vellerex.intrudercatcher.intruder_selfie.config.CameraResolution;
import com.vellerex.intrudercatcher.send_mail.MailSender;
import com.vellerex.intrudercatcher.utils.CommonClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

// Takes the intruder's photo with the front camera and saves it under IntrudersPhotos.
public class IntruderSelfie {

    public static void capture(final Context context, final String appName) {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // With several front cameras, the last one found is used.
            if (info.facing == CameraFacing.FRONT_FACING_CAMERA)
                cameraId = i;
        }
        if (cameraId == -1)
            return;
        try {
            Camera camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = pictureSize(parameters.getSupportedPictureSizes(), CameraResolution.MEDIUM_RESOLUTION);
            parameters.setPictureSize(size.width, size.height);
            camera.setParameters(parameters);
            // The shutter sound stays off unless the setting enables it.
            camera.enableShutterSound(GlobalPreferManager.getBoolean("is_shutter_enabled", false));
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The camera is released before saving, so it is freed even if the write
                    // fails.
                    camera.release();
                    savePicture(context, appName, data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // sizes sorted largest first: high takes the first, low the last, medium the middle one
    private static Camera.Size pictureSize(List<Camera.Size> sizes, @CameraResolution.SupportedResolution int resolution) {
        // Sorts the list in place. The middle index is size/2: 5 sizes give index 2, and 4 sizes
        // also give index 2. An empty list throws.
        Collections.sort(sizes, new PictureSizeComparator());
        if (resolution == CameraResolution.HIGH_RESOLUTION)
            return sizes.get(0);
        if (resolution == CameraResolution.LOW_RESOLUTION)
            return sizes.get(sizes.size() - 1);
        return sizes.get(sizes.size() / 2);
    }

    private static void savePicture(Context context, String appName, byte[] data) {
        File dir = new File(CommonClass.getSavedPath(context) + File.separator + "IntrudersPhotos");
        dir.mkdirs();
        // The characters / _ . in the app name become spaces, so "com.example.app" gives
        // IMG_<millis>_com example app.jpg and the two underscores stay the only separators.
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + appName.replaceAll("[/_.]", " ") + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(photo);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // If the write fails, no flag is set and no mail is sent.
            return;
        }
        GlobalPreferManager.setBoolean("intruder_caught", true);
        MailSender.sendPhoto(context, photo);
    }
}
