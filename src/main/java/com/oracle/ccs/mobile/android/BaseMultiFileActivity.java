/*
 * A dialog-style base activity for reviewing a list of picked files, each with a uri, filename and
 * description, before they are submitted. onCreate lets the subclass read the intent extras, sets
 * its layout, finds the shared views and lets the subclass initialize them. It then binds
 * m_backingList to an adapter and restores the list after recreation. Each row's more button opens
 * a popup to delete or edit that file, and the result of an edit replaces the matching entry.
 * createSubmitBundle packs the files, tags, request context, target folder, conversation,
 * collection and indexing monitor into one Bundle.
 */
package com.oracle.ccs.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.documents.android.IIndexingStatusMonitor;
import com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog;
import com.oracle.ccs.documents.android.folder.FolderPickerDialog;
import com.oracle.ccs.documents.android.item.TagsEditTextView;
import com.oracle.ccs.documents.android.upload.UploadDataActivity;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.conversation.EditFileActivity;
import com.oracle.ccs.mobile.android.conversation.util.UriObject;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ResourceId;

public abstract class BaseMultiFileActivity extends BaseFragmentActivity implements PopupMenu.OnMenuItemClickListener, FolderPickerDialog.Callback, View.OnClickListener, IAsyncTaskCallback
{
    /**
     * The request code for EditFileActivity. onActivityResult handles a result itself only when it
     * carries this code and RESULT_OK.
     */
    private static final int EDIT_FILE = 2;

    /**
     * The key under which m_backingList is saved and restored across recreation.
     */
    private static final String BACKING_LIST_STATE = "backing.list";

    protected RequestContext m_requestContext;

    // View elements
    protected Button m_destinationFolderButton;
    protected TagsEditTextView tagsView = null;
    protected View tagsContainerLayout;
    private ListView m_listView = null;
    private TextView m_selectedFilesText;
    private SelectMultiFileAdapter m_listAdapter = null;

    // Resource info. External classes should populate these fields properly.
    protected ResourceId m_folderResourceId;
    protected long m_lConversationId;

    /**
     * When true, createSubmitBundle reads the target folder from m_destinationFolderSelector,
     * which must then be set. Otherwise it uses m_folderResourceId.
     */
    protected boolean m_showFolderPicker;
    protected String m_sCollectionId = null;
    protected AbstractItemPickerDialog.FolderSelection m_destinationFolderSelector;
    protected IIndexingStatusMonitor m_indexingStatusMonitor;

    // Flag to tell us if we are linking to existing file to a conversation.
    protected boolean mLinkExistingFileToConversation = false;

    // The entered tags content.
    protected String m_sTags = null;

    // Index of last item on which context menu was selected.
    private int m_lastSelectedPosition;

    // The list which represents the current uri mapping.
    protected final List<UriObject> m_backingList = new ArrayList<UriObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Lets make it so the initialization methods don't need to worry about how the extras were retrieved
        Intent intent = getIntent();

        // getExtras can be null even when an intent exists. In that case initializeIntentExtras is
        // not called, and the fields it would set keep their defaults.
        if (null != intent && null != intent.getExtras())
        {
            initializeIntentExtras(intent.getExtras());
        }

        // The layout must contain every id looked up below, because findViewById returns null for
        // a missing one.
        setContentView(getLayoutResourceId());

        // Initialize views
        m_listView = (ListView) findViewById(R.id.osn_listview);
        m_selectedFilesText = (TextView) findViewById(R.id.photos_selected_text);
        m_destinationFolderButton = (Button) findViewById(R.id.destination_target_folder_picker);
        tagsContainerLayout = findViewById(R.id.tags_container_layout);
        tagsView = (TagsEditTextView) findViewById(R.id.edit_tag);

        // This runs after the shared views are found but before the adapter is attached and saved
        // state is restored.
        initializeViews();

        // This is called before the adapter exists, so it counts whatever is already in
        // m_backingList.
        setSelectedFilesText();

        // The adapter is built over m_backingList, and each later change to the list is followed
        // by notifyDataSetChanged.
        m_listAdapter = new SelectMultiFileAdapter(this, R.layout.docs_item_upload_row, m_backingList);
        m_listAdapter.setMoreViewClickListener(this);

        m_listView.setAdapter(m_listAdapter);

