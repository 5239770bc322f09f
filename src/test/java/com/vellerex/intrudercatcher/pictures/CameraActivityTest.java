package com.vellerex.intrudercatcher.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.ui.main.camera.CameraActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J35: the camera screen. Robolectric's camera captures nothing, so the results the CameraView
 * would deliver (a picture, finished clips) are handed to the listener CameraControls registered.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest extends PicturesTestBase {

    private static CameraListener controls(Activity a) {
        List<CameraListener> listeners = ReflectionHelpers.getField(a.findViewById(R.id.cameraView), "mListeners");
        return listeners.get(listeners.size() - 1);
    }

    private static <T> T result(Class<T> type, Object stub) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(stub.getClass(), stub));
    }

    private File clip(String name) throws Exception {
        TextTrackImpl track = new TextTrackImpl();
        track.getSubs().add(new TextTrackImpl.Line(0, 1000, name));
        Movie movie = new Movie();
        movie.addTrack(track);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    @Test
    public void pictureReturnsItsFileAndClipsReturnOneJoinedFile() throws Exception {
        Activity photo = Robolectric.buildActivity(CameraActivity.class).setup().get();
        PictureResult.Stub shot = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shot.data = jpeg.toByteArray();
        controls(photo).onPictureTaken(result(PictureResult.class, shot));
        for (int i = 0; i < 100 && !photo.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        assertTrue(new File(shadowOf(photo).getResultIntent().getStringExtra("filePath")).length() > 0);

        Activity video = Robolectric.buildActivity(CameraActivity.class).setup().get();
        View next = video.findViewById(R.id.btn_next);
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            VideoResult.Stub taken = ReflectionHelpers.callConstructor(VideoResult.Stub.class);
            taken.file = clip(name);
            controls(video).onVideoTaken(result(VideoResult.class, taken));
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        String joined = shadowOf(video).getResultIntent().getStringExtra("filePath");
        assertEquals(2, MovieCreator.build(joined).getTracks().get(0).getSamples().size());

        assertNull(CommonClass.appendRecordings(new ArrayList<>(Collections.singletonList(new File(app.getCacheDir(), "none.mp4"))), video));
    }
}
