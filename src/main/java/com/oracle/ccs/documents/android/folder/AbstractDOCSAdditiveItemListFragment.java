/*
 * Adds a floating action button (FAB) with secondary actions to an item list: upload a file,
 * create a folder, pick photos and add an existing file. onViewCreated builds the FABHandler,
 * which shows actions based on connection state and the subclass's canCreateFolder, canCreateFile
 * and canAddExistingFile answers. Clicks go to actions that check runtime permissions first; if
 * one is missing they request it, and onRequestPermissionsResult re-runs the action once it is
 * granted. Pickers are started for a result, and onActivityResult turns the returned data into an
 * upload intent for the folder from getCreateTargetFolder.
 */
package com.oracle.ccs.documents.android.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.IndexingStatusMonitor;
import com.oracle.ccs.documents.android.item.AbstractDOCSItemListFragment;
import com.oracle.ccs.documents.android.ui.CheckableFloatingActionButtonHandler;
import com.oracle.ccs.documents.android.ui.FloatingActionButton;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.Folder;

public abstract class AbstractDOCSAdditiveItemListFragment extends AbstractDOCSItemListFragment {

    /**
     * Activity request codes come back through onActivityResult and permission request codes
     * through onRequestPermissionsResult. Because they are matched in separate callbacks,
     * SELECT_PHOTO_REQUEST_CODE and UPLOAD_PERMISSIONS_CODE can both be 3 without clashing.
     */
    protected static final int PICK_FILE_REQUEST_CODE = 1;
    private static final int PHOTO_PERMISSIONS_CODE = 2;
    protected static final int UPLOAD_PERMISSIONS_CODE = 3;

    protected static final int SELECT_PHOTO_REQUEST_CODE = 3;

    private static final String STATE_IMG_CAPTURE_TARGET = "imageCaptureTarget";

    /**
     * Kept across fragment recreation as an absolute path string: written in onSaveInstanceState
     * only when non-null and read back in onCreate.
     */
    private File imageCaptureTarget;
    