        // On recreation, the saved list replaces anything initializeIntentExtras or
        // initializeViews put into m_backingList.
        if (null != savedInstanceState)
        {
            ArrayList<UriObject> uriObjectsList = savedInstanceState.getParcelableArrayList(BACKING_LIST_STATE);

            if (null != uriObjectsList)
            {
                m_backingList.clear();
                m_backingList.addAll(uriObjectsList);

                m_listAdapter.notifyDataSetChanged();

                setSelectedFilesText();
            }
        }
    }

    protected void setSelectedFilesText()
    {
        // Selected files text
        Resources res = getResources();
        String selectedFilesMsg = null;
        // getQuantityString picks the plural form by the count and also formats the count into the
        // text. For example, 3 files uses the form for 3 with the number 3 filled in.
        selectedFilesMsg = res.getQuantityString(R.plurals.upload_files_selected, m_backingList.size(), m_backingList
                .size());
        m_selectedFilesText.setText(selectedFilesMsg);
    }

    @Override
    protected void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);

        // The list is copied into a new ArrayList because putParcelableArrayList takes an
        // ArrayList, while the field is declared as a List.
        out.putParcelableArrayList(BACKING_LIST_STATE, new ArrayList<UriObject>(m_backingList));
    }

    /**
     * Populates the destination folder button from the selected folder.
     */
    protected void populateFolderToUploadTo()
    {
        // If the folder is not writable, the button's icon and text are cleared and its typeface
        // is set to italic.
        if (m_destinationFolderSelector.isSelectedFolderWritable())
        {
            // The folder icon goes on the start side: on the left in left-to-right layouts and on
            // the right otherwise.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            {
                m_destinationFolderButton.setCompoundDrawablesWithIntrinsicBounds(m_destinationFolderSelector.getSelectedFolderIcon(), 0, 0, 0);
            }
            else
            {
                m_destinationFolderButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, m_destinationFolderSelector.getSelectedFolderIcon(), 0);
            }
            m_destinationFolderButton.setText(m_destinationFolderSelector.getSelectedFolderName());
            m_destinationFolderButton.setContentDescription(getString(R.string.screen_reader_upload_file_to_folder_button_content_desc, m_destinationFolderSelector.getSelectedFolderName())); //Allows screen reader to read the button option correctly
            m_destinationFolderButton.setTypeface(null, Typeface.NORMAL);
        }
        else
        {
            m_destinationFolderButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            m_destinationFolderButton.setTypeface(null, Typeface.ITALIC);
            m_destinationFolderButton.setText(null);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Stores which row's button was tapped. Delete and edit from the popup both act on this
        // index.
        m_lastSelectedPosition = m_listView.getPositionForView(view);

        PopupMenu menu = new PopupMenu(this, view);
        menu.setOnMenuItemClickListener(this);

        menu.inflate(R.menu.multi_file_context_menu);

        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_delete_file:
                deleteFile();
                return(true);
            case R.id.menu_edit_file:
                editFile();
                return(true);
            default:
                break;
        }

        return(false);
    }

    /**
     * Sends the row's uri, description, filename and the link-existing-file flag to
     * EditFileActivity, and expects the edited values back under the same extra keys.
     */
    private void editFile()
    {
        UriObject uriObject = m_backingList.get(m_lastSelectedPosition);
        Intent intent = new Intent(this, EditFileActivity.class);

        intent.setData(uriObject.Uri);
        intent.putExtra("osn.intent.chat.edit.text.plain", uriObject.Description);
        intent.putExtra("osn.intent.conversation.new.post.new_file.filename", uriObject.Filename);
        intent.putExtra("osn.intent.INTENT_LINKING_EXISTING_FILE_TO_CONVERSATION", mLinkExistingFileToConversation);

        startActivityForResult(intent, EDIT_FILE);
    }

    private void updateEditedFile(Intent data)
    {
        Uri uri = data.getData();
        String filename = data.getStringExtra("osn.intent.conversation.new.post.new_file.filename");
        String description = data.getStringExtra("osn.intent.chat.edit.text.plain");
        UriObject uriObject = new UriObject(uri, filename, description);

        // The entry is found through UriObject equality with the newly built object, and the whole
        // entry is replaced, not just its text.
        int index = m_backingList.indexOf(uriObject);
        m_backingList.set(index, uriObject);

        m_listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes and cancelled edits go to the superclass.
        if (Activity.RESULT_OK == resultCode && EDIT_FILE == requestCode)
        {
            updateEditedFile(data);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void deleteFile()
    {
        // remove(int) removes by position, using the index stored by onClick.
        m_backingList.remove(m_lastSelectedPosition);

        // Removing the last file finishes the activity instead of showing an empty list.
        if (m_backingList.size() == 0)
        {
            finish();
        }
        else
        {
            m_listAdapter.notifyDataSetChanged();

            setSelectedFilesText();
        }
    }

    @Override
    public void onFolderSelected(FolderPickerDialog folderPicker, AbstractItemPickerDialog.FolderSelection folderSelection, Serializable destID, RequestContext destPath)
    {
        // Only the selection is kept; destID and destPath are not used.
        m_destinationFolderSelector = folderSelection;
        populateFolderToUploadTo();
    }

    protected Bundle createSubmitBundle()
    {
        Bundle bundle = new Bundle();
        addFilesToBundle(bundle, m_backingList);
        bundle.putString("oracle.wcc.intent.extra.INTENT_EXTRA_TAGS", m_sTags);

        // The request context is added only when it has been set.
        if (null != m_requestContext)
        {
            bundle.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", m_requestContext);
        }

        if (m_showFolderPicker)
        {
            bundle.putSerializable("osn.intent.conversation.new.post.target_folder", m_destinationFolderSelector.getSelectedFolderResourceId());
        }
        else
        {
            bundle.putSerializable("osn.intent.conversation.new.post.target_folder", m_folderResourceId);
        }

        bundle.putLong("osn.intent.conversation.id", m_lConversationId);
        bundle.putString("oracle.wcc.intent.extra.INTENT_EXTRA_TARGET_COLLECTION_ID", m_sCollectionId);
        bundle.putSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR", m_indexingStatusMonitor);

        // The subclass hook runs last, so it can overwrite any key put above.
        addSpecificDataToSubmitBundle(bundle);

        return(bundle);
    }

    public static void addFilesToBundle(Bundle bundle, List<UriObject> list)
    {
        // The three arrays run in parallel: entry i of each one describes the same file, in list
        // order.
        final int length = list.size();
        final Uri[] uris = new Uri[length];
        final String[] names = new String[length];
        final String[] descriptions = new String[length];

        int index = 0;
        for (final UriObject uriObj : list)
        {
            final Uri tempUri;

            // Ensure that the uri is valid for Google photos
            if ("com.google.android.apps.photos.contentprovider".equals(uriObj.Uri.getHost()))
            {
                final String photoUriPath = uriObj.Uri.getPath();
                UploadDataActivity.log("Google photo upload path:" + photoUriPath);
                int baseIndex = photoUriPath.indexOf("external/");
                int endIndex = photoUriPath.indexOf("/REQUIRE_ORIGINAL");

                // indexOf returns -1 when the marker is absent, which is below any found
                // baseIndex, so the next marker is tried. A marker that occurs before "external/"
                // is also passed over this way.
                if (endIndex < baseIndex)
                {
                    endIndex = photoUriPath.indexOf("/ACTUAL");
                }
                    
                if (endIndex < baseIndex)
                {
                    endIndex = photoUriPath.indexOf("/ORIGINAL");
                }

                // If "external/" is missing or no marker follows it, the original uri is used
                // unchanged.
                if (baseIndex >= 0 && endIndex > baseIndex)
                {
                    String baseLastPhotoPath = photoUriPath.substring(baseIndex, endIndex);
                    Uri.Builder baseUriPath = uriObj.Uri.buildUpon();

                    baseUriPath.path(baseLastPhotoPath);
                    baseUriPath.authority("media");
                    tempUri = baseUriPath.build();
                    uris[index] = tempUri;
                }
                else
                {
                    uris[index] = uriObj.Uri;
                }
            }
            else
            {
                uris[index] = uriObj.Uri;
            }

            // A null filename or description becomes an empty string, so the arrays never hold
            // null.
            names[index] = (uriObj.Filename == null) ? "" : uriObj.Filename;

            String desc = uriObj.Description == null ? "" : uriObj.Description;

            descriptions[index] = desc;

            ++index;
        }

        bundle.putParcelableArray("osn.intent.file.uris", uris);
        bundle.putStringArray("osn.intent.file.uris.names", names);
        bundle.putStringArray("osn.intent.file.uris.descriptions", descriptions);
    }

    /**
     * An empty hook that subclasses override to add their own extras to the submit bundle.
     */
    protected void addSpecificDataToSubmitBundle(Bundle bundle)
    {
    }

    /**
     * Determines whether this activity is a dialog.
     *
     * @return true, so the activity is shown as a dark gray dialog.
     */
    @Override
    protected boolean isDarkGrayDialogActivity()
    {
        return(true);
    }

    @Override
    public Context getContext()
    {
        return(this);
    }

    /**
     * onCreate calls these hooks in order: initializeIntentExtras (only with non-null extras),
     * then getLayoutResourceId, then initializeViews.
     */
    abstract protected int getLayoutResourceId();

    abstract protected void initializeIntentExtras(Bundle bundle);

    abstract protected void initializeViews();

    /**
     * Async task errors and responses are ignored unless a subclass overrides these.
     */
    @Override
    public void onAsyncTaskError(int id, ResultType resultType, Bundle bundle, Exception e, int optimalId)
    {
    }

    @Override
    public void onAsyncTaskResponse(int id, Bundle bundle)
    {
    }
}
