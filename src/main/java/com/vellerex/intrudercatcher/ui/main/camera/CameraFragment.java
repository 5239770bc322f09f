/*
 * Shows a camera preview with custom capture controls and hands the captured media back to the
 * host activity as a result. The CameraView is opened in onResume and closed in onPause.
 * CameraControls reports events to this fragment. A still image is compressed, and its path is
 * returned under "filePath" with RESULT_OK, then the activity finishes. Recorded clips are kept
 * and reveal the Next button. Next joins the clips with CommonClass.appendRecordings and returns
 * the joined file's path the same way. The host must implement OnFragmentInteractionListener, or
 * attaching throws.
 */
package com.vellerex.intrudercatcher.ui.main.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.common_interface.OnFragmentInteractionListener;
import com.vellerex.intrudercatcher.ui.main.BaseFragment;
import com.vellerex.intrudercatcher.utils.CameraControls;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.otaliastudios.cameraview.CameraView;

import java.io.File;
import java.util.ArrayList;

public class CameraFragment extends BaseFragment implements CameraControls.OnEventListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "CameraFragment";
    CameraView cameraView;
    ArrayList<String> permissions = new ArrayList<>();
    OnFragmentInteractionListener mListener;
    private CameraControls mCameraControls;
    private Button btnNext;
    public static final int PICK_IMAGE_GALLERY = 1;
    public static final int IMAGE_GALLERY = 2;
    public static final int TRIM_VIDEO_REQUEST = 105;
    /**
     * Latest non-empty list of clips from onCapturingVideo; the Next button joins this list.
     */
    ArrayList<File> videoList = new ArrayList<>();

    /**
     * Arguments are an empty Bundle, so the fragment needs no parameters to be recreated.
     */
    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // The listener can only be set after initViews, because mCameraControls is looked up
        // there.
        mCameraControls.setEventListener(CameraFragment.this);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no clips stored, tapping Next does nothing.
                if (videoList.size() > 0) {
                    File file = CommonClass.appendRecordings(videoList, getActivity());
                    // If joining the clips yields null, the screen stays open and no result is
                    // set.
                    if (file != null) {
                        Intent intent = new Intent();
                        intent.putExtra("filePath", file.getAbsolutePath());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }

            }
        });
    }


    @Override
    protected void initViews(View view) {
        cameraView = view.findViewById(R.id.cameraView);
        mCameraControls = view.findViewById(R.id.camera_controls);
        btnNext = view.findViewById(R.id.btn_next);

    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (cameraView != null) {
                // Opening here and closing in onPause ties camera use to the visible lifecycle;
                // any failure is printed and swallowed.
                cameraView.open();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // The camera is closed before super.onPause so it is released while the fragment is
            // still in a valid state.
            cameraView.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails right away with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnComposeFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCapturingImage(Uri imgUri) {
        // The compressed copy, not the original Uri, is what gets returned to the caller.
        File file = CommonClass.compressImage(getContext(), imgUri);
        Intent intent = new Intent();
        intent.putExtra("filePath", file.getAbsolutePath());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

    }

    @Override
    public void onCapturingVideo(ArrayList<File> videoList) {
        // An empty list hides Next but leaves the earlier stored list in place. INVISIBLE keeps
        // the button's layout space.
        if (videoList.size() > 0) {
            btnNext.setVisibility(View.VISIBLE);
            this.videoList = videoList;
        } else {
            btnNext.setVisibility(View.INVISIBLE);
        }
    }
}
