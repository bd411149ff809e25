/*
 * Shows the device's images from the MediaStore as a grid of thumbnails, lets the user check up to
 * 25 of them, and hands the checked media ids back to the calling activity, optionally with a
 * photo just taken by the camera. onCreate starts loader 0, onCreateLoader builds the query, and
 * onLoadFinished gives the cursor to RecyclerAdapter, which binds a thumbnail and checkbox for
 * each row. Checkbox clicks change the shared m_selectedIdSet and then refresh the count view and
 * action bar. Switching between the "all" and "selected" filters restarts the loader with a
 * different query. The done button, or a successful camera capture, calls returnResults, which
 * sets the result and finishes.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.Manifest.permission;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oracle.ccs.documents.android.ui.CustomRecyclerView;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.IFilterSupport;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.conversation.ui.MarginDecoration;
import com.oracle.ccs.mobile.android.device.DeviceType;
import com.oracle.ccs.mobile.android.device.DeviceUtil;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * GallerySelectActivity that displays a grid of thumbnail pictures from the MediaStore.
 */
public final class GallerySelectActivity extends BaseActivity
        implements View.OnTouchListener,
                   View.OnClickListener,
                   IFilterSupport,
                   LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Request code that a caller may use when starting this activity to pick pictures;
     * onActivityResult also treats it as the code of a child activity that returns a replacement
     * selection.
     */
    public static final int PICK_PICTURE_REQUEST = 0;
    /**
     * Upper bound on m_selectedIdSet, enforced in handleCheckBoxClick before any id is added.
     */
    public static final int MAX_SELECTED_PICTURES = 25;
    static final String TAG = "[gallery]";


    /**
     * Names each thread it creates with an increasing counter starting at 1, so successive threads
     * are "gallery-thumbnail-thread-1", "gallery-thumbnail-thread-2" and so on; the AtomicInteger
     * keeps the numbering correct when threads are created concurrently.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger m_counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "gallery-thumbnail-thread-"
                                 + m_counter.getAndIncrement());
        }
    };

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /** Associates a checkbox or image view with the media id and the row position it was bound to. */
    private static final class SizeIdHolder {
        long ID;
        int Position;

        public SizeIdHolder(long id, int position) {
            ID = id;
            Position = position;
        }
    }

    // RecyclerView
    private RecyclerView.LayoutManager gridLayoutManager;
    /**
     * Adapter and grid view created in initializeViews; onLoadFinished and onLoaderReset swap the
     * adapter's cursor.
     */
    RecyclerAdapter m_recyclerAdapter;
    CustomRecyclerView m_recyclerView;

    /** Projection columns returned for the thumbnails query. */
    private final String[] m_projectionColumns = new String[]
    { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
      MediaStore.Images.Media.SIZE
    };

    /**
     * Current filter resource id, either R.id.osn_tab_gallery_all or
     * R.id.osn_tab_gallery_selected; it chooses the empty-list message.
     */
    private int m_iFilterId;

    /** the image size we display them at */
    private int m_iImageThumbSize;

    /** the spacing to use in between */
    private int m_iImageThumbSpacing;


    /** the set of selected ids */
    private final Set<Long> m_selectedIdSet = new HashSet<Long>();

    /**
     * Custom action bar view holding the selection count and done button; it is hidden while
     * nothing is selected.
     */
    private View m_galleryEditLayout;

    private TextView m_galleryEditCountView;

    /** if true show only selected images */
    private boolean m_showSelected;

    /**
     * Returns null when the Pictures subdirectory is missing and either storage permission is not
     * yet granted (a request is then started) or mkdirs fails; otherwise builds a path named IMG_
     * plus a second-resolution timestamp with a .jpg suffix, without creating the file itself.
     */
    private File getOutputMediaFile(){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! isStoragePermissionGranted()){
                Log.d("[gallery]","Permission storage not granted");
                return null;
            }
            if (! mediaStorageDir.mkdirs()){
                Log.d("[gallery]","MyCameraApp failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
    }

    /**
     * File Uri of the photo being captured; set by takePicture, cleared when the capture is
     * cancelled, and attached to the result in returnResults when non-null.
     */
    protected Uri m_imageUri = null;

    /**
     * Request codes passed to the permission requests; onRequestPermissionsResult retries
     * takePicture for either one.
     */
    protected int CAMERA_PERMISSIONS_CODE = 1;

    protected int PICTURE_STORAGE_CODE = 2;


    /**
     * Returns immediately when write permission is held; otherwise starts an asynchronous
     * permission request and returns false, with the user's answer arriving later in
     * onRequestPermissionsResult under PICTURE_STORAGE_CODE.
     */
    public boolean isStoragePermissionGranted() {
        if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, PICTURE_STORAGE_CODE);
            return false;
        }
    }

    /**
     * Yields null whenever getOutputMediaFile cannot prepare the directory.
     */
    private Uri getOutputMediaFileUri() {
        if (getOutputMediaFile() != null) {
            return Uri.fromFile(getOutputMediaFile());
        }
        return null;
    }

    /**
     * Disables the home button, sets the initial filter and starts loading the gallery images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_actionBar.setDisplayShowHomeEnabled(false);
        // Starts from the default "all" filter; a positive id in the launching intent's extras
        // overrides it, while a missing or zero extra keeps the default.
        m_iFilterId = getInitialFilterId();
        final Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            int id = extras.getInt("osn.intent.list.filter.id", 0);
            if (id > 0) {
                m_iFilterId = id;
            }
        }

        if (m_iFilterId == 0) {
            s_logger.log(Level.SEVERE,
                         "This Activity is declared as having ActionBar filters, but there is no initial filter ID defined");
        }

        // Loader id 0 is the only loader used; setSelected restarts this same id so the query is
        // rebuilt.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * OSNActivity Methods
     */

    @Override
    public int getActionBarTitleResourceId()
    {
        return R.string.gallery_title;
    }

    @Override
    public int getInitialFilterId()
    {
        return R.id.osn_tab_gallery_all;
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.gallery;
    }

    @Override
    protected boolean isDarkGrayDialogActivity()
    {
        return true;
    }

    @Override
    protected boolean isEditor()
    {
        return true;
    }

    @Override
    protected boolean isNavigationMenuSupported()
    {
        return false;
    }

    /**
     * IFilterSupport Methods
     */

    @Override
    public void addFilter(int id, int nameResourceId)
    {
        // Unlike the String overload, this overload and the list overloads do not guard against
        // m_filters being null.
        m_filters.add(new ListViewFilter(id, getString(nameResourceId), null));
    }

    @Override
    public void addFilter(int id, String name)
    {
        if (m_filters != null) {
            m_filters.add(new ListViewFilter(id, name, null));
        }
    }

    @Override
    public void addFilter(ListViewFilter filter)
    {
        m_filters.add(filter);
    }

    @Override
    public void addFilters()
    {
        addFilter(R.id.osn_tab_gallery_all, R.string.tabbar_tab_gallery_all);
        addFilter(R.id.osn_tab_gallery_selected, R.string.tabbar_tab_gallery_selected);
    }

    @Override
    public void addFilters(List<ListViewFilter> filters)
    {
        if (filters == null) {
            return;
        }
        for (ListViewFilter filter : filters) {
            m_filters.add(filter);
        }
    }

    @Override
    public String getActionBarTitle()
    {
        int titleId = getActionBarTitleResourceId();
        // A resource id of 0 means there is no title, so null is returned instead of calling
        // getString.
        return (titleId == 0) ? null : getString(titleId);
    }

    @Override
    public int getFilterId()
    {
        return m_iFilterId;
    }

    @Override
    public boolean isFilterable()
    {
        return false;
    }

    /**
     * Chooses the message shown when the query returns no rows; an unexpected filter id is logged
     * and falls back to the general "no items" text.
     */
    public int getNoItemsStringId()
    {
        switch (m_iFilterId) {
            case R.id.osn_tab_gallery_all:
                return R.string.no_items_gallery;
            case R.id.osn_tab_gallery_selected:
                return R.string.no_items_gallery_selected;
            default:
                s_logger.warning("unknown id " + m_iFilterId);
                return R.string.no_items_gallery;
        }
    }

    /**
     * OSNActivity Methods
     */

    @Override
    public void initializeIntentExtras(Bundle extras)
    {
        // Reads the preselected ids from the activity's own intent rather than from the extras
        // argument, so images chosen earlier appear checked; without this extra the selection
        // starts empty.
        ArrayList<Long> selectedIds = (ArrayList<Long>) getIntent().getSerializableExtra("osn.intent.selected_ids");
        if (selectedIds != null) {
            m_selectedIdSet.addAll(selectedIds);
        }
    }

    @Override
    public void initializeViews()
    {
        m_recyclerView = (CustomRecyclerView) findViewById(android.R.id.list);

        m_recyclerAdapter = new RecyclerAdapter(this, getLayoutResourceId());


        // The same boilerplate view serves as the recycler's empty view and as m_noItemsTextView,
        // whose text onLoadFinished sets.
        View footer = findViewById(R.id.boilerplate_text);

        m_recyclerView.setEmptyView(footer);
        m_recyclerView.setAdapter(m_recyclerAdapter);

        // space in between edges
        m_recyclerView.addItemDecoration(new MarginDecoration(this));

        m_progressBar = (ProgressBar) findViewById(R.id.osn_progressbar);
        m_noItemsTextView = (TextView) findViewById(R.id.boilerplate_text);

        // Inflated without a parent; addActionBarActions later installs it as the action bar's
        // custom view and wires its done button.
        m_galleryEditLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_add_member, null);
        m_galleryEditCountView = (TextView) m_galleryEditLayout.findViewById(R.id.text_count);
        m_galleryEditCountView.setVisibility(View.VISIBLE);

        TextView doneView = (TextView) m_galleryEditLayout.findViewById(R.id.osn_layout_button);
        if (doneView != null) {
            doneView.setText(getResources().getString(R.string.actionbar_menu_done));
            doneView.setTextColor(getResources().getColor(getActionBarTextColor()));
        }

        // Hides the count and done button when no ids were preselected.
        updateCountView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Column count depends on device type and orientation: tablet landscape 5, tablet portrait
        // 3, phone landscape 3, phone portrait 2. Recomputing in onResume applies the current
        // orientation each time the activity returns to the foreground.
        boolean isTablet = (DeviceUtil.getDeviceType() == DeviceType.TABLET);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int columns = 2;

        if (isTablet) {
            if (isLandscape) {
                columns = 5;
            } else {
                columns = 3;
            }
        } else {
            if (isLandscape) {
                columns = 3;
            } else {
                columns = 2;
            }
        }

        gridLayoutManager = new GridLayoutManager(this.getContext(), columns);

        m_recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void handleCheckBoxClick(View v)
    {
        // The CheckBox has already toggled its own state before this click handler runs, so
        // isChecked reports the new state; the SizeIdHolder tag was set in onBindViewHolder.
        CheckBox checkbox = (CheckBox) v;

        // toggle state
        SizeIdHolder data = (SizeIdHolder) checkbox.getTag();
        long id = data.ID;

        // With 25 ids already selected, checking a 26th shows a toast and unchecks the box again,
        // so the set never exceeds the limit.
        if (checkbox.isChecked()) {
            // don't allow addition of more than max
            if (m_selectedIdSet.size() >= MAX_SELECTED_PICTURES) {
                Toast.makeText(this, getString(R.string.gallery_select_limit, MAX_SELECTED_PICTURES),
                               Toast.LENGTH_LONG).show();
                checkbox.setChecked(false);
                return;
            }

            m_selectedIdSet.add(id);
        } else {
            m_selectedIdSet.remove(id);
        }

        // The drawable is swapped by hand to match the state, the same way onBindViewHolder does
        // for recycled rows.
        if (checkbox.isChecked()) {
            checkbox.setButtonDrawable(R.drawable.btn_check_on);
        } else {
            checkbox.setButtonDrawable(R.drawable.btn_check_on_disable);
        }
        updateCountView();
        // Forces isActionVisible to be asked again, so the camera action disappears once any image
        // is selected and reappears when the selection becomes empty.
        invalidateOptionsMenu();
    }


    @Override
    public void onClick(View v)
    {
        // Checkbox clicks toggle selection and the done button returns results; every other view
        // id, including thumbnail clicks forwarded by onTouch, is ignored.
        int viewId = v.getId();

        if (viewId == R.id.item_check) {
            handleCheckBoxClick(v);
        } else {
            switch (viewId) {
                case R.id.osn_layout_button:
                    returnResults();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Without the selected filter the query has no selection and returns every external image.
        // With it, one placeholder is appended per selected id; for ids {5, 9} the selection
        // becomes "_id IN ( ?,?)" with arguments "5" and "9", filled in the same loop so each
        // argument matches its placeholder.
        Uri baseUri = getListItemsUri();

        String selection = null;
        String[] selectionArgs = null;

        if (m_showSelected) {
            // selected item case
            StringBuilder builder = new StringBuilder();
            builder.append(MediaStore.Images.Media._ID)
                   .append(" IN ( ");

            if (!m_selectedIdSet.isEmpty()) {
                // one placeholder per selected id
                selectionArgs = new String[m_selectedIdSet.size()];
                int idx = 0;
                for (long id_value : m_selectedIdSet) {
                    if (idx == 0) {
                        builder.append('?');
                    } else {
                        builder.append(",?");
                    }
                    selectionArgs[idx++] = String.valueOf(id_value);
                }
                builder.append(')');
            } else {
                builder.append("?)");
                selectionArgs = new String[1];
                selectionArgs[0] = "-1";// reference not existing row to ensure empty (since id -1 is never returned)
            }
            selection = builder.toString();
        }

        // Results are ordered newest first by date taken; the loader uses the application context
        // so it does not hold this activity.
        String[] projection = getProjectionColumns();
        // sort by date taken

        return new CursorLoader(GlobalContext.getContext(), baseUri, projection, selection, selectionArgs,
                                MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    @Override
    public void onFilterChanged(int filterId)
    {
        // Both known filters map to setSelected, which reloads the grid; unknown ids are only
        // logged and leave the current query unchanged.
        switch (filterId) {
            case R.id.osn_tab_gallery_all: {
                setSelected(false);
            }
                break;
            case R.id.osn_tab_gallery_selected: {
                setSelected(true);
            }
                break;
            default:
                s_logger.warning("unknown id " + filterId);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Clear out the adapter's reference to the Cursor.
        // This prevents memory leaks.
        m_recyclerAdapter.setCursor(null);
    }

    /**
     * Hands the cursor to the adapter whether or not it has rows; an empty result only adds the
     * filter-specific "no items" text. The progress bar is hidden in every case, including a null
     * cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Swap the new cursor in
        // (framework will take care of closing the old cursor once we return)
        if (cursor != null) {
            // moveToFirst is used only as an emptiness test here, since onBindViewHolder
            // repositions the cursor for every row.
            if (cursor.moveToFirst()) {
                m_recyclerAdapter.setCursor(cursor);
                m_noItemsTextView.setVisibility(View.GONE);

            } else {
                m_recyclerAdapter.setCursor(cursor);
                m_noItemsTextView.setText(getNoItemsStringId());
            }
        }

        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * On finger release over a thumbnail, the touch is turned into a click and its result
     * returned; any other touch returns false so the view's normal handling continues.
     */
    @Override public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int id = v.getId();

            if (id == R.id.oracle_thumbnail_image) {
                return ((ImageView)v).performClick();
            }
        }
        return false;

    }

    /**
     * Handles return from another activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled camera capture clears m_imageUri so the abandoned file Uri is not returned
        // later; every cancelled result is also passed to the base class.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == TAKE_PICTURE) {
                Log.d(TAG, "Take picture cancelled");
                m_imageUri = null;
            }

            super.onActivityResult(requestCode, resultCode, data);

        } else {
            // return
            switch (requestCode) {
                case PICK_PICTURE_REQUEST:
                    // The child activity returns a full replacement selection under the same extra
                    // key used for input and output, so the set is cleared before the new ids are
                    // added and all rows are rebound to show the new check states.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        ArrayList<Long> selectedIds = (ArrayList<Long>) extras.getSerializable("osn.intent.selected_ids");

                        m_selectedIdSet.clear();
                        m_selectedIdSet.addAll(selectedIds);
                        updateCountView();
                        m_recyclerAdapter.notifyDataSetChanged();
                    }
                    break;
                case TAKE_PICTURE:
                    Log.d(TAG,"take picture activity result");
                    // A successful capture finishes immediately with the current selection plus
                    // the photo's Uri.
                    returnResults();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private int getListRowLayoutId()
    {
        return R.layout.gallery_row;
    }

    private Uri getListItemsUri()
    {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private String[] getProjectionColumns()
    {
        return m_projectionColumns;
    }

    /**
     * return the selected ids to the parent activity
     */
    private void returnResults()
    {
        // The set is copied into an ArrayList because the extra must be Serializable; callers read
        // it back as an ArrayList of Long.
        Log.d(TAG,"returning results "+m_imageUri);
        Intent data = new Intent();
        ArrayList<Long> result = new ArrayList<Long>();
        result.addAll(m_selectedIdSet);
        data.putExtra("osn.intent.selected_ids", result);
        if (m_imageUri != null) {
            Log.d(TAG,"adding camera image");
            data.setData(m_imageUri);
        }
        // Finishing right after setResult delivers the data to the activity that started this one.
        setResult(BaseActivity.RESULT_OK, data);
        finish();
    }

    // add action to take pictures from the camera
    @Override
    protected void addActionBarActions(Menu menu)
    {
        super.addActionBarActions(menu);
        // Adds the camera action; onOptionsItemSelected routes it to takePicture.
        addAction(menu, ActionButton.GALLERY_TAKE_NEW_PHOTO,
                  getString(ActionButton.GALLERY_TAKE_NEW_PHOTO.getContentResourceId()),
                  2, 131072, 0);


        // Routes the done button to onClick, which calls returnResults; the custom view sits at
        // the end of the action bar, vertically centered.
        m_galleryEditLayout.findViewById(R.id.osn_layout_button).setOnClickListener(this);
        m_actionBar.setCustomView(m_galleryEditLayout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                  ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                  Gravity.CENTER_VERTICAL
                                                                                  | Gravity.END));
        m_actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * The camera action is offered only while nothing is selected; all other actions follow the
     * base class.
     */
    @Override
    protected boolean isActionVisible(ActionButton action)
    {
        boolean result = true;

        switch (action) {
            case GALLERY_TAKE_NEW_PHOTO:
                // hide action if we have selected photos on the action bar
                result = (m_selectedIdSet.size() == 0);
                break;
            default:
                result = super.isActionVisible(action);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton actionButton)
    {
        boolean result = true;
        switch (actionButton) {
            case GALLERY_TAKE_NEW_PHOTO:
                Log.d(TAG, "Clicked gallery camera button");
                takePicture();
                break;
            default:
                result = super.onOptionsItemSelected(item, actionButton);

        }

        return result;
    }

    /**
     * Restarting loader 0 makes onCreateLoader run again with the new flag, so the grid switches
     * between all images and only selected ones.
     */
    private void setSelected(boolean selected)
    {
        m_showSelected = selected;
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Hides the whole edit layout for an empty selection; otherwise the count text shows the
     * current set size.
     */
    private void updateCountView()
    {
        if (m_selectedIdSet.size() == 0) {
            m_galleryEditLayout.setVisibility(View.GONE);
        } else {
            m_galleryEditLayout.setVisibility(View.VISIBLE);
            m_galleryEditCountView.setText(String.valueOf(m_selectedIdSet.size()));
        }

    }

    @Override protected void onDestroy()
    {
        super.onDestroy();

        // Clears any cached bitmaps when the activity is destroyed, if a cache exists.
        if (m_bitmapCache != null) {
            m_bitmapCache.evictAll();
        }
    }
    // camera capture

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Both the camera and the storage request retry takePicture once granted; an empty
        // grantResults array, as when the request dialog is dismissed, does nothing.
        if(requestCode == CAMERA_PERMISSIONS_CODE || requestCode==PICTURE_STORAGE_CODE)
        {
            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                takePicture();
            }
        }
    }

    /**
     * Absolute path of the last file made by createImageFile; it is static, so it outlives this
     * activity instance.
     */
    static String currentPhotoPath;
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a unique part between the prefix and the ".jpg" suffix, so two
        // captures in the same second still get different files in the app's own Pictures
        // directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 2;
    /**
     * Handles the take picture action bar item.
     */
    private void takePicture()
    {
        // Without camera permission the method only requests it and returns;
        // onRequestPermissionsResult calls it again after the grant.
        if (checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission.CAMERA},CAMERA_PERMISSIONS_CODE);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile();
            // m_imageUri keeps the plain file Uri for the result, while the camera app receives a
            // FileProvider content Uri pointing to the same file.
            m_imageUri = Uri.fromFile(photoFile);
        } catch (IOException ex) {
            Log.d(TAG, "Exception generating url:"+ex);
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            try {
                // Any failure building the provider Uri or starting the camera is logged and shown
                // as a toast instead of propagating.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                        GeneralIntentGenerator.FILE_PROVIDER_AUTHORITY, photoFile));
                startActivityForResult(intent, TAKE_PICTURE);

            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                Toast.makeText(this,ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Binds the gallery thumbnails to the grid.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RowHolder>
    {
        Bitmap m_placeholderBitmap;
        BitmapFactory.Options m_placeholderOptions;
        /**
         * Row layout parameters and the placeholder bitmap fields are declared but not assigned in
         * this adapter.
         */
        private int m_iItemHeight = 0;
        private int m_iNumColumns = 0;
        // cursor for the current selected location
        private Cursor cursor;

        private AbsListView.LayoutParams m_frameLayoutParams;

        private final static int DEFAULT_BITMAP_SIZE = 80;

        public RecyclerAdapter(Context context, int rowResourceId)
        {
        }

        /**
         * Called with a new cursor from onLoadFinished and with null from onLoaderReset; either
         * way all rows are rebound.
         */
        public void setCursor(Cursor selectedCursor)
        {
            cursor = selectedCursor;
            notifyDataSetChanged();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Rows use the gallery_row layout, not the activity layout passed to the constructor.
            View layout = getLayoutInflater().inflate(getListRowLayoutId(), parent, false);
            return new RowHolder(layout);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {

            // The shared cursor is moved to the row's position before every read, so binding
            // depends on the cursor holding at least position+1 rows, which getItemCount
            // guarantees.
            cursor.moveToPosition(position);
            holder.imageView.setOnTouchListener(GallerySelectActivity.this);

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnTouchListener(GallerySelectActivity.this);

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            long id = cursor.getLong(columnIndex);
            // The tag ties the checkbox to its media id so handleCheckBoxClick can update
            // m_selectedIdSet without consulting the cursor.
            SizeIdHolder key = new SizeIdHolder(id, position);
            holder.checkBox.setTag(key);
            holder.checkBox.setOnClickListener(GallerySelectActivity.this);

            // Check state comes from the selection set rather than the view, because a recycled
            // holder may still show the previous row's state.
            boolean isChecked = m_selectedIdSet.contains(id);

            // need to check this for recycle
            holder.checkBox.setChecked(isChecked);

            if (holder.checkBox.isChecked()) {
                holder.checkBox.setButtonDrawable(R.drawable.btn_check_on);
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.btn_check_on_disable);
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.imageView.setOnClickListener(GallerySelectActivity.this);

            // The thumbnail is loaded from the image's content Uri built from its id; both loaders
            // show a placeholder and center-crop to 300 by 300.
            Uri content = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

            if (FeatureFlag.GLIDE.Enabled) {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.gallery_placeholder)
                        .override(300, 300)
                        .centerCrop();
                Glide.with(GallerySelectActivity.this)
                        .load(content)
                        .apply(requestOptions)
                        .into(holder.imageView);
            } else {
                holder.imageView.setTag(key);
                Picasso.with(GallerySelectActivity.this)
                        .load(content)
                        .placeholder(R.drawable.gallery_placeholder)
                        .resize(300, 300)
                        .centerCrop()
                        .into(holder.imageView);
            }

        }

        /**
         * Zero rows before the first load finishes and after a loader reset, when the cursor is
         * null.
         */
        @Override
        public int getItemCount() {
            if (cursor == null) {
                return 0;
            } else {
                return cursor.getCount();
            }
        }
    }

    /**
     * Holds a view associated with the list row.  The purpose of this class is so that less
     * lookups have to occur once the list has already been rendered (similar to a ViewModel).
     */
     static class RowHolder extends RecyclerView.ViewHolder
    {

        ImageView imageView = null;
        CheckBox checkBox = null;

        /**
         * Looks up the thumbnail and checkbox once per row view so binding does not repeat
         * findViewById.
         */
        public RowHolder(View myView) {
            super(myView);
            imageView = (ImageView) myView.findViewById(R.id.oracle_thumbnail_image);
            checkBox = (CheckBox) myView.findViewById(R.id.item_check);
        }
    }

    /**
     * Evicted in onDestroy when non-null.
     */
    private LruCache<Long, Bitmap> m_bitmapCache = null;

    /**
     * Shares its view with the recycler's empty view; onLoadFinished hides it or sets its text.
     */
    private TextView m_noItemsTextView = null;

    /**
     * Hidden by onLoadFinished once the first query result arrives.
     */
    private ProgressBar m_progressBar = null;

}
