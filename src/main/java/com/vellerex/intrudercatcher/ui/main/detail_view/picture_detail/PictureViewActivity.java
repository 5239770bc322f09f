/*
 * Shows the pictures kept in one folder of the app's private files directory as a grid, and lets
 * the user add, share, move, delete or un-hide them. The folder sits under Photos or FakePhotos,
 * chosen by the "is_fake_password" preference. The grid is rebuilt from disk by loadImages. Each
 * picture's original location is paired from database rows whose stored path has the same file
 * name. A long press starts selection mode, where taps fill the paired lists selectedPathList and
 * selectedOrgPathList and the per-position flags in selected; isEditable drives the menu, floating
 * button and bottom sheet through invalidateOptionsMenu. Adding goes through a permission check to
 * GalleryActivity or the camera, deleting goes through a confirmation dialog to onDialogClick, and
 * un-hiding goes through a popup to the UnhideImages background task.
 */
package com.vellerex.intrudercatcher.ui.main.detail_view.picture_detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnDialogClickListener;
import com.vellerex.intrudercatcher.common_interface.OnDialogUnHideClickListener;
import com.vellerex.intrudercatcher.common_interface.OnItemClickListener;
import com.vellerex.intrudercatcher.common_interface.PermissionResultCallback;
import com.vellerex.intrudercatcher.db.DbHelper;
import com.vellerex.intrudercatcher.ui.main.BaseActivity;
import com.vellerex.intrudercatcher.ui.main.detail_view.picture_detail.adpater.PicturesViewAdapter;
import com.vellerex.intrudercatcher.ui.main.detail_view.picture_detail.model.PicturesViewModel;
import com.vellerex.intrudercatcher.ui.main.gallery.GalleryActivity;
import com.vellerex.intrudercatcher.ui.main.move_folder.MediaMoveActivity;
import com.vellerex.intrudercatcher.ui.main.slide_show.SlideShowActivity;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.ConstantString;
import com.vellerex.intrudercatcher.utils.PermissionUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Grid taps, bottom-sheet buttons, permission results and the delete and un-hide dialogs all call
 * back into this activity, and all of them read and change the same selection fields below.
 */
