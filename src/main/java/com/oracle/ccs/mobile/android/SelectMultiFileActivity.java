/*
 * Activity that gathers files to upload and sends them to an upload task: gallery image IDs and
 * document-picker URIs from the launch data become UriObject entries in m_backingList, beside
 * options for a destination folder, tags and, when an asset repository is given, its collections
 * and channels. initializeIntentExtras fills the fields, initializeViews and onCreate set up the
 * folder and repository pickers from them, and the two asset dialogs store the user's picks.
 * onCreate reads m_arRepositoryResourceId and the available lists right after super.onCreate, so
 * they must already be filled by then. The submit menu item stores the tags, builds a submit
 * bundle, starts UploadMultipleFilesTask and finishes the activity.
 */
package com.oracle.ccs.mobile.android;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oracle.ccs.documents.android.IIndexingStatusMonitor;
import com.oracle.ccs.documents.android.ar.devonly.search.AssetCollectionsDialog;
import com.oracle.ccs.documents.android.ar.devonly.search.AssetTargetedChannelsDialog;
import com.oracle.ccs.documents.android.folder.FolderPickerDialog;
import com.oracle.ccs.mobile.android.conversation.async.UploadMultipleFilesTask;
import com.oracle.ccs.mobile.android.conversation.util.UriObject;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides the specific implementation for the selection of multiple files.
 */
public class SelectMultiFileActivity extends BaseMultiFileActivity
{

    /** this contains the resource id of the repository */
    protected ResourceId m_arRepositoryResourceId;

    /** the available collections from intent */
    protected ArrayList<ARCollection> m_availableCollections = null;

    /** the available channels from intent*/
    protected ArrayList<Channel> m_availableChannels = null;

    /** contains the selected collections */
    protected ArrayList<ARCollection> m_selectedCollections = null;

    /** contains the selected channels */
    protected ArrayList<Channel> m_selectedChannels = null;

    /**
     * Found only when a repository ID is present, so it stays null otherwise; its hint also shows
     * the names of the chosen collections.
     */
    private Button arCollectionsPicker;

    private Button arChannelsPicker;

    /**
     * Holds the repository pickers; shown only for an asset repository upload.
     */
    private View arContainerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The repository fields checked below must already be set when this returns, or the
        // pickers stay hidden.
        super.onCreate(savedInstanceState);

        initializeActionBar();

