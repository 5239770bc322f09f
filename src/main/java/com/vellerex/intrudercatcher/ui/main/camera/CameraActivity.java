/*
 * Shows the camera screen: on creation it sets its layout and puts a CameraFragment into the
 * fragment container through replaceFragment. Any other fragment passed to replaceFragment slides
 * in and gets a back-stack entry. A CameraFragment gets neither, so it stays the root of the
 * screen. The toolbar-title and progress callbacks from the listener interface are accepted but do
 * nothing here.
 */
package com.vellerex.intrudercatcher.ui.main.camera;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.common_interface.OnFragmentInteractionListener;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;

public class CameraActivity extends BaseActivity implements OnFragmentInteractionListener {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // initViews needs the layout set just above, because replaceFragment targets
        // R.id.fragment_container inside it.
        initViews();
    }

    @Override
    protected void initViews() {
        replaceFragment(CameraFragment.newInstance());
    }

    @Override
    public void changeToolBarTitle(String title) {

    }

    @Override
    public void showProgressIndicator(boolean isShow, String msg) {

    }

    /****************************************************************************************************************************************
     *                                                          REPLACE FRAGMENT                                                             *
     ****************************************************************************************************************************************/

    @Override
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // A CameraFragment replaces the container without a back-stack entry, so pressing back
        // from it leaves the activity instead of popping to an empty container.
        if (!(fragment instanceof CameraFragment)) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // Commits even if the activity state is already saved. This avoids an
        // IllegalStateException, but the swap may be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
