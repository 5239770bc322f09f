/*
 * Shows a full-screen pager of image files passed in through intent extras, and lets the user step
 * through them, auto-play them, delete the current one or move it out to another location.
 * onCreate reads the path lists and start index, then initViews wires the buttons and
 * setUpSlideshow builds one slide per path. selectedPathList and selectedOrgPathList are parallel
 * lists indexed by the slider's current position, so every delete or move removes the same index
 * from both lists and from the slider. Deletion finishes in onDialogClick; onOriginalPathClick and
 * onGalleryPathClick run UnhideImage, which copies the file off the UI thread.
 */
package com.vellerex.intrudercatcher.ui.main.slide_show;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnDialogClickListener;
import com.vellerex.intrudercatcher.common_interface.OnDialogUnHideClickListener;
import com.vellerex.intrudercatcher.db.DbHelper;
import com.vellerex.intrudercatcher.slideshow.OnTouchClickListener;
import com.vellerex.intrudercatcher.slideshow.SliderLayout;
import com.vellerex.intrudercatcher.slideshow.SliderTypes.BaseSliderView;
import com.vellerex.intrudercatcher.slideshow.SliderTypes.TextSliderView;
import com.vellerex.intrudercatcher.slideshow.Tricks.ViewPagerEx;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class SlideShowActivity extends BaseActivity implements ViewPagerEx.OnPageChangeListener,
        View.OnClickListener,
        OnTouchClickListener, OnDialogUnHideClickListener, OnDialogClickListener {

    /**
     * Used to drop the stored record of a file once it has been deleted or moved out.
     */
    private DbHelper dbHelper;

    private LinearLayout il_delete;
    private LinearLayout il_right;
    private LinearLayout il_btm_nav;
    private LinearLayout il_left;
    private LinearLayout il_play;
    private LinearLayout il_un_hide;
    private LinearLayout il_slide;
    private RelativeLayout rl_slide;
    /**
     * A value of 1 from the PLAY extra starts auto-cycling in setUpSlideshow; any other value, or
     * a start index the slider rejects, opens the show stopped.
     */
    private int play;
    private FirebaseAnalytics mFirebaseAnalytics;

    TextSliderView textSliderView;
    private SliderLayout mSlider;

    SliderLayout sliderLayout;
    private Toolbar toolbar;
    private String type = "";

    private ProgressDialog progressDialog;

    /**
     * True while the slider auto-cycles; handlers check it before opening a dialog so the slide
     * under the dialog stays fixed.
     */
    private boolean isPlay = false;

    /**
     * Paths of the displayed files in slide order, so index i is slide i; filled from PATH_ARRAY
     * in onCreate.
     */
    ArrayList<String> selectedPathList = new ArrayList<>();
    /**
     * Parallel to selectedPathList: entry i is the path handed to the database and the un-hide
     * popup for slide i; it may be null, which only the non-fake delete branch checks.
     */
    ArrayList<String> selectedOrgPathList = new ArrayList<>();

    /**
     * Starting slide index from the POSITION extra; 0 when no extras are given.
     */
    private int position;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();

        Bundle extras = getIntent().getExtras();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Without extras the lists stay empty, so setUpSlideshow adds no slides.
        if (extras != null) {
            type = extras.getString(ConstantString.FROM);
            play = extras.getInt(ConstantString.PLAY);
            selectedPathList = extras.getStringArrayList(ConstantString.PATH_ARRAY);
            selectedOrgPathList = extras.getStringArrayList(ConstantString.OLD_PATH_ARRAY);

            position = extras.getInt(ConstantString.POSITION);
        }

        dbHelper = new DbHelper(getApplicationContext());

        setUpToolbar();
        // Must follow the extras read, because setUpSlideshow builds slides from selectedPathList
        // and seeks to position.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void initViews() {

        il_btm_nav = findViewById(R.id.il_btm_nav);
        il_un_hide = findViewById(R.id.il_un_hide);
        il_right = findViewById(R.id.il_right);
        il_play = findViewById(R.id.il_play);
        il_left = findViewById(R.id.il_left);
        il_delete = findViewById(R.id.il_delete);

        mSlider = findViewById(R.id.slider);

        il_slide = findViewById(R.id.il_slide);
        rl_slide = findViewById(R.id.rl_slide);

        // Found before setUpSlideshow runs, since start/stopSlideShow set its drawable.
        im_play = findViewById(R.id.im_play);

        mSlider.setOnClickListener(this);
        il_play.setOnClickListener(this);
        il_left.setOnClickListener(this);
        il_right.setOnClickListener(this);
        il_delete.setOnClickListener(this);
        il_un_hide.setOnClickListener(this);

        setUpSlideshow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.il_delete:

                // Pausing first keeps the slide from advancing while the confirm dialog is open,
                // because the delete acts on whatever slide is current when it completes.
                if (isPlay) {
                    stopSlideShow();
                }
                CommonClass.showCommonDialog(SlideShowActivity.this,
                        getString(R.string.delete_message));

                break;
            case R.id.il_left:

                // On the first slide the button disables itself instead of moving; otherwise
                // manual navigation stops auto-play and steps back one slide.
                if (mSlider.getCurrentPosition() != 0) {
                    il_left.setEnabled(true);
                    stopSlideShow();
                    mSlider.movePrevPosition(true);
                } else {
                    il_left.setEnabled(false);
                }

                il_right.setEnabled(true);
                break;
            case R.id.il_play:
                if (!isPlay) {
                    startSlideShow();
                } else {
                    stopSlideShow();
                }
                break;
            case R.id.il_right:

                // The last index is size - 1: with 4 images, tapping right on index 3 disables the
                // button instead of moving.
                if (mSlider.getCurrentPosition() != selectedPathList.size() - 1) {
                    il_right.setEnabled(true);
                    stopSlideShow();
                    mSlider.moveNextPosition(true);
                } else {
                    il_right.setEnabled(false);
                }

                il_left.setEnabled(true);
                break;
            case R.id.il_un_hide:
                if (isPlay) {
                    stopSlideShow();
                }
                // The popup gets the original path of the current slide; the chosen target comes
                // back through onOriginalPathClick or onGalleryPathClick.
                CommonClass.show_un_hide_pop_up(SlideShowActivity.this,
                        selectedOrgPathList.get(mSlider.getCurrentPosition()));
                break;
        }
    }

    @Override
    public void onTouchClickListener() {

        if (isPlay) {
            stopSlideShow();
        }
    }

    private ImageView im_play;

    @Override
    public void onDialogClick(int position) {

        File file = new File(selectedPathList.get(mSlider.getCurrentPosition()));
        if (file.delete()) {

            if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                if (selectedOrgPathList.get(mSlider.getCurrentPosition()) != null) {
                    dbHelper.deleteImagePath(dbHelper,
                            selectedOrgPathList.get(mSlider.getCurrentPosition()));
                }
            } else {
                dbHelper.deleteFakeImagePath(dbHelper,
                        selectedOrgPathList.get(mSlider.getCurrentPosition()));
            }
        } else {
            return;
        }

        // Once the file is deleted, both lists and the slider are trimmed at the same index so all
        // three stay aligned; an empty list closes the activity.
        selectedPathList.remove(mSlider.getCurrentPosition());
        selectedOrgPathList.remove(mSlider.getCurrentPosition());
        CommonClass.showToast(SlideShowActivity.this, getString(R.string.file_deleted));
        if (selectedPathList.size() != 0) {
            mSlider.removeSliderAt(mSlider.getCurrentPosition());
            mSlider.moveNextPosition();
        } else {
            finish();
        }

    }

    /**
     * Set by the popup callback just before UnhideImage starts and read by unhideImageFile on the
     * background thread to pick how the destination path is built.
     */
    private boolean fromOriginal;

    @Override
    public void onOriginalPathClick(String path) {
        fromOriginal = true;

        new UnhideImage().execute(path);
    }

    @Override
    public void onGalleryPathClick(String path) {

        fromOriginal = false;

        new UnhideImage().execute(path);

    }

    private void setUpSlideshow() {

        // Keys are "image_0", "image_1" and so on, so the second loop reads the paths back in list
        // order; the same key becomes each slide's description and bundle "extra".
        HashMap<String, String> file_maps = new HashMap<String, String>();

        for (int i = 0; i < selectedPathList.size(); i++) {
            file_maps.put("image_" + i, selectedPathList.get(i));
        }

        for (int i = 0; i < file_maps.size(); i++) {

            File imageFile = new File(file_maps.get("image_" + i));

            textSliderView = new TextSliderView(this);
            textSliderView
                    .description("image_" + i)
                    .image(imageFile)
                    .setScaleType(BaseSliderView.ScaleType.CenterInside);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", "image_" + i);

            mSlider.addSlider(textSliderView);
        }

        // setCurrentPosition may throw for an index the slider rejects; play is then forced to 0
        // so the show opens stopped.
        try {
            mSlider.setCurrentPosition(position);
        } catch (Exception e) {
            play = 0;
        }

        // The transformer is chosen by the name setTransaction returns.
        mSlider.setPresetTransformer(setTransaction());

        // stopSlideShow also runs in the else branch so that isPlay and the play icon start in a
        // consistent state.
        if (play == 1) {
            startSlideShow();
        } else {
            stopSlideShow();
        }

        mSlider.addOnPageChangeListener(this);

    }

    private void setUpToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle(getString(R.string.slide_show));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    private void startSlideShow() {
        isPlay = true;
        mSlider.startAutoCycle();
        // The icon shows pause while playing, so the same button toggles between the two states.
        im_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    private void stopSlideShow() {
        isPlay = false;
        mSlider.stopAutoCycle();
        im_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_slide));
    }

    // Maps the stored preference to a transformer name; an unknown value yields an empty name
    private String setTransaction() {

        // Stays empty when the stored name matches none of the checks below, and that empty name
        // is what gets returned.
        String animationType = "";

        // A stored name is matched against the known names, e.g. "Fade" returns "Fade".
        if (!(GlobalPreferManager.getString("slide_show_transaction", "").equals(""))) {
            for (int i = 0; i < SliderLayout.Transformer.values().length; i++) {
                if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Default")) {
                    animationType = "Default";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Accordion")) {
                    animationType = "Accordion";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Background2Foreground")) {
                    animationType = "Background2Foreground";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("CubeIn")) {
                    animationType = "CubeIn";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("DepthPage")) {
                    animationType = "DepthPage";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Fade")) {
                    animationType = "Fade";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("FlipHorizontal")) {
                    animationType = "FlipHorizontal";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("FlipPage")) {
                    animationType = "FlipPage";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Foreground2Background")) {
                    animationType = "Foreground2Background";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("RotateDown")) {
                    animationType = "RotateDown";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("RotateUp")) {
                    animationType = "RotateUp";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Stack")) {
                    animationType = "Stack";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Tablet")) {
                    animationType = "Tablet";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomIn")) {
                    animationType = "ZoomIn";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomOutSlide")) {
                    animationType = "ZoomOutSlide";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomOut")) {
                    animationType = "ZoomOut";
                }
            }
        } else {
            // An empty preference is treated as first use: "Default" is stored so later calls take
            // the matching branch.
            GlobalPreferManager.setString("slide_show_transaction", "Default");
            animationType = "Default";
        }

        return animationType;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground moves the file, and
     * onPostExecute removes the current slide once it was moved. The current position is read both
     * at the start and at the end, so it has to refer to the same slide throughout the task.
     */
    private class UnhideImage extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return unhideImageFile(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean moved) {
            if (!moved) {
                progressDialog.dismiss();
                CommonClass.showToast(SlideShowActivity.this, getString(R.string.move_failed));
                return;
            }
            // Same index-aligned removal as in onDialogClick; when no slides remain the activity
            // closes.
            selectedPathList.remove(mSlider.getCurrentPosition());
            selectedOrgPathList.remove(mSlider.getCurrentPosition());
            progressDialog.dismiss();

            if (selectedPathList.size() != 0) {
                mSlider.removeSliderAt(mSlider.getCurrentPosition());
                mSlider.moveNextPosition();
            } else {
                finish();
            }

            CommonClass.showToast(SlideShowActivity.this, getString(R.string.unhided_image_successfully));

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(SlideShowActivity.this, "",
                    getString(R.string.un_hiding_images));
        }
    }

    /**
     * Runs on the background thread. The database record for the current slide is removed only
     * after the move; a failed move keeps it and returns false.
     */
    private boolean unhideImageFile(String orgPath) {
        // The source is the displayed file; orgPath is read differently by the two moves:
        // moveFileToOriginal uses its parent folder, while moveFileToLock treats it as the folder
        // itself.
        File selectedFile = new File(selectedPathList.get(mSlider.getCurrentPosition()));
        File dir = new File(orgPath);

        try {

            if (fromOriginal) {
                moveFileToOriginal(selectedFile, dir);
            } else {
                moveFileToLock(selectedFile, dir);
            }
        } catch (IOException io) {
            io.printStackTrace();
            return false;
        }
        if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
            if (selectedOrgPathList.get(mSlider.getCurrentPosition()) != null) {
                dbHelper.deleteImagePath(dbHelper,
                        selectedOrgPathList.get(mSlider.getCurrentPosition()));
            }
        } else {
            dbHelper.deleteFakeImagePath(dbHelper,
                    selectedOrgPathList.get(mSlider.getCurrentPosition()));
        }
        return true;
    }

    private void moveFileToOriginal(File sourceFile, File destDir) throws IOException {
        // Source /a/x.jpg with destDir /p/q/old.jpg gives /p/q/x.jpg, the source name placed
        // beside orgPath.
        File destfile = new File(destDir.getParent(), sourceFile.getName());
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(destfile).getChannel();
            inChannel = new FileInputStream(sourceFile).getChannel();

            CommonClass.transferAll(inChannel, outChannel);

            // Closing again in finally has no effect on an already closed channel.
            inChannel.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, destfile.getAbsolutePath());

            // Registers the new path with MediaStore so the gallery lists it; the source is
            // deleted only after the copy and insert complete without an exception.
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    private void moveFileToLock(File sourceFile, File destDir) throws IOException {
        // Here destDir is itself the folder: source /a/x.jpg with destDir /p/q gives /p/q/x.jpg.
        File destfile = new File(destDir, sourceFile.getName());
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(destfile).getChannel();
            inChannel = new FileInputStream(sourceFile).getChannel();

            CommonClass.transferAll(inChannel, outChannel);

            inChannel.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, destfile.getAbsolutePath());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Logs a SELECT_CONTENT screen event with the class names, then turns collection on or off
     * from "data_sharing_enabled" in "pref_shr", which defaults to true; the event is logged
     * before that flag is applied.
     */
    private void setUpAnalytics() {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);

        boolean isEnable = getSharedPreferences("pref_shr", Context.MODE_PRIVATE).getBoolean("data_sharing_enabled", true);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(isEnable);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Both values are milliseconds: sessions count after 5 s, and end after 1,000,000 ms,
        // about 16.7 minutes, of inactivity.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