    protected FABHandler fabHandler;
    /**
     * Read once in onCreate and not updated afterwards, so turning accessibility on or off later
     * does not change the focus wiring until the fragment is created again.
     */
    private boolean accessibilityEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key exists only if a non-null target was saved, so the File is rebuilt only when
        // there was one.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_IMG_CAPTURE_TARGET)) {
            imageCaptureTarget = new File(savedInstanceState.getString(STATE_IMG_CAPTURE_TARGET));
        }
        AccessibilityManager manager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityEnabled = manager.isEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageCaptureTarget != null) {
            outState.putString(STATE_IMG_CAPTURE_TARGET, imageCaptureTarget.getAbsolutePath());
        }
    }
    
    abstract protected boolean canCreateFolder();
    /**
     * By default this follows canCreateFolder, so a subclass that overrides only canCreateFolder
     * switches the upload and photo actions together with the create-folder action.
     */
    protected boolean canCreateFile() {
        // default implementation
        return canCreateFolder();
    }
    /**
     * Returns false by default, which hides the add-existing-file button; a subclass that returns
     * true should also override handleSelectExistingFile, which does nothing here.
     */
    protected boolean canAddExistingFile() {
        // default implementation
        return false;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // fabHandler is first assigned here, so onCreateOptionsMenu depends on the view having
        // been created before the menu is built.
        fabHandler = createFABHandler(v);
        FloatingActionButton fab = fabHandler.getFAB();
        // getFAB can return null, so focus wiring and hiding are skipped when there is no button.
        if (fab != null){
            fab.setNextFocusUpId(android.R.id.list);
            fab.setNextFocusDownId(android.R.id.list);
            fab.setNextFocusRightId(android.R.id.list);
            // When the navigation menu stays open, moving left from the FAB goes to the settings
            // entry; otherwise it goes back to the list.
            fab.setNextFocusLeftId(((BaseActivity)getActivity()).isMenuAlwaysOpen()? R.id.nav_settings : android.R.id.list);
        }
        
        // Only CONNECTED keeps the button shown when the view is created, even though isFABVisible
        // also accepts LOGGED_OUT.
        if (fab != null && !CloudDocumentsApplication.getDOCSConnectionStatus().equals(ConnectionState.CONNECTED)) {
            fab.setVisibility(View.GONE);
        }
    }    

    /**
     * Subclasses can override this to supply a different handler, for example one built on a
     * different stub.
     */
    protected FABHandler createFABHandler(View v) {
        return new FABHandler((ViewStub) v.findViewById(R.id.fab_stub));
    }
    
    public class FABHandler extends CheckableFloatingActionButtonHandler {
        private FloatingActionButton fabUpload, fabCreateFolder, fabSelectPhoto, fabAddExistingFile;
        protected List<FABDetail> secondaryFABs;

        public FABHandler(ViewStub viewStub) {
            // Being an inner class, the handler reads the hosting activity's action bar color
            // through the fragment, so it must be created while the fragment is attached.
            super(viewStub, R.layout.docs_item_list_fab, getResources().getColor(((BaseActivity)getActivity()).getActionbarColor()), android.R.id.list);
        }

        @Override
        public boolean isFABVisible() {
            // Any other connection state hides the main button. In CONNECTED or LOGGED_OUT it
            // shows only if at least one create action is allowed.
            switch (CloudDocumentsApplication.getDOCSConnectionStatus()) {
                case CONNECTED:
                case LOGGED_OUT:
                    return canCreateFolder() || canCreateFile(); 
                default:
                    return false;
            }
        }
        
        @Override
        protected List<FABDetail> initSecondaryFABs(View v) {
            fabUpload = (FloatingActionButton) v.findViewById(R.id.athena_id_action_upload);
            fabCreateFolder = (FloatingActionButton) v.findViewById(R.id.athena_id_action_create_folder);
            fabSelectPhoto = (FloatingActionButton) v.findViewById(R.id.athena_id_action_take_photo);
            fabAddExistingFile = (FloatingActionButton) v.findViewById(R.id.athena_id_action_existing_doc);
                    
            // The order is fixed: index 0 is add-existing-file, 1 is upload, 2 is create folder
            // and 3 is photo. getSecondaryFABsAvailability addresses the buttons by these indexes.
            secondaryFABs = new ArrayList<>(4);
            secondaryFABs.add(new FABDetail(fabAddExistingFile, true));
            secondaryFABs.add(new FABDetail(fabUpload, true));
            secondaryFABs.add(new FABDetail(fabCreateFolder, true));
            secondaryFABs.add(new FABDetail(fabSelectPhoto, true));
            return secondaryFABs;
        }

        @Override
        protected List<FABDetail> getSecondaryFABsAvailability() {
            // Visibility is recomputed from the can* checks on each call. secondaryFABs must
            // already have been filled by initSecondaryFABs.
            secondaryFABs.get(0).visible = canAddExistingFile();
            secondaryFABs.get(1).visible = canCreateFile();
            secondaryFABs.get(2).visible = canCreateFolder();
            secondaryFABs.get(3).visible = canCreateFile();
            
            // Focus targets are changed only for accessibility users, so that traversal skips
            // buttons that are hidden.
            if (accessibilityEnabled) {
                secondaryFABs.get(0).fab.setFocusable(canAddExistingFile());
                secondaryFABs.get(2).fab.setFocusable(canCreateFolder());
            
                // Without create folder, upload's up target becomes the photo button and photo's
                // down target becomes upload, so focus cycles between those two.
                if (!canCreateFolder()) {
                    //1 When all the actions are visible: from List -> 2(create file from camera) -> 3(create file from device) -> 4 (upload) RLRL
                    //2 When Create folder is not available: from List -> 3(create file from camera) -> 1(upload) RLRL
                    secondaryFABs.get(1).fab.setNextFocusUpId(R.id.athena_id_action_take_photo);
                    secondaryFABs.get(3).fab.setNextFocusDownId(R.id.athena_id_action_upload);
                } else {
                    // From List -> 1(create file from camera) -> 0,2(upload, create folder) -> 3(select existing doc) RLRL
                    secondaryFABs.get(1).fab.setNextFocusUpId(R.id.athena_id_action_create_folder);
                    secondaryFABs.get(3).fab.setNextFocusDownId(R.id.athena_id_action_create_folder);
                }

                // Without the add-existing-file button, moving down from upload goes to the main
                // add button instead of a hidden one.
                if (!canAddExistingFile()) {
                    //3 When select existing doc is not available: from List -> 1(create file from camera) -> 0(upload ) RLRL
                    secondaryFABs.get(1).fab.setNextFocusDownId(R.id.athena_id_action_add);
                } else {
                    //1 When all the actions are visible: from List -> 2(create file from camera) -> 3(create file from device) -> 4 (upload) RLRL
                    secondaryFABs.get(1).fab.setNextFocusDownId(R.id.athena_id_action_existing_doc);
                }
            }

            return secondaryFABs;
        }

        @Override
        public boolean handleFABonClick(View v) {
            // Buttons are matched by identity against the references stored in initSecondaryFABs.
            // Returning false lets the caller treat the click as not handled here.
            if (v == fabUpload) {
                handleActionUpload();
                return true;
            }

            if (v == fabCreateFolder) {
                createAndShowNewFolderDialog();
                return true;
            }

            if (v == fabSelectPhoto) {
                invokeSelectPhoto();
                return true;
            }

            if (v == fabAddExistingFile) {
                // Add an existing cloud document to collection
                handleSelectExistingFile();
                return true;
            }
            return false;
        }
    }

    protected void handleSelectExistingFile() {
        // default implementation, no op
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Secondary action visibility is refreshed each time the options menu is rebuilt.
        fabHandler.updateActionsVisibility();
    }
    
    protected void handleActionUpload() {
        // If permission is missing it is requested, and nothing is launched on this call; a grant
        // comes back through onRequestPermissionsResult, which calls this method again.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, UPLOAD_PERMISSIONS_CODE);
        }
        else {
            final FragmentActivity activity = this.getActivity();
            Intent intent = GeneralIntentGenerator.buildChooseContentIntent(true);
            com.oracle.ccs.documents.android.session.SecurityManager.instance().onExternalResult(activity);
            startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
        }
    }

    protected void invokeSelectPhoto() {
        // Both storage and camera access are required; if either is missing, both are requested
        // together.
        if ((ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
        (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PHOTO_PERMISSIONS_CODE);
        }
        else {
            Intent intent = GeneralIntentGenerator.buildIntentForMultipleImageSelect();
            startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * Granted results re-run the same action, which checks permissions again before
     * launching anything.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PHOTO_PERMISSIONS_CODE) {
            // The length check guards against a request that returns empty arrays, such as one
            // that was interrupted, before indexing the two results.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                invokeSelectPhoto();
            }
        }
        if (requestCode == UPLOAD_PERMISSIONS_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleActionUpload();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // get the target folder which generated this callback, assume this is
        // still the same create folder button target.
        Folder targetFolder = getCreateTargetFolder();

        // With no target folder, any picker result is dropped.
        if (targetFolder != null) {
            if (resultCode == Activity.RESULT_OK) {
                final Intent intent;
                if (requestCode == PICK_FILE_REQUEST_CODE) {

                    intent = GeneralIntentGenerator.buildIntentForMultipleFileUploadDocsOrDAM(this.getActivity(), data,
                            targetFolder.getResourceId(), requestContext, getCollectionId(), getIndexingStatusMonitor());
                    // The builder may return null, in which case no upload is started.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
                    intent = GeneralIntentGenerator.buildIntentForMultiplePhotoUploadDocsOrDAM(this.getActivity(), data,
                            targetFolder.getResourceId(), requestContext, getCollectionId(), getIndexingStatusMonitor());
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        }
    }    
    
    abstract protected Folder getCreateTargetFolder();
    
    /**
     * The null default is passed on to the upload intent builders in onActivityResult.
     */
    protected String getCollectionId() {
        // default implementation, sub-class can override this
        return null;
    }
    protected IndexingStatusMonitor getIndexingStatusMonitor() {
        // default implementation, sub-class can override this
        return null;
    }

    protected void createAndShowNewFolderDialog() {
        // Uses the parent id and request context supplied by the base list fragment.
        CreateFolderDialogFragment.showNewFolderDialog(this.getActivity(), getParentResourceId(), requestContext);
    }

}