        //setup asset repo view if relevant
        if (m_arRepositoryResourceId != null) {
            //setup asset repository container
            arContainerLayout = findViewById(R.id.ar_container_layout);
            arContainerLayout.setVisibility(View.VISIBLE);

            //setup the collections picker
            arCollectionsPicker = (Button) findViewById(R.id.ar_collections_picker);
            // The picker opens a dialog only if there is at least one collection to choose; an
            // absent or empty list gets an explanatory hint and a disabled button instead.
            if (m_availableCollections != null && m_availableCollections.size() > 0) {
                arCollectionsPicker.setHint(R.string.upload_collections_hint);
                arCollectionsPicker.setEnabled(true);
                arCollectionsPicker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayAssetCollectionsDialog();
                    }
                });
            } else {
                arCollectionsPicker.setHint(R.string.ar_no_collections_for_repos);
                arCollectionsPicker.setEnabled(false);
            }

            //setup the channels picker
            arChannelsPicker = (Button) findViewById(R.id.ar_channels_picker);
            // Same rule as the collections picker: no channels means a disabled button with an
            // explanatory hint.
            if (m_availableChannels != null && m_availableChannels.size() > 0) {
                arChannelsPicker.setHint(R.string.upload_targeted_channels_hint);
                arChannelsPicker.setEnabled(true);
                arChannelsPicker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayAssetTargetedChannelsDialog();
                    }
                });
            } else {
                arChannelsPicker.setHint(R.string.ar_no_channels_for_repos);
                arChannelsPicker.setEnabled(false);
            }
        }
    }

    @Override
    protected void addSpecificDataToSubmitBundle(Bundle submitBundle) {
        // Nothing is added for uploads without a repository. Collections and channels stay null
        // until a dialog's onDone runs, so they are sent only after the user confirms a choice;
        // the keys match those read in initializeIntentExtras.
        if (m_arRepositoryResourceId != null) {
            //add repository
            submitBundle.putSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID", m_arRepositoryResourceId);

            //add selected collections and channels
            if (m_selectedCollections != null) {
                submitBundle.putSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_COLLECTIONS", m_selectedCollections);
            }
            if (m_selectedChannels != null) {
                submitBundle.putSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_CHANNELS", m_selectedChannels);
            }
        }
    }

    //region Menu Handlers

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The superclass handler runs first, so its menu items are set up before the submit item
        // is added.
        super.onCreateOptionsMenu(menu);

        // Inflate the XML into the menu
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.docs_menu_submit, menu);

        // Enable the submit item and always show it in the action bar
        final MenuItem submitFileItem = menu.findItem(R.id.osn_menu_post_submit);
        // The submit item is always enabled, so submitting does not wait on files, tags or a
        // folder being chosen.
        submitFileItem.setEnabled(true);
        submitFileItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Indicate that we've processed the event successfully
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Dispatch on the resource ID
        final int nItemId = item.getItemId();

        // Up closes the screen without starting any upload.
        if (nItemId == android.R.id.home)
        {
            finish();
            return true;
        }
        else if (nItemId == R.id.osn_menu_post_submit)
        {
            // Tags are read from the view before the bundle is built, so the latest edits are
            // included in the upload.
            m_sTags = tagsView.getTags();
            submitFiles();
            return true;
        }
        else
        {
            // Call into the superclass and pass on the menu selection
            return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //region Button Click Event Handler

    private void submitFiles()
    {
        Bundle resultsBundle = createSubmitBundle();

        // The upload runs in a task handed this activity, and the activity finishes at once
        // without waiting for it.
        final UploadMultipleFilesTask uploadTask = new UploadMultipleFilesTask(this);
        uploadTask.execute(resultsBundle);

        finish();
    }

    //endregion

    //region BaseActivity Overrides

    @Override
    protected int getActionBarTitleResourceId()
    {
        // The title depends on whether the files are being linked to a conversation or uploaded.
        return mLinkExistingFileToConversation
                ? R.string.multi_upload_title_linking_existing_files_to_conv
                : R.string.multi_upload_title;
    }

    @Override
    protected void initializeIntentExtras(final Bundle savedInstanceState)
    {
        // Most values come from the bundle passed in, while the document-picker URIs and the
        // request context are read from getIntent(); a null or empty ID list adds no entries.
        final ArrayList<Long> selectedGalleryIds = (ArrayList<Long>)savedInstanceState.getSerializable("osn.intent.selected_ids");
        addSelectedGalleryIDs(selectedGalleryIds, m_backingList);

        // Add Uri list from SAF option picker
        final List<Parcelable> uriList = getIntent().getParcelableArrayListExtra("osn.intent.file.uris");
        addSafUris(uriList);

        m_folderResourceId = (ResourceId) savedInstanceState.getSerializable("osn.intent.conversation.new.post.target_folder");
        m_requestContext = (RequestContext) getIntent().getSerializableExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        m_showFolderPicker = savedInstanceState.getBoolean("intent.extra.show.folder.picker", false);
        m_lConversationId = savedInstanceState.getLong("osn.intent.conversation.id", 0L);
        // Left null when the key is absent, rather than reading a missing value.
        m_sCollectionId = savedInstanceState.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_TARGET_COLLECTION_ID") ? savedInstanceState.getString("oracle.wcc.intent.extra.INTENT_EXTRA_TARGET_COLLECTION_ID") : null;
        mLinkExistingFileToConversation = savedInstanceState.getBoolean("osn.intent.INTENT_LINKING_EXISTING_FILE_TO_CONVERSATION", false);
        m_indexingStatusMonitor = savedInstanceState.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR") ? (IIndexingStatusMonitor) savedInstanceState.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR") : null;

        //check for repository information passed
        if (savedInstanceState.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID")) {
            // Collections and channels are read only when a repository ID is present, so without
            // one they stay null and onCreate skips the repository pickers.
            m_arRepositoryResourceId = (ResourceId)savedInstanceState.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID");
            if (savedInstanceState.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_COLLECTIONS")) {
                m_availableCollections = (ArrayList<ARCollection>) savedInstanceState.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_COLLECTIONS");
            }
            if (savedInstanceState.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_CHANNELS")) {
                m_availableChannels = (ArrayList<Channel>)savedInstanceState.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_CHANNELS");
            }
        }
    }

    @Override
    protected void initializeViews()
    {
        // configure the UI based on the intent extras specified
        final LinearLayout destinationLayout = (LinearLayout)findViewById(R.id.destination_layout);
        // With no folder picker requested, the whole destination row is hidden and no click
        // handler is set.
        if (!m_showFolderPicker)
        {
            destinationLayout.setVisibility(View.GONE);
        }
        else
        {
            // A selector is built here only when none exists yet, so one that is already set is
            // kept.
            if (null == m_destinationFolderSelector)
            {
                // Generate the selector (e.g. if the parent did NOT pass one)
                m_destinationFolderSelector = FolderPickerDialog.createTopLevelFolderSelection(this, getAccountId());
            }

            m_destinationFolderButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Create the instance of the dialog
                    FolderPickerDialog pickerDialog = FolderPickerDialog.createInstance(m_destinationFolderSelector);
                    // Each click makes a new dialog instance from the current selector.
                    pickerDialog.show(getSupportFragmentManager(), FolderPickerDialog.getDialogTag());
                }
            });

            // Determine whether the folder to upload to was passed or not
            populateFolderToUploadTo();

            destinationLayout.setVisibility(View.VISIBLE);
        }

        // Determine if we hide the tags view
        if ((m_lConversationId > 0) && mLinkExistingFileToConversation)
        {
            tagsContainerLayout.setVisibility(View.GONE);
        }
    }

    //endregion

    private void addSafUris(List<Parcelable> uriList)
    {
        if (uriList != null)
        {
            for (Parcelable uri : uriList)
            {
                // Construct the data necessary to perform the upload to the server.
                createUriObjectFromSafUrlAndAddToList((Uri)uri, m_backingList);
            }
        }
    }

    /**
     * Adds one UriObject per URI with both other fields null; duplicates are not checked, so the
     * same URI passed twice gives two entries.
     */
    public static void createUriObjectFromSafUrlAndAddToList(final Uri uri, final List<UriObject> backingList)
    {
        final UriObject scratch = new UriObject(uri, null, null);
        backingList.add(scratch);
    }

    public static void addSelectedGalleryIDs(final ArrayList<Long> selectedGalleryIds, final List<UriObject> backingList)
    {
        if ((null != selectedGalleryIds) && (selectedGalleryIds.size() > 0))
        {
            // Each ID becomes a content URI under MediaStore's external images, e.g. ID 42 gives
            // EXTERNAL_CONTENT_URI with "/42" appended, and entries keep the order of the list.
            for (final long selectedID : selectedGalleryIds)
            {
                final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectedID);
                final UriObject scratch = new UriObject(uri, null, null);
                backingList.add(scratch);
            }
        }
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.multi_file_upload;
    }

    /**
     * Display the asset collections dialog
     */
    private void displayAssetCollectionsDialog()
    {
        // The dialog gets the full available list and null as its second argument.
        AssetCollectionsDialog assetCollectionsDialog = AssetCollectionsDialog.createInstance(m_availableCollections, null);
        assetCollectionsDialog.setDialogResultHandler(new AssetCollectionsDialog.OnAssetCollectionsSelectedCallback() {
            @Override
            public void onDone(List<ARCollection> selectedCollections) {
                // The cast requires the dialog to return an ArrayList; the hint is then replaced
                // by the comma-joined names of the chosen collections.
                m_selectedCollections = (ArrayList<ARCollection>) selectedCollections;
                //update the collection picker text view
                String collectionNames = getResourceNames(m_selectedCollections);
                arCollectionsPicker.setHint(collectionNames);
            }

            @Override
            public void onCancel()
            {
                //do nothing
            }
        });
        assetCollectionsDialog.show(getSupportFragmentManager(), AssetCollectionsDialog.getDialogTag());
    }

    /**
     * Display the asset targeted channels dialog
     */
    private void displayAssetTargetedChannelsDialog()
    {
        AssetTargetedChannelsDialog assetChannelsDialog = AssetTargetedChannelsDialog.createInstance(m_availableChannels, null);
        assetChannelsDialog.setDialogResultHandler(new AssetTargetedChannelsDialog.OnAssetChannelsSelectedCallback() {
            @Override
            public void onDone(List<Channel> selectedChannels)
            {
                // Same as collections: the chosen list is kept for the submit bundle and its names
                // replace the button hint.
                m_selectedChannels = (ArrayList<Channel>) selectedChannels;
                //update the channels picker text view
                String channelNames = getResourceNames(m_selectedChannels);
                arChannelsPicker.setHint(channelNames);
            }

            @Override
            public void onCancel()
            {
                //do nothing
            }
        });
        assetChannelsDialog.show(getSupportFragmentManager(), AssetTargetedChannelsDialog.getDialogTag());
    }

    private String getResourceNames(ArrayList<? extends Resource> resources) {
        // A null list gives size 0 and an empty string rather than an error.
        int size = (resources == null) ? 0 : resources.size();
        List<String> displayNameList = new ArrayList<String>(size);
        if (resources != null) {
            final Iterator<? extends Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                final Resource resource = iterator.next();
                // Null entries are skipped, so for entries "A", null, "B" the result is "A,B" with
                // no empty slot.
                if (resource != null) {
                    displayNameList.add(resource.getName());
                }
            }
        }
        return StringUtils.join(displayNameList, ",");
    }

    @Override
    protected boolean showHomeAsUpEnabled()
    {
        // Turns on the Up button, which onOptionsItemSelected handles by finishing.
        return true;
    }
}
