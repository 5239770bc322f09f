/*
 * Shows one gallery fragment, chosen from the launch extras, inside frame_container. The activity
 * finishes at once if any of the three extras is missing. replaceFragment puts the image and video
 * gallery fragments in without animation or back stack. Any other fragment slides in and goes onto
 * the back stack, so Back returns to the gallery. Analytics collection is switched on or off from
 * a stored preference before a screen event is logged.
 */
package com.vellerex.intrudercatcher.ui.main.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.common_interface.OnFragmentInteractionListener;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GalleryActivity extends BaseActivity implements OnFragmentInteractionListener {
    private Toolbar toolbar;
    private String directory = "", directory_name = "", gallery_type;
    private Fragment fragment = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // This runs before the extras are checked, so a launch that finishes straight away still
        // logs the screen event.
        setUpAnalytics();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gallery_type = extras.getString(ConstantString.GALLERY_TYPE);
            directory = extras.getString(ConstantString.DIRECTORY);
            directory_name = extras.getString(ConstantString.DIRECTORY_NAME);
        }

        if (gallery_type == null || directory == null || directory_name == null) {
            finish();
        } else {
            initViews();
        }

    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Any gallery_type other than IMAGES, including an unknown value, gets the video fragment.
        if (gallery_type.equals(ConstantString.IMAGES)) {
            fragment = GalleryImageFragment.newInstance(directory, directory_name);

        } else {
            fragment = GalleryVideoFragment.newInstance(directory, directory_name);
        }
        replaceFragment(fragment);

    }

    @Override
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only fragments opened from within the gallery are animated and pushed, so Back pops them
        // and leaves the gallery fragment in place.
        if (!(fragment instanceof GalleryImageFragment) && !(fragment instanceof GalleryVideoFragment)) {
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left
                    , R.anim.enter_from_left, R.anim.exit_to_right);
            ft.addToBackStack(null);
        }

        ft.replace(R.id.frame_container, fragment);
        // commitAllowingStateLoss does not throw if the activity has already saved its state, but
        // such a change can be lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * The body is empty, so a fragment that asks for a progress indicator gets no visible result.
     */
    @Override
    public void showProgressIndicator(boolean b, String msg) {

    }

    @Override
    public void changeToolBarTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    private void setUpAnalytics() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        SharedPreferences sharedPreferences = this.getSharedPreferences("pref_shr", Context.MODE_PRIVATE);
        // With no stored value the default is true, so collection stays on until the user turns it
        // off.
        boolean shareDataUsage = sharedPreferences.getBoolean("data_sharing_enabled", true);
        // The collection flag is set before logEvent so this event already follows the user's
        // choice.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(shareDataUsage);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);


    }
}
