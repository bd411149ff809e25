package com.oracle.ccs.mobile.android.groups;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.contentprovider.people.GroupProvider;
import com.oracle.ccs.mobile.android.document.async.PictureRefreshTask;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.groups.async.CreateEditGroupTask;
import com.oracle.ccs.mobile.android.image.GroupProfileImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.people.CapturePhoto;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.group.enums.XGroupType;
import welvatec.common.modules.group.infos.XGroupCreateInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.id.XObjectID;

/**
 * Handles both creating and editing a group. A positive group id in the launch extras selects edit
 * mode.
 */
public final class CreateGroupActivity extends DoneDiscardActivity implements
            IAsyncTaskCallback, View.OnClickListener {
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    
    //flag to make this activity used for both create and edit
    private boolean m_bEditing = false;

    private EditText m_groupNameText;
    private EditText m_groupDescriptionText;
    private String m_existingGroupDescription;
    private String m_existingGroupName;
    private long m_lGroupId = 0;
    private ImageView m_imageThumbnail = null;
    private Button m_changeImageButton = null;
    private Button m_clearImageButton = null;
    
    private CapturePhoto m_capturePhoto;
    private Uri m_imageUri = null; 
    private Uri m_existingUri;
    private boolean m_imageCleared = false;
    private ProgressDialog m_progressDialog = null;
    private GroupProfileImageDownloader m_imageDownloader = null;
    
    @Override
    protected int getDoneButtonText() {
        return m_bEditing ? R.string.button_update : R.string.button_create;
    }
    
    private String getUpdateProgressMessage() {
        return getString(
                m_bEditing ? R.string.group_settings_update_progress : R.string.group_settings_create_progress);
    }
    
    @Override
    public void onAsyncTaskError(final int i, final ResultType resulttype, final Bundle bundle, final Exception exception, final int execTime) {
    }

    /**
     * The bundle from the create/edit task is returned to the caller as the result extras. The
     * progress dialog left up for the save is closed here.
     */
    @Override
    public void onAsyncTaskResponse(final int requestCode, final Bundle data) {
		log("onAsyncTaskResponse");
		//when done, return the result data to the calling activity
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		
        m_progressDialog.dismiss();
		finish();
    }

    @Override
    public void onClick(final View view) {
    	// The OK button path applies the same blank check and name check as onDone.
    	switch(view.getId()){
    	case R.id.osn_button_cancel:
    		setResult(RESULT_CANCELED);
    		finish();
    		break;
    		
    	case R.id.osn_button_ok:

    		String newGroupName = m_groupNameText.getText().toString();
    		        
            //make sure group name is not blank or a space
            if (StringUtil.isBlank(newGroupName)) {
                new AlertDialog.Builder(this).setTitle(R.string.name_error_dialog_title)
                .setMessage(R.string.group_name_empty).setPositiveButton(R.string.button_ok, null)
                .show();
                break;
            }
            
            // only run the check if the name was changed from the original name
            // for new groups/changes, checking if group name is taken.  will hit the server in background and
            // not perform create edit if there is already an existing group with the specified name
            if (!newGroupName.equals(m_existingGroupName)) {
            	new CheckGroupNameUniqueTask().execute(newGroupName);
            } else{
            	launchGroupEditAsyncTask();
            }
    		break;
    		
    	case R.id.osn_group_change:
            m_capturePhoto.chooseCameraOrGallery();
    		break;

    	case R.id.osn_group_clear:
        	clearGroupImage();
    		break;

    	default:
            s_logger.log(Level.WARNING,
                    "Unknown view ID ''{0}'' received the click event in group settings.",
                    view.getId());
        	break;
    	}
    }
    
    /**
     * Clear the cached photo as well as the image on the screen, replacing it with the default.
     */
    private void clearGroupImage() {
        m_capturePhoto.clear();
        m_imageUri = null;
        // This flag is sent with an edit as the image-cleared flag. Picking a new picture resets
        // it to false.
        m_imageCleared = true;
        final int placeholderResourceID = ImagePlaceholder.GROUP_CEC_PROFILE.getResourceId();
        m_imageThumbnail.setImageResource(placeholderResourceID);
        m_clearImageButton.setVisibility(View.INVISIBLE);
    }
    
    

    /**
     * Retrieve the name and description of a group from the XGroupInfo content table.
     */
    private void getExistingGroupValues() {
        Cursor c = null;
        long scaledPictureId = 0;
        long profilePictureID = 0;
    	try{
	        c = getContentResolver().query(XObjectContentUri.X_GROUP_INFO.getUri(m_lGroupId), null, null, null, null);
	
	        // With no row, the name and description stay unset and both picture ids stay 0, so no
	        // image is loaded below. A failed query is logged but not rethrown, with the same
	        // outcome.
	        if (c.getCount() > 0) {
	            c.moveToFirst();
	            m_existingGroupName = GroupProvider.getName(c);

	            m_groupNameText.setText(m_existingGroupName);
	            //Android doesnt focus on the text box so we have to select it.
	            m_groupNameText.setSelection(m_groupNameText.getText().length());
	            
	            m_existingGroupDescription = GroupProvider.getDescription(c);
	            if (m_existingGroupDescription != null) {
	            	m_groupDescriptionText.setText(m_existingGroupDescription);
	            } else{
	            	// The description is kept non-null so the change test when saving compares
	            	// against an empty value.
	            	m_existingGroupDescription = "";
	            }
	            scaledPictureId = GroupProvider.getScaledPictureID(c);
	            profilePictureID = GroupProvider.getProfilePictureID(c);
	        }
    	} catch (Exception e) {
    		s_logger.log(Level.SEVERE, "Unable to read database for group name and description", e);
    	}finally{
    		if(c!=null)
    			c.close();
    	}

        //only load an image if the group has a picture
        if (scaledPictureId != 0) {
        	m_capturePhoto.setImageFile(ApplicationFileSystem.getAvatarImageFile(scaledPictureId));
            if (m_capturePhoto.hasImage()) {
            	m_existingUri = m_capturePhoto.getUri();
                new PictureRefreshTask(this, R.id.osn_id_intent_code_take_picture_upload, null, m_imageThumbnail).execute(m_existingUri);
            } else {
                final XMemberInfo memberInfo = new XMemberInfo();
                memberInfo.ID = new XObjectID(m_lGroupId); 
                memberInfo.ScaledPictureID = new XObjectID(scaledPictureId);
                memberInfo.ProfilePictureID = new XObjectID(profilePictureID);
                ImageKey imageKey = AvatarImageFacade.getImageKey(memberInfo);
                m_imageDownloader.download(imageKey, m_imageThumbnail);
            }
        }
    }

    /**
     * Create a new group or edit an existing group.
     */
    private void launchGroupEditAsyncTask() {
        // When the name check ran first, its dialog is still showing. It is reused here rather
        // than stacking a second one.
        if (m_progressDialog == null || !m_progressDialog.isShowing()) {
            m_progressDialog = ProgressDialog.show(this, null, getUpdateProgressMessage(), true, false);
        }
        
        final Intent setGroupInfoIntent = new Intent();
        setGroupInfoIntent.putExtra("osn.intent.group.id", m_lGroupId);

        final String newGroupName = m_groupNameText.getText().toString();
        setGroupInfoIntent.putExtra("osn.intent.group.name", newGroupName);
        
        final String newGroupDescription = m_groupDescriptionText.getText().toString();
        setGroupInfoIntent.putExtra("osn.intent.group.description", newGroupDescription);
        
        if (m_imageUri != null) {
        	setGroupInfoIntent.putExtra("osn.intent.image.uri", m_imageUri);
        }
        //otherwise use the captured photo, if there is one
        if (m_imageUri == null && m_capturePhoto.hasImage()) {
            setGroupInfoIntent.putExtra("osn.intent.image.uri", m_capturePhoto.getUri());
        }

	     // determine which params have changed if this is for a group edit
        if (m_lGroupId > 0) {
	        boolean hasNameChanged = !newGroupName.equals(m_existingGroupName); //name has change if different 
	        // With no existing description, only a non-blank new description counts as a change;
	        // otherwise any difference, including emptying it, is flagged.
	        boolean hasDescriptionChanged = (m_existingGroupDescription == null) ? StringUtil.isNotBlank(newGroupDescription) : !m_existingGroupDescription.equals(newGroupDescription);
	        // image has changed if uri does not equal what is there (except if they remove image)
	        Uri selectedImageUri = (Uri) setGroupInfoIntent.getParcelableExtra("osn.intent.image.uri");
	    	// The image counts as unchanged only when a picture is selected and it equals the one
	    	// loaded at start. No selection counts as changed.
	    	boolean hasImageChanged = ((selectedImageUri != null) && (m_existingUri != null) && m_existingUri.equals(selectedImageUri) ?  false : true);
	    	//now flag any changes
	    	setGroupInfoIntent.putExtra("osn.intent.image.cleared", m_imageCleared);
	    	setGroupInfoIntent.putExtra("osn.intent.group.name.changed", hasNameChanged);
	    	setGroupInfoIntent.putExtra("osn.intent.group.description.changed", hasDescriptionChanged);
	    	setGroupInfoIntent.putExtra("osn.intent.group.image.changed", hasImageChanged);
	    	if (hasImageChanged) {
	    		setGroupInfoIntent.putExtra("osn.intent.image.uri", selectedImageUri);
	    	}  
        } 
        
        log("createEditGroupTask");
        new CreateEditGroupTask(this).execute(setGroupInfoIntent.getExtras());
    }

	@Override
	protected int getActionBarTitleResourceId() {
		if (m_bEditing)
			return R.string.titlebar_group_edit_dev;
		else
			return R.string.titlebar_group_new_dev;
	}
    
	@Override
	public void onDone() {
		performCreate();
	}
	
	private void performCreate() {
		log("performCreate");
		String newGroupName = m_groupNameText.getText().toString();
        
        //make sure group name is not blank or a space
        if (StringUtil.isBlank(newGroupName)) {
            new AlertDialog.Builder(this).setTitle(R.string.name_error_dialog_title)
            .setMessage(R.string.group_name_empty).setPositiveButton(R.string.button_ok, null)
            .show();
            return;
        }
        
        log("existingname=" + this.m_existingGroupName);
        log("newName=" + newGroupName);
        
        // only run the check if the name was changed from the original name
        // for new groups/changes, checking if group name is taken.  will hit the server in background and
        // not perform create edit if there is already an existing group with the specified name
        if (!newGroupName.equals(m_existingGroupName)) {
        	new CheckGroupNameUniqueTask().execute(newGroupName);
        } else{
        	launchGroupEditAsyncTask();
        }
	}
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	log("CreateGroup:onActivityResult");
        // Cancelled picker results leave the current image, URI and cleared flag untouched.
        if (resultCode == RESULT_CANCELED){
        	super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        switch (requestCode) {
        case 954: // image clipping
        	Uri imageUri = null;
        	
            // If the image was captured from the camera, the image is stored in a local file
            if (m_capturePhoto.hasImage()) {
            	imageUri = m_capturePhoto.getUri();
            } else if( intent != null && intent.getData() != null) {
            	imageUri = intent.getData();
            }
            
            if (imageUri != null) {
                    new PictureRefreshTask(this, R.id.osn_id_intent_code_take_picture_upload, null, m_imageThumbnail).execute(imageUri);
                    m_clearImageButton.setVisibility(View.VISIBLE);
                    m_imageCleared = false;
                }
            break;

        case 951: // image selection
            // Selected image from gallery.
            if (intent != null && intent.getData() != null) {
                m_imageUri = intent.getData();
            }
            
            if(m_imageUri != null) {
            	new PictureRefreshTask(this, R.id.osn_id_intent_code_select_image_upload, null, m_imageThumbnail).execute(m_imageUri);
            	m_clearImageButton.setVisibility(View.VISIBLE);
            	m_imageCleared = false;
            }
            break;

        default:
        	super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create);
        
        m_capturePhoto = new CapturePhoto(this);
        
        // determine if the activity is to handle group create or edit
        Bundle bundle = getIntent().getExtras();
        m_lGroupId = 0;
        if(bundle!=null){
        	m_lGroupId = bundle.getLong("osn.intent.group.id", 0);
        }
        
        // Edit mode is fixed here. It stays false even after a new group receives its id during
        // the save.
        m_bEditing = (m_lGroupId > 0);
        log("EDIT onCreate, groupId=" + m_lGroupId);
        
        m_groupNameText = (EditText)findViewById(R.id.group_name_text);    
		m_groupDescriptionText = (EditText)findViewById(R.id.group_description_text);
		
		// Bind UI buttons and image view
		m_changeImageButton = (Button)findViewById(R.id.osn_group_change);
		m_clearImageButton = (Button)findViewById(R.id.osn_group_clear);
		m_imageThumbnail = (ImageView)findViewById(R.id.osn_group_thumbnail_image);
        m_imageDownloader = GroupProfileImageDownloader.instanceOf(ImagePlaceholder.GROUP_CEC_PROFILE);  
		
		// If an existing group, get the needed data from the content provider
		if (m_bEditing){    
	        getExistingGroupValues();
	        // The clear button is shown only when a local copy of the group picture was found.
	        if (m_capturePhoto.hasImage()) {
	            m_clearImageButton.setVisibility(View.VISIBLE);
	        } else {
	            m_clearImageButton.setVisibility(View.INVISIBLE);
	        }
		} else{
			m_clearImageButton.setVisibility(View.INVISIBLE);
		}

		// Set on click (listener) for some UI elements
		m_changeImageButton.setOnClickListener(this);
		m_clearImageButton.setOnClickListener(this);
		
		initializeActionBar();
	}
	


	@Override
	public void onContentChanged() {
		log("onContentChanged()");
		super.onContentChanged();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

	/**
	 * Tries the candidate name on the server by renaming the existing group or
	 * creating a new group with it. Any failure is treated as a name collision.
	 */
    private final class CheckGroupNameUniqueTask extends PooledAsyncTask<String, Void, ResultType> {
        private String m_sCandidateGroupName;

        @Override
        protected ResultType doInBackground(final String... params) {
            // Only the first argument is used. It is also kept for the collision message.
            m_sCandidateGroupName = params[0];
            try {
                final XAPI api = Welvatec.getAPI();
            	// This check makes the real change: an existing group is renamed, or a new group
            	// is created with the name. The follow-up save then works on that id.
            	if(m_lGroupId>0){
            		XObjectID id = XObjectID.valueOf(m_lGroupId);
            		api.call(XGroupModule.Server.class).setGroupName(id, m_sCandidateGroupName);
            	}else{
    	            XGroupCreateInfo createInfo = new XGroupCreateInfo();
    	            createInfo.GroupType = XGroupType.PUBLIC_OPEN;
    	            createInfo.Name = m_sCandidateGroupName;
    	            log("create new group!");
    	
    	            XGroupInfo newGroupInfo = api.call(XGroupModule.Server.class).createGroup(createInfo);
    	            // Storing the id makes the follow-up save update this group instead of
    	            // creating another one.
    	            m_lGroupId = newGroupInfo.ID.toLong();
            	}
            } catch (final XAPIException e) {
            	log("excpetion=" + e.getMessage());
            	log("There is already a group named. Instructing the user to choose a different name other than" + m_sCandidateGroupName);
                //the name is already in use.  this is one of two possible situations:
            	//1) user is trying to create a new group
            	//2) user is trying to rename an existing group, with that name
                return ResultType.ALREADY_EXISTS;
            }catch (Exception e) {
                //unexpected failure, log it
                log(MessageFormat.format("Unable to determine if the group with name ''{0}'' exists.", m_sCandidateGroupName));
                log("e=" + e.getMessage());
                //err on the side of not allowing name change or create
                return ResultType.ALREADY_EXISTS;
            }

            return ResultType.SUCCESS;
        }

        @Override
        protected void onPostExecute(final ResultType resultType) {
            // On failure, the dialog from onPreExecute is dismissed here. On success it stays up
            // for the save and is dismissed when that task responds.
            if (ResultType.SUCCESS != resultType) {
                //there was an error, finish any pending progress UI and show an error dialog
                m_progressDialog.dismiss();

                final String message = getString(R.string.group_settings_name_collision,
                            m_sCandidateGroupName);

                new AlertDialog.Builder(CreateGroupActivity.this).setTitle(R.string.name_error_dialog_title)
                .setMessage(message).setPositiveButton(R.string.button_ok, null)
                .show();
                
            } else {
                launchGroupEditAsyncTask();
            }
        }

        @Override
        protected void onPreExecute() {
        	// The dialog is indeterminate and cannot be cancelled by the user while the server
        	// call runs.
        	m_progressDialog = ProgressDialog.show(CreateGroupActivity.this, null, getUpdateProgressMessage(), true, false);
        }
    }

	// logging is disabled
	public static void log(String s){
	}

	@Override
	protected int getHomeUpIconDrawableResId() {
		return R.drawable.ic_ico_multiply_white;

	}

	@Override
	protected int getHomeUpContentDescription() {
		return R.string.screen_reader_navigation_cancel;
	}

	@Override
	protected boolean showHomeAsUpEnabled() {
		return true;
	}
	
	@Override
	public Context getContext() {
		return this;
	}
}