public class PictureViewActivity extends BaseActivity implements View.OnClickListener,
        OnItemClickListener, PermissionResultCallback, OnDialogUnHideClickListener, OnDialogClickListener {
    /**
     * Pictures in grid order, newest first; loadImages assigns a new list on every reload and
     * builds a new adapter for it.
     */
    private ArrayList<PicturesViewModel> arrayListPictures = new ArrayList<>();
    private RecyclerView rv_pictures;
    private LinearLayout il_no_pictures;
    /**
     * File count reported by CommonClass.countFiles for the folder; loadImages fills the grid only
     * when it is above zero.
     */
    private int sizeOfFile;
    /**
     * Absolute folder path: the app files directory, then Photos or FakePhotos, then the folder
     * name, so a folder named Trip in normal mode ends in Photos/Trip.
     */
    private String dirPhotos;
    /**
     * Read from the DIRECTORY_NAME extra; stays empty when the intent carries no extras, and is
     * used for the toolbar title and in the database key.
     */
    private String folder_name = "";
    private String fake_passsword = "";
    private DbHelper dbHelper;
    private PermissionUtils permissionUtils;
    private ArrayList<String> permissions = new ArrayList<>();
    private PicturesViewAdapter picturesViewAdapter;
    /**
     * One flag per grid position, true when that picture is selected; it is passed to each new
     * adapter, and the toggles here flip it by position before notifying the adapter.
     */
    private ArrayList<Boolean> selected = new ArrayList<>();
    /**
     * This list and selectedOrgPathList are kept in step: entry i of one belongs to entry i of the
     * other. onDialogClick and unhideImageFiles read them by the same index.
     */
    private ArrayList<String> selectedPathList = new ArrayList<>();
    private ArrayList<String> selectedOrgPathList = new ArrayList<>();
    private ImageView im_add_pictures, share, move, delete, un_hide;
    private FloatingActionButton fb_add_picture;
    /**
     * Read by PermissionGranted to choose the camera (true) or GalleryActivity (false); it is set
     * right before each permission check.
     */
    private boolean isSelectCamera = false;
    private Toolbar toolbar;
    /**
     * True while in selection mode; onCreateOptionsMenu reads it to swap the menu, floating button
     * and bottom sheet, so every change is followed by invalidateOptionsMenu.
     */
    private boolean isEditable = false;
    /**
     * Written only by onCreateOptionsMenu. The select action reads it to choose between selecting
     * every picture and clearing the selection.
     */
    private boolean isAllSelect = false;
    /**
     * Set by onClick so that the next onResume skips its reload, which keeps the selection when
     * returning from the share chooser or the move screen. The add buttons and onActivityResult
     * reset it so the grid reloads after adding.
     */
    private boolean isClicked = false;
    private LinearLayout il_bottom_sheet;
    /**
     * Shown by UnhideImages before its background step and dismissed after it.
     */
    private ProgressDialog progressDialog;
    /**
     * Tells unhideImageFiles whether files go back to their recorded original folders (true) or to
     * one picked folder (false).
     */
    private boolean fromOriginal;
    File photoFile = null;
    private Uri outPutfileUri;
    private FirebaseAnalytics mFirebaseAnalytics;


    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pictures);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        // The callback is registered here so the results of every check_permission call below come
        // back to PermissionGranted and the other callback methods.
        permissionUtils = new PermissionUtils(this);
        permissionUtils.setPermissionResultCallback(this);
        // The gallery path and the camera path both check this same list of three permissions.
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        dbHelper = new DbHelper(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folder_name = bundle.getString(ConstantString.DIRECTORY_NAME);
        }
        // Runs after folder_name is read, so the first title is the folder name.
        setUpToolbar();
        // The same preference picks the database table in onActivityResult, onDialogClick,
        // unhideImageFiles and loadImages, so the folder and the records always come from the same
        // mode.
        if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
            dirPhotos = getFilesDir().getAbsolutePath() + File.separator +
                    "Photos" + File.separator + folder_name;
        } else {
            dirPhotos = getFilesDir().getAbsolutePath() + File.separator +
                    "FakePhotos" + File.separator + folder_name;
        }
        // The views are looked up here, before onResume calls loadImages, which uses them.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading clears the selection, so it is skipped once after a bottom-sheet action. The
        // flag is then cleared so the next resume reloads again.
        if (!isClicked) {
            loadImages();
        } else {
            isClicked = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem camera_menu_item = menu.findItem(R.id.action_camera);
        MenuItem action_close = menu.findItem(R.id.action_close);
        MenuItem action_select = menu.findItem(R.id.action_select);
        MenuItem action_play = menu.findItem(R.id.action_play);
        // This runs again on every invalidateOptionsMenu, so the menu always reflects the current
        // isEditable and selection count.
        if (isEditable) {
            camera_menu_item.setVisible(false);
            action_play.setVisible(false);
            action_close.setVisible(true);
            action_select.setVisible(true);
            fb_add_picture.setVisibility(View.GONE);
            // Equal sizes count as all selected. For example, 5 pictures with 5 selected paths
            // show the select-all icon and make the next tap clear everything, while 4 of 5 show
            // the unchecked icon and the next tap selects all.
            if (arrayListPictures.size() == selectedPathList.size()) {
                action_select.setIcon(getResources().getDrawable(R.drawable.action_select_all));
                isAllSelect = true;
            } else {
                action_select.setIcon(getResources().getDrawable(R.drawable.action_uncheck));
                isAllSelect = false;
            }
            // The item is drawn by its action layout, its word with the icon above it; taps on it
            // go to onOptionsItemSelected like a plain item's.
            TextView select = (TextView) action_select.getActionView();
            select.setCompoundDrawablesRelativeWithIntrinsicBounds(null, action_select.getIcon(), null, null);
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(action_select);
                }
            });
            if (il_bottom_sheet != null) {
                il_bottom_sheet.setVisibility(View.VISIBLE);
            }
            // The title shows the number of selected paths, for example "3 selected".
            setUpToolbarTitle(selectedPathList.size() + " selected");
        } else {
            setUpToolbarTitle(folder_name);
            camera_menu_item.setVisible(true);
            // Play is only made visible when the grid has pictures.
            if (arrayListPictures.size() != 0) {
                action_play.setVisible(true);
            }
            action_close.setVisible(false);
            action_select.setVisible(false);
            fb_add_picture.setVisibility(View.VISIBLE);
            if (il_bottom_sheet != null) {
                il_bottom_sheet.setVisibility(View.GONE);
            }
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_select:
                // Select-all rebuilds both path lists from scratch in grid order, so their indexes
                // stay paired, instead of appending to what was already selected.
                if (!isAllSelect) {
                    selectedPathList.clear();
                    selectedOrgPathList.clear();
                    for (int i = 0; i < arrayListPictures.size(); i++) {
                        // Needs selected to hold at least one flag per picture; loadImages adds a
                        // flag for each picture it keeps.
                        selected.set(i, true);
                        selectedPathList.add(arrayListPictures.get(i).getFile_path().getAbsolutePath());
                        selectedOrgPathList.add(arrayListPictures.get(i).getOld_path());
                    }
                    // Reruns onCreateOptionsMenu, which now sees equal sizes, flips isAllSelect
                    // and swaps the icon.
                    invalidateOptionsMenu();
                    picturesViewAdapter.notifyDataSetChanged();
                } else {
                    selectedPathList.clear();
                    selectedOrgPathList.clear();
                    for (int i = 0; i < arrayListPictures.size(); i++) {
                        selected.set(i, false);
                    }
                    invalidateOptionsMenu();
                    picturesViewAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.action_play:
                // Passes 1 as the play value with position 0, while a grid tap passes 0 with the
                // tapped position.
                moveToSlideScreen(1, 0);
                break;

            case R.id.action_camera:
                isSelectCamera = true;
                // Every permission check in this screen uses request code 100 and the same
                // message.
                permissionUtils.check_permission(permissions,
                        "App Need to allow storage permission for the proper functioning.", 100);
                break;

            // Close leaves selection mode and clears the selection without touching any files.
            case R.id.action_close:
                selectedPathList.clear();
                selectedOrgPathList.clear();
                for (int i = 0; i < arrayListPictures.size(); i++) {
                    selected.set(i, false);
                }
                isEditable = false;
                invalidateOptionsMenu();
                picturesViewAdapter.notifyDataSetChanged();
                break;
        }

        // Returns the superclass result for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves the mode and clears the selection. A second back
        // closes the activity.
        if (isEditable) {
            isEditable = false;
            selectedPathList.clear();
            selectedOrgPathList.clear();
            for (int i = 0; i < arrayListPictures.size(); i++) {
                selected.set(i, false);
            }
            invalidateOptionsMenu();
            picturesViewAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initViews() {
        // Replaces the lists made by the field initializers; after this they are only cleared,
        // never replaced.
        selectedPathList = new ArrayList<>();
        selectedOrgPathList = new ArrayList<>();
        rv_pictures = findViewById(R.id.rv_pictures);
        il_no_pictures = findViewById(R.id.il_no_pictures);
        im_add_pictures = findViewById(R.id.im_add_pictures);
        fb_add_picture = findViewById(R.id.fb_add_picture);
        il_bottom_sheet = findViewById(R.id.il_bottom_sheet);
        un_hide = findViewById(R.id.im_un_hide);
        share = findViewById(R.id.im_share);
        move = findViewById(R.id.im_move);
        delete = findViewById(R.id.im_delete);
        // All six buttons share onClick, which dispatches on the view id.
        un_hide.setOnClickListener(this);
        share.setOnClickListener(this);
        move.setOnClickListener(this);
        delete.setOnClickListener(this);
        im_add_pictures.setOnClickListener(this);
        fb_add_picture.setOnClickListener(this);
    }


    @Override
    public void onItemClick(View view, int position) {
        // In selection mode a tap toggles the item. Selecting appends its current and original
        // paths to the two lists; unselecting removes the first equal entry from each list by
        // value.
        if (isEditable) {
            if (!selected.get(position).equals(true)) {
                selected.set(position, !selected.get(position));
                selectedPathList.add(arrayListPictures.get(position).getFile_path().getAbsolutePath());
                selectedOrgPathList.add(arrayListPictures.get(position).getOld_path());
                picturesViewAdapter.notifyItemChanged(position);
            } else if (selected.get(position).equals(true)) {
                selected.set(position, !selected.get(position));
                selectedPathList.remove(arrayListPictures.get(position).getFile_path().getAbsolutePath());
                selectedOrgPathList.remove(arrayListPictures.get(position).getOld_path());
                picturesViewAdapter.notifyItemChanged(position);
            }
            // Refreshes the title count and the select-all icon.
            invalidateOptionsMenu();
        } else {
            // Outside selection mode a tap opens the slideshow at the tapped picture.
            moveToSlideScreen(0, position);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long press outside selection mode toggles the pressed item and turns selection mode
        // on. During selection mode it does nothing, and taps do the toggling instead.
        if (!isEditable) {
            if (!selected.get(position).equals(true)) {
                selected.set(position, !selected.get(position));
                selectedPathList.add(arrayListPictures.get(position).getFile_path().getAbsolutePath());
                selectedOrgPathList.add(arrayListPictures.get(position).getOld_path());
                picturesViewAdapter.notifyItemChanged(position);
            } else if (selected.get(position).equals(true)) {
                selected.set(position, !selected.get(position));
                selectedPathList.remove(arrayListPictures.get(position).getFile_path().getAbsolutePath());
                selectedOrgPathList.remove(arrayListPictures.get(position).getOld_path());
                picturesViewAdapter.notifyItemChanged(position);
            }
            isEditable = true;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View v) {
        // Set before the switch for every button; only the add case resets it, because returning
        // from the gallery should reload the grid.
        isClicked = true;
        switch (v.getId()) {

            case R.id.im_add_pictures:
            case R.id.fb_add_picture:
                isClicked = false;
                isSelectCamera = false;
                permissionUtils.check_permission(permissions,
                        "App Need to allow storage permission for the proper functioning.", 100);
                break;

            case R.id.im_share:
                // Share, move, delete and un-hide each need at least one selected picture;
                // otherwise an error toast is shown.
                if (selectedPathList.size() != 0) {
                    startActivity(Intent.createChooser(shareImages(), null));
                } else {
                    CommonClass.showToast(this, getString(R.string.error_message));
                }
                break;

            case R.id.im_move:
                if (selectedPathList.size() != 0) {
                    Intent categories_intent = new Intent(this, MediaMoveActivity.class);
                    // The move screen gets the Photos or FakePhotos root rather than this folder,
                    // plus the folder name and both paired lists.
                    if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                        categories_intent.putExtra(ConstantString.DIRECTORY, getFilesDir().getAbsolutePath()
                                + File.separator + "Photos" + File.separator);
                    } else {
                        categories_intent.putExtra(ConstantString.DIRECTORY, getFilesDir().getAbsolutePath()
                                + File.separator + "FakePhotos" + File.separator);
                    }
                    categories_intent.putExtra(ConstantString.DIRECTORY_NAME, folder_name);
                    categories_intent.putExtra(ConstantString.FROM, ConstantString.IMAGES);
                    categories_intent.putStringArrayListExtra(ConstantString.SELECTED_ARRAY_LIST, selectedPathList);
                    categories_intent.putStringArrayListExtra(ConstantString.SELECTED_ORG_ARRAY_LIST, selectedOrgPathList);
                    startActivity(categories_intent);
                } else {
                    CommonClass.showToast(this, getString(R.string.error_message));
                }
                break;

            case R.id.im_delete:
                if (selectedPathList.size() != 0) {
                    // No file is deleted here; deletion happens in onDialogClick.
                    CommonClass.showCommonDialog(this, getString(R.string.delete_message));
                } else {
                    CommonClass.showToast(this, getString(R.string.error_message));
                }
                break;

            case R.id.im_un_hide:
                if (selectedPathList.size() != 0) {
                    // With more than one selected file, no path is passed to the popup. With
                    // exactly one, its recorded original path is passed.
                    if (selectedPathList.size() > 1) {
                        CommonClass.show_un_hide_pop_up(this, "");
                    } else {
                        CommonClass.show_un_hide_pop_up(this, selectedOrgPathList.get(0));
                    }
                } else {
                    CommonClass.showToast(this, getString(R.string.error_message));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtils, which reports back through the callback methods
        // below.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void PermissionGranted(int request_code) {
        // The gallery is given this folder's path and name as the destination for picked pictures.
        if (!isSelectCamera) {
            Intent type_intent = new Intent(this, GalleryActivity.class);
            type_intent.putExtra(ConstantString.GALLERY_TYPE, ConstantString.IMAGES);
            type_intent.putExtra(ConstantString.DIRECTORY, dirPhotos);
            type_intent.putExtra(ConstantString.DIRECTORY_NAME, folder_name);
            startActivity(type_intent);
        } else {
            // No output Uri is put on the intent, so the camera returns only a small Bitmap in the
            // "data" extra, which onActivityResult reads.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Request code 105 is the one onActivityResult checks for.
            startActivityForResult(cameraIntent, 105);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture from request 105 is handled; a cancel goes straight to
        // resetting isClicked.
        if ((resultCode == RESULT_OK) && requestCode == 105) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The thumbnail goes through CommonClass.getImageUri, and the Uri it returns is
            // resolved to a file path that serves as the picture's original location.
            Uri tempUri = CommonClass.getImageUri(PictureViewActivity.this, photo);
            String realPath = CommonClass.getRealPathFromURI(tempUri, PictureViewActivity.this);
            File finalFile = new File(realPath);
            File destDir = new File(dirPhotos);
            try {
                // The path is recorded under a key made of IMAGES, an underscore and the folder
                // name. loadImages reads the same key to pair stored paths with files by name.
                if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                    dbHelper.insertData(dbHelper, realPath,
                            ConstantString.IMAGES + "_" + folder_name);
                } else {
                    dbHelper.insertFakeData(dbHelper, realPath,
                            ConstantString.IMAGES + "_" + folder_name);
                }
                // If moveFile throws, the exception is printed and the database row inserted just
                // above stays.
                CommonClass.moveFile(this, ConstantString.IMAGES, finalFile, destDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // There is no reload here; resetting the flag lets the onResume that follows rebuild the
        // grid with the new picture.
        isClicked = false;
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        // A partial grant asks again for the whole list, with the same message and request code.
        permissionUtils.check_permission(permissions,
                "App Need to allow storage permission for the proper functioning.", 100);
    }

    @Override
    public void PermissionDenied(int request_code) {
        // A denial also asks again, in the same way.
        permissionUtils.check_permission(permissions,
                "App Need to allow storage permission for the proper functioning.", 100);
    }

    @Override
    public void ShouldShowPopUp(int request_code) {

    }

    @Override
    public void onOriginalPathClick(String original_path) {
        // fromOriginal is read by unhideImageFiles on the background thread. It must be set before
        // execute() starts the task.
        fromOriginal = true;
        new UnhideImages().execute(original_path);
    }

    @Override
    public void onGalleryPathClick(String gallery_path) {
        // The picked folder reaches the task as its argument, and unhideImageFiles moves every
        // selected file into it.
        fromOriginal = false;
        new UnhideImages().execute(gallery_path);
    }

    @Override
    public void onDialogClick(int yesNo) {
        // Walks both lists by the same index. A database row is removed only when its file was
        // actually deleted, so a file that could not be deleted keeps its record.
        for (int i = 0; i < selectedPathList.size(); i++) {
            File fileDel = new File(selectedPathList.get(i));
            if (fileDel.delete()) {
                if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                    // In normal mode, a null original path is skipped.
                    if (selectedOrgPathList.get(i) != null) {
                        dbHelper.deleteImagePath(dbHelper, selectedOrgPathList.get(i));
                    }
                } else {
                    dbHelper.deleteFakeImagePath(dbHelper, selectedOrgPathList.get(i));
                }
            }
        }
        // Rebuilds the grid from disk, so the deleted files disappear.
        loadImages();
        isEditable = false;
        selectedPathList.clear();
        selectedOrgPathList.clear();
        invalidateOptionsMenu();
        CommonClass.showToast(this, getString(R.string.file_deleted));
    }


    /**
     * Builds one content Uri per selected file through the FileProvider authority from resources.
     * The read-grant flag lets receiving apps open files that live in private storage.
     */
    public Intent shareImages() {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int index = 0; index < selectedPathList.size(); index++) {
                uris.add(FileProvider.getUriForFile(this, getString(R.string.provider_authority), new File(selectedPathList.get(index))));
            }
            return new Intent()
                    .setAction(Intent.ACTION_SEND_MULTIPLE)
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setType("image/*");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not share this file, I'm aware of the issue.", Toast.LENGTH_SHORT).show();
        }
        return new Intent();
    }

    /**
     * Sends all pictures, not just the selection, as two paired lists in grid order; pos indexes
     * into them.
     */
    private void moveToSlideScreen(int from, int pos) {
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> old_path_arrayList = new ArrayList<>();
        for (int i = 0; i < arrayListPictures.size(); i++) {
            arrayList.add(arrayListPictures.get(i).getFile_path().getAbsolutePath());
            old_path_arrayList.add(arrayListPictures.get(i).getOld_path());
        }
        Intent photos_intent = new Intent(this, SlideShowActivity.class);
        photos_intent.putExtra(ConstantString.FROM, ConstantString.IMAGES);
        photos_intent.putExtra(ConstantString.PLAY, from);
        photos_intent.putStringArrayListExtra(ConstantString.PATH_ARRAY, arrayList);
        photos_intent.putStringArrayListExtra(ConstantString.OLD_PATH_ARRAY, old_path_arrayList);
        photos_intent.putExtra(ConstantString.POSITION, pos);
        startActivity(photos_intent);
    }

    @SuppressLint("SetTextI18n")
    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar can be null, so each use is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(folder_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Used by onCreateOptionsMenu to switch between the folder name and the selection count.
     */
    private void setUpToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadImages() {
        // A fresh list is created on every reload, so the adapter is rebuilt further down instead
        // of being notified; the flags are reset below, so the selection and edit mode end too.
        arrayListPictures = new ArrayList<>();
        selectedPathList.clear();
        selectedOrgPathList.clear();
        isEditable = false;
        // listFiles returns null when the folder is missing or unreadable, and that case shows the
        // empty view.
        File directoryForImages = new File(dirPhotos);
        File[] files = directoryForImages.listFiles();
        Boolean selection = false;
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    // Long.compare orders by modification time without subtracting the two longs.
                    return Long.compare(first.lastModified(), second.lastModified());
                }
            });
            // When countFiles reports zero, the empty view is shown even if listFiles returned
            // entries.
            sizeOfFile = CommonClass.countFiles(directoryForImages);
            if (sizeOfFile > 0) {
                for (File file : files) {
                    // Subfolders are skipped, and so is the file named by ConstantString.NOMEDIA
                    // in any letter case.
                    if (file.isFile() && !file.getName().equalsIgnoreCase(ConstantString.NOMEDIA)) {
                        PicturesViewModel picturesViewModel = new PicturesViewModel();
                        picturesViewModel.setFile_name(file.getName());
                        picturesViewModel.setFile_path(file);
                        arrayListPictures.add(picturesViewModel);
                        // Adds a false flag for each picture kept.
                        selected.add(selection);
                    }
                }
                // The files were sorted oldest first by date above, so reversing shows the newest
                // first.
                arrayListPictures = reverse(arrayListPictures);
                for (int i = 0; i < arrayListPictures.size(); i++) {
                    // The first flags, one per picture, are reset to false, so no selection
                    // survives a reload.
                    selected.set(i, selection);
                }
                if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                    // Pairs every stored path with every picture whose file name equals the stored
                    // path's last segment. For example, a stored path ending in IMG_1.jpg becomes
                    // the old path of the grid file IMG_1.jpg. When two stored paths share a name,
                    // the later one wins; a picture with no match gets no old path here.
                    for (int i = 0; i < dbHelper.getSavedPath(dbHelper, ConstantString.IMAGES + "_" + folder_name).size(); i++) {
                        for (int j = 0; j < arrayListPictures.size(); j++) {
                            File new_file_name = arrayListPictures.get(j).getFile_path();
                            File old_file_name = new File(dbHelper.getSavedPath(dbHelper, ConstantString.IMAGES + "_" + folder_name).get(i));
                            if (new_file_name.getName().equals(old_file_name.getName())) {
                                arrayListPictures.get(j).setOld_path(dbHelper.getSavedPath(dbHelper, ConstantString.IMAGES + "_" + folder_name).get(i));
                            }
                        }
                    }
                } else {
                    // The same pairing, against the fake-mode records.
                    for (int i = 0; i < dbHelper.getSavedFakePath(dbHelper, ConstantString.IMAGES + "_" + folder_name).size(); i++) {
                        for (int j = 0; j < arrayListPictures.size(); j++) {
                            File new_file_name = arrayListPictures.get(j).getFile_path();
                            File old_file_name = new File(dbHelper.getSavedFakePath(dbHelper, ConstantString.IMAGES + "_" + folder_name).get(i));
                            if (new_file_name.getName().equals(old_file_name.getName())) {
                                arrayListPictures.get(j).setOld_path(dbHelper.getSavedFakePath(dbHelper, ConstantString.IMAGES + "_" + folder_name).get(i));
                            }
                        }
                    }
                }
                rv_pictures.setVisibility(View.VISIBLE);
                il_no_pictures.setVisibility(View.GONE);
                // A three-column vertical grid, with a new adapter bound to this reload's list and
                // the click listener attached again.
                rv_pictures.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
                picturesViewAdapter = new PicturesViewAdapter(this, arrayListPictures, dirPhotos, selected);
                rv_pictures.setAdapter(picturesViewAdapter);
                picturesViewAdapter.setOnItemClickListener(this);
            } else {
                // The folder has no countable files, so the empty view replaces the grid.
                rv_pictures.setVisibility(View.GONE);
                il_no_pictures.setVisibility(View.VISIBLE);
            }
        } else {
            rv_pictures.setVisibility(View.GONE);
            il_no_pictures.setVisibility(View.VISIBLE);
        }
        // loadImages runs on every resume and each call adds a scroll listener, so the old ones
        // are removed first to keep them from piling up.
        rv_pictures.clearOnScrollListeners();
        rv_pictures.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down hides the floating add button and scrolling up shows it again; a
                // zero dy changes nothing.
                if (dy > 0) {
                    // Scroll Down
                    if (fb_add_picture.isShown()) {
                        fb_add_picture.hide();
                    }
                } else if (dy < 0) {
                    // Scroll Up
                    if (!fb_add_picture.isShown()) {
                        fb_add_picture.show();
                    }
                }
            }
        });
        // Refreshes the menu for the new state, with selection mode off and play shown only if
        // there are pictures.
        invalidateOptionsMenu();
    }

    /**
     * For each selected file, its database row is removed once the move has worked. A failed move
     * is caught and logged, keeps the record, and the loop continues; false tells that one failed.
     */
    private boolean unhideImageFiles(String destPath) {
        boolean moved = true;
        for (int i = 0; i < selectedPathList.size(); i++) {
            // Reads both lists by index on the background thread; onPostExecute clears them only
            // after this loop has returned.
            File file = new File(selectedPathList.get(i));
            try {
                if (fromOriginal) {
                    // The destination is the folder of the recorded original path.
                    moveFileToOriginal(file, new File(selectedOrgPathList.get(i)));
                } else {
                    // Every file goes into the one picked folder.
                    moveFileToLock(file, new File(destPath));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                moved = false;
                // Skipping ahead leaves the database record of a failed file in place.
                continue;
            }
            if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                if (selectedOrgPathList.get(i) != null) {
                    dbHelper.deleteImagePath(dbHelper, selectedOrgPathList.get(i));
                }
            } else {
                dbHelper.deleteFakeImagePath(dbHelper, selectedOrgPathList.get(i));
            }
        }
        return moved;
    }

    /**
     * Copies inputFile into the folder outFile under the same name, registers the copy with
     * MediaStore, then deletes the source. For example, IMG_1.jpg moved to /storage/Pictures ends
     * up as /storage/Pictures/IMG_1.jpg.
     */
    private void moveFileToLock(File inputFile, File outFile) throws IOException {
        File file = new File(outFile, inputFile.getName());
        FileChannel in = null;
        FileChannel out = null;
        try {
            // FileOutputStream creates or truncates the target, so an existing file of the same
            // name in the destination is overwritten.
            out = new FileOutputStream(file).getChannel();
            in = new FileInputStream(inputFile).getChannel();
            CommonClass.transferAll(in, out);
            in.close();
            ContentValues contentValues = new ContentValues();
            // Registers the new path in the DATA column so gallery apps can list the image.
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // The source is deleted only after the copy and the MediaStore insert have returned;
            // an exception before this point leaves it in place.
            if (inputFile.exists()) {
                inputFile.delete();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Writes into the parent folder of the recorded original path, but keeps the hidden file's own
     * name. For a recorded /storage/DCIM/Camera/IMG_1.jpg and a file named IMG_1.jpg, the result
     * is /storage/DCIM/Camera/IMG_1.jpg.
     */
    private void moveFileToOriginal(File inputFile, File outFile) throws IOException {
        File file = new File(outFile.getParent(), inputFile.getName());
        FileChannel in = null;
        FileChannel out = null;
        try {
            // The folder is not created here; if it no longer exists, FileOutputStream throws
            // FileNotFoundException and unhideImageFiles counts the file as failed.
            out = new FileOutputStream(file).getChannel();
            in = new FileInputStream(inputFile).getChannel();
            CommonClass.transferAll(in, out);
            in.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // As in moveFileToLock, the restored file is registered with MediaStore before the
            // hidden copy is deleted.
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (inputFile.exists()) {
                inputFile.delete();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }


    /**
     * Reverses in place and returns the same list. Trace for [A, B, C, D]: j is 3; i=0 gives [D,
     * A, B, C], i=1 gives [D, C, A, B], i=2 gives [D, C, B, A], and the loop stops at i=3. An
     * empty or single-item list skips the loop.
     */
    public ArrayList<PicturesViewModel> reverse(ArrayList<PicturesViewModel> array) {
        int j = array.size() - 1;
        // Moves the current last element into each front position in turn
        for (int i = 0; i < j; i++) {
            array.add(i, array.remove(j));
        }
        return array;
    }

    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        // The item id is the full class name and the item name is the simple class name.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);


        SharedPreferences sharedPreferences = getSharedPreferences("pref_shr", MODE_PRIVATE);
        // Collection follows the stored data-sharing choice, which defaults to on, and it is set
        // before the event below is logged.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(sharedPreferences.getBoolean("data_sharing_enabled", true));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // Both durations are in milliseconds: a session needs 5 seconds of activity to count, and
        // it ends after 1,000,000 ms of inactivity.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }


    /**
     * Runs the un-hide off the main thread. onPreExecute shows the progress dialog, doInBackground
     * moves the files and returns whether every move worked, and onPostExecute, back on the main
     * thread, resets the selection, reloads the grid and shows a toast.
     */
    private class UnhideImages extends AsyncTask<String, Void, Boolean> {
        @SuppressLint("StaticFieldLeak")
        @Override
        protected Boolean doInBackground(String... args) {
            // args[0] is the picked destination folder; it is not used when files go back to their
            // original folders.
            return unhideImageFiles(args[0]);
        }

        @Override
        protected void onPostExecute(Boolean moved) {
            // The dialog opened in onPreExecute is dismissed before anything else happens.
            progressDialog.dismiss();
            selectedPathList.clear();
            selectedOrgPathList.clear();
            isEditable = false;
            invalidateOptionsMenu();
            for (int i = 0; i < selectedPathList.size(); i++) {
                for (int j = 0; j < arrayListPictures.size(); j++) {
                    if (selectedPathList.get(i).equals(arrayListPictures.get(j).getFile_path())) {
                        arrayListPictures.remove(i);
                    }
                }
            }
            // Rebuilds the grid from disk, so moved files disappear from it.
            loadImages();
            // Shows the success text only when every selected file moved; otherwise it shows the
            // failure text.
            CommonClass.showToast(PictureViewActivity.this, PictureViewActivity.this.getString(moved ? R.string.unhided_image_successfully : R.string.move_failed));
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background step, so the dialog exists by the time
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(PictureViewActivity.this, "",
                    getString(R.string.un_hiding_images));
        }
    }
}
