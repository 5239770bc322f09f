/*
 * Lists the images or videos of one media-store bucket in a three-column grid, lets the user
 * select items, and copies the chosen files into a target directory while recording each one in
 * the database. onCreateView reads the arguments into static fields. initViews then queries the
 * media store for the given type and fills mediaList. populateRecyclerView builds a matching list
 * of selection flags and wires up touch handling. Taps and long presses update selected and
 * selectedMediaList together and redraw the menu, whose OK item starts HideDatas. HideDatas shows
 * a progress dialog, runs the copy loop on a background thread, shows a result toast and finishes
 * the host activity.
 */
package com.vellerex.intrudercatcher.ui.main.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.common_interface.OnFragmentInteractionListener;
import com.vellerex.intrudercatcher.db.DbHelper;
import com.vellerex.intrudercatcher.ui.main.BaseFragment;
import com.vellerex.intrudercatcher.ui.main.gallery.adapter.MediaAdapter;
import com.vellerex.intrudercatcher.utils.CommonClass;
import com.vellerex.intrudercatcher.utils.ConstantString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryDetailFragment extends BaseFragment {

    /**
     * These are static, so every instance shares them and the one that last ran onCreateView sets
     * them; HideDatas and moveFile read type from here.
     */
    public static String type, dirPath = "", bucket_name, directory_name = "";
    private DbHelper mDbHelper;
    private MediaAdapter mAdapter;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * mediaList and selected are index-aligned. selectedMediaList holds the chosen paths in the
     * order they were picked.
     */
    private List<String> mediaList = new ArrayList<>();
    private ArrayList<String> selectedMediaList = new ArrayList<>();
    private ArrayList<Boolean> selected = new ArrayList<>();
    /**
     * Only index 1, the DATA column holding the file path, is read when building the list.
     */
    private final String[] projectionImage = {MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA};
    private final String[] projectionVideo = {MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATA};

    private OnFragmentInteractionListener onFragmentInteractionListener;

    public GalleryDetailFragment() {
        // Required empty public constructor
    }

    /**
     * from is the media type; the arguments match the keys read back in onCreateView.
     */
    public static GalleryDetailFragment newInstance(String bucketName, String from,
                                                    String directory, String directoryName) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
        args.putString(ConstantString.BUCKET_NAME, bucketName);
        args.putString(ConstantString.FROM, from);
        args.putString(ConstantString.DIRECTORY, directory);
        args.putString(ConstantString.DIRECTORY_NAME, directoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_detail, container, false);
        mDbHelper = new DbHelper(getContext());
        // Without arguments, the static fields keep whatever values they held before.
        if (getArguments() != null) {
            type = getArguments().getString(ConstantString.FROM);
            bucket_name = getArguments().getString(ConstantString.BUCKET_NAME);
            dirPath = getArguments().getString(ConstantString.DIRECTORY);
            directory_name = getArguments().getString(ConstantString.DIRECTORY_NAME);
        }
        setHasOptionsMenu(true);
        // The lists are cleared because a view rebuilt on the same instance would otherwise keep
        // the old paths and selections.
        mediaList.clear();
        selectedMediaList.clear();
        initViews(view);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onFragmentInteractionListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The bucket name becomes the toolbar title again on every resume.
        onFragmentInteractionListener.changeToolBarTitle(bucket_name);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_ok);
        // OK is made visible here only while something is selected; invalidateOptionsMenu after
        // each tap runs this again.
        if (selectedMediaList.size() > 0)
            menuItem.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            new HideDatas().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews(View view) {
        //  get recycle view
        recyclerView = view.findViewById(R.id.recycler_view);
        // Any type other than IMAGES is queried as video.
        if (type.equals(ConstantString.IMAGES)) {
            getPictures(bucket_name);
        } else {
            getVideos(bucket_name);
        }

    }

    //  get all images
    public void getPictures(String bucketNames) {
        // Results are sorted by DATE_ADDED ascending; walking from the last row back to the first
        // puts the newest item first.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projectionImage,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                new String[]{bucketNames},
                MediaStore.Images.Media.DATE_ADDED);
        ArrayList<String> temp = new ArrayList<>(cursor.getCount());
        Set<String> albumSet = new HashSet<>();
        if (cursor.moveToLast()) {
            do {
                // If the thread is interrupted, the method returns early and mediaList keeps its
                // old contents.
                if (Thread.interrupted()) {
                    return;
                }
                String path = cursor.getString(cursor.getColumnIndex(projectionImage[1]));
                File file = new File(path);
                // Only paths whose file still exists are kept, and a repeated path is skipped. For
                // example, rows a, b, a with all files present give [a, b].
                if (file.exists() && !albumSet.contains(path)) {
                    temp.add(path);
                    albumSet.add(path);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        mediaList.clear();
        selectedMediaList.clear();
        mediaList.addAll(temp);
        populateRecyclerView("image");
    }

    //  get all videos
    public void getVideos(String bucketNames) {
        // Mirrors getPictures, but uses the video table and columns.
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projectionVideo,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?",
                new String[]{bucketNames},
                MediaStore.Video.Media.DATE_ADDED);
        ArrayList<String> temp = new ArrayList<>(cursor.getCount());
        Set<String> albumSet = new HashSet<>();
        if (cursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                String path = cursor.getString(cursor.getColumnIndex(projectionVideo[1]));
                File file = new File(path);
                if (file.exists() && !albumSet.contains(path)) {
                    temp.add(path);
                    albumSet.add(path);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        mediaList.clear();
        selectedMediaList.clear();
        mediaList.addAll(temp);
        populateRecyclerView("video");
    }

    /**
     * Sets one false flag per media item, so selected stays index-aligned with mediaList.
     */
    private void populateRecyclerView(String type) {
        //  setting some initial value
        selected.clear();
        for (int i = 0; i < mediaList.size(); i++) {
            selected.add(false);
        }
        // The adapter gets the same list objects, so changing an entry of selected and calling
        // notifyItemChanged redraws that cell.
        mAdapter = new MediaAdapter(type, mediaList, selected, getActivity());
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // A change duration of zero makes a selection toggle redraw the cell without the
        // cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // With a selection already open, a tap toggles the item. For example, with [p1]
                // selected, tapping p1 clears it and tapping p3 gives [p1, p3]. With nothing
                // selected, a tap can only select, which starts a selection.
                if (selectedMediaList.size() > 0) {
                    if (!selected.get(position).equals(true)) {
                        selected.set(position, !selected.get(position));
                        selectedMediaList.add(mediaList.get(position));
                        mAdapter.notifyItemChanged(position);
                    } else if (selected.get(position).equals(true)) {
                        selected.set(position, !selected.get(position));
                        // remove(Object) drops the first entry equal to this path.
                        selectedMediaList.remove(mediaList.get(position));
                        mAdapter.notifyItemChanged(position);
                    }
                } else {
                    if (!selected.get(position).equals(true)) {
                        selected.set(position, !selected.get(position));
                        selectedMediaList.add(mediaList.get(position));
                        mAdapter.notifyItemChanged(position);
                    }
                }
                // Rebuilding the menu keeps the OK item's visibility in step with the selection.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onLongClick(View view, int position) {
                // A long press acts only while nothing is selected; once a selection exists, taps
                // do the toggling.
                if (!(selectedMediaList.size() < 1)) {
                    return;
                }
                if (!selected.get(position).equals(true)) {
                    selected.set(position, !selected.get(position));
                    selectedMediaList.add(mediaList.get(position));
                    mAdapter.notifyItemChanged(position);
                } else if (selected.get(position).equals(true)) {
                    selected.set(position, !selected.get(position));
                    selectedMediaList.remove(mediaList.get(position));
                    mAdapter.notifyItemChanged(position);
                }

                getActivity().invalidateOptionsMenu();
            }
        }));
    }


    /**
     * Returns true only if every copy succeeded. A file that fails is logged and skipped, gets no
     * database row, and the loop goes on with the rest.
     */
    private boolean hideImageFile() {
        boolean moved = true;
        for (int i = 0; i < selectedMediaList.size(); i++) {
            // The fake-password flag chooses the table: insertFakeData instead of insertData. The
            // stored label is "<type>_<directory_name>", for example "images_Work" if type were
            // "images". The row is written only once moveFile has copied the file.
            File file = new File(selectedMediaList.get(i));
            File destination = new File(dirPath);
            try {
                moveFile(file, destination);
            } catch (IOException e) {
                e.printStackTrace();
                moved = false;
                continue;
            }
            if (!GlobalPreferManager.getBoolean("is_fake_password", false))
                mDbHelper.insertData(mDbHelper, selectedMediaList.get(i), type + "_" + directory_name);
            else
                mDbHelper.insertFakeData(mDbHelper, selectedMediaList.get(i), type + "_" + directory_name);
        }
        return moved;
    }

    /**
     * Same loop as hideImageFile, but writes to the video tables.
     */
    private boolean hideVideoFile() {
        boolean moved = true;
        for (int i = 0; i < selectedMediaList.size(); i++) {
            File file = new File(selectedMediaList.get(i));
            File destination = new File(dirPath);

            try {
                moveFile(file, destination);

            } catch (IOException e) {
                e.printStackTrace();
                moved = false;
                continue;
            }
            if (!GlobalPreferManager.getBoolean("is_fake_password", false))
                mDbHelper.insertVideoData(mDbHelper, selectedMediaList.get(i), type + "_" + directory_name);
            else
                mDbHelper.insertFakeVideoData(mDbHelper, selectedMediaList.get(i), type + "_" + directory_name);
        }
        return moved;
    }

    /**
     * Creates a file with the same name inside dir, truncating any existing one, and copies all
     * bytes into it with CommonClass.transferAll. It then deletes the media-store row whose path
     * matches the source, so gallery queries stop listing it. Errors from that delete are
     * swallowed, while IOExceptions from opening or copying reach the caller.
     */
    private void moveFile(File file, File dir) throws IOException {
        FileChannel inChannels = null, outChannels = null;
        try {
            File newFile = new File(dir, file.getName());
            outChannels = new FileOutputStream(newFile).getChannel();
            inChannels = new FileInputStream(file).getChannel();

            CommonClass.transferAll(inChannels, outChannels);
            inChannels.close();

            if (type.equals(ConstantString.IMAGES)) {
                try {
                    getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                } catch (Throwable ignored) {
                }

            } else {
                try {
                    getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                } catch (Throwable ignored) {
                }

            }

        } finally {
            // Both channels are closed here whether the copy finished or threw.
            if (inChannels != null) {
                inChannels.close();
            }
            if (outChannels != null) {
                outChannels.close();
            }
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the grid into onClick and onLongClick calls, each given the position of
     * the child view under the finger.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // A tap is reported only when the touch is over a child and the detector recognises a
            // completed single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never consumes the event, so scrolling and the child views still
            // receive it.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * The file copying runs off the main thread while a progress dialog stays up.
     */
    private class HideDatas extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if (type.equalsIgnoreCase(ConstantString.IMAGES))
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.hiding_images));
            else
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.hiding_videos));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A type that matches neither IMAGES nor VIDEOS copies nothing and reports success.
            if (type.equalsIgnoreCase(ConstantString.IMAGES)) {
                return hideImageFile();
            } else if (type.equalsIgnoreCase(ConstantString.VIDEOS)) {
                return hideVideoFile();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean moved) {
            // Exceptions raised here, for example when the fragment is no longer attached, are
            // swallowed so the callback cannot crash.
            try {
                //For dismissing the progress bar
                progressDialog.dismiss();
                if (!moved)
                    CommonClass.showToast(getActivity(), getString(R.string.move_failed));
                else if (type.equalsIgnoreCase(ConstantString.IMAGES))
                    CommonClass.showToast(getActivity(), getString(R.string.image_hided));
                else
                    CommonClass.showToast(getActivity(), getString(R.string.videos_hided));
                // The host activity finishes after every outcome, including a failed copy.
                getActivity().finish();

            } catch (Exception ignored) {
            }
        }
    }


}
