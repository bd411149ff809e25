/*
 * Unpacks an upload request from a Bundle of intent extras on a background thread and hands the
 * files to an upload service. doInBackground picks one path. A positive conversation id posts
 * files to that conversation. Otherwise an asset repository folder sends assets. Otherwise, with
 * no text, a regular document upload starts, and with text present the text is uploaded as a
 * single file. The file paths build each UploadFileData from the same index of the parallel Uri,
 * name and description arrays, so names and descriptions must be at least as long as the Uri
 * array. Only associating an existing server file calls the server directly and reports failure
 * through onExecuteFail; the other paths only start a service, and the method always returns null.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.oracle.ccs.documents.android.IIndexingStatusMonitor;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.documentsprovider.FilesProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.upload.ConversationPostFileUploadService;
import com.oracle.ccs.documents.android.upload.UploadFileData;
import com.oracle.ccs.documents.android.upload.UploadService;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.util.UriType;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.artifact.enums.XArtifactConflict;
import welvatec.common.modules.document.XDocumentModule;
import welvatec.common.modules.document.infos.XContentServerDocumentUploadInfo;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.id.XObjectID;

/**
 *  Handles upload requests for a conversation post, an asset repository,
 *  a folder or a text upload, depending on the extras in the bundle.
 */
public class UploadMultipleFilesTask extends AsyncCallbackTask<Bundle, Void, Void>
{
	private static final Logger LOG = LogUtil.getLogger(UploadMultipleFilesTask.class);

	public UploadMultipleFilesTask(IAsyncTaskCallback _callback)
	{
		super(_callback, R.id.osn_callback_id_asynctask_new_post);
	}

	@Override
	protected Void doInBackground(Bundle... params)
	{
		Bundle extras = params[0];
		Context context = GlobalContext.getContext();
		
		Uri[] uris = (Uri[]) extras.getParcelableArray("osn.intent.file.uris");
		String[] names = extras.getStringArray("osn.intent.file.uris.names");
		String[] descriptions = extras.getStringArray("osn.intent.file.uris.descriptions");
		ResourceId folder = (ResourceId)extras.getSerializable("osn.intent.conversation.new.post.target_folder");
		RequestContext requestContext = (RequestContext)extras.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
		String text = extras.getString("android.intent.extra.TEXT");
		// getLong yields 0 when the conversation id is missing, which fails the > 0 test and sends
		// the request down the repository or document paths.
		long conversationID = extras.getLong("osn.intent.conversation.id");
		// Optional extras resolve to null when absent, and the builders below treat null as "not
		// set".
		String collectionId = (extras.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_TARGET_COLLECTION_ID")) ? extras.getString("oracle.wcc.intent.extra.INTENT_EXTRA_TARGET_COLLECTION_ID") : null;
		String tags = (extras.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_TAGS")) ? extras.getString("oracle.wcc.intent.extra.INTENT_EXTRA_TAGS") : null;
		String itemId = (extras.containsKey("oracle.wcc.intent.extra.ITEM_ID")) ? extras.getString("oracle.wcc.intent.extra.ITEM_ID") : null;
		ResourceId arFolder = (extras.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID")) ? (ResourceId)extras.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID") : null;
		ArrayList<ARCollection> selectedCollections = (extras.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_COLLECTIONS")) ? (ArrayList<ARCollection>)extras.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_COLLECTIONS") : null;
		ArrayList<Channel> selectedChannels = (extras.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_CHANNELS")) ? (ArrayList<Channel>)extras.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_CHANNELS") : null;
		IIndexingStatusMonitor indexingMonitor = (extras.containsKey("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR")) ? (IIndexingStatusMonitor)extras.getSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR") : null;
		
		if (conversationID > 0)
		{
			uploadFileForAConversationPost(context, conversationID, names, descriptions, tags, folder, uris);	
		}
		else if (arFolder != null)
		{
			uploadAssetRepositoryAsset(context, names, descriptions, uris, requestContext, arFolder, itemId, selectedCollections, selectedChannels, tags, indexingMonitor);		}
		else
		{
			if (text == null)
			{				
				docsUpload(context, names, descriptions, folder, uris, requestContext, collectionId, tags, indexingMonitor);						
			}
			else
			{
				// The text path uses only the first Uri, so at least one Uri must be supplied.
				docsTextUpload(context, folder, uris[0], text, requestContext);		
			}
		}

		return null;
	}

	/**
	 * Builds one item per Uri and starts a single UploadService run for the whole batch, passing
	 * the indexing monitor along; uploadAssetRepositoryAsset does the same for assets.
	 */
	private void docsUpload(Context context, String[] names, String[] descriptions, ResourceId folder, Uri[] uris, RequestContext requestContext, String collectionId, String tags, IIndexingStatusMonitor indexingMonitor)
	{
		ArrayList<UploadFileData> uploadData =  createMultipleUploadFileDataObject(names, descriptions, folder, uris, collectionId, tags);
		UploadService.startUpload(context, uploadData, requestContext, indexingMonitor);
	}

	private void uploadAssetRepositoryAsset(Context context, String[] names, String[] descriptions, Uri[] uris, RequestContext requestContext, ResourceId arFolder, String itemId, ArrayList<ARCollection> selectedCollections, ArrayList<Channel> selectedChannels, String tags, IIndexingStatusMonitor indexingMonitor)
	{
		ArrayList<UploadFileData> uploadData =  createMultipleUploadAssetDataObject(names, descriptions, uris, arFolder, itemId, selectedCollections, selectedChannels, tags);
		UploadService.startUpload(context, uploadData, requestContext, indexingMonitor);
	
	}

	private ArrayList<UploadFileData> createMultipleUploadFileDataObject(String[] names, String[] descriptions, ResourceId folder, Uri[] uris, String collectionId, String tags)
	{
		final ArrayList<UploadFileData> localDateItems  = new ArrayList<UploadFileData>(uris.length);
		
		for (int i = 0; i < uris.length; i++)
		{
			Uri uri = uris[i];
			final UploadFileData uploadData = new UploadFileData(uri, null);

			if (folder != null)
			{
				uploadData.setParentResourceId(folder);
			}
			
			// Blank names and descriptions leave the UploadFileData defaults in place instead of
			// overwriting them.
			if (StringUtil.isNotBlank(names[i]))
			{
				uploadData.setFileName(names[i]);
			}		
			if (StringUtil.isNotBlank(descriptions[i]))
			{
				uploadData.setDescription(descriptions[i]);
			}
			// stripToNull returns null for null, empty or whitespace-only text, so "  " leaves the
			// collection id unset, while " c1 " is set unchanged, spaces included.
			if (StringUtils.stripToNull(collectionId) != null)
			{
				uploadData.setCollectionId(collectionId);
			}
			if (StringUtils.stripToNull(tags) != null)
			{
				uploadData.setTags(tags);
			}
			
			localDateItems.add(uploadData);
		}
		
		return localDateItems;
	}


	private ArrayList<UploadFileData> createMultipleUploadAssetDataObject(String[] names, String[] descriptions, Uri[] uris, ResourceId arFolder, String itemId, ArrayList<ARCollection> selectedCollections, ArrayList<Channel> selectedChannels, String tags)
	{
		final ArrayList<UploadFileData> localDateItems  = new ArrayList<UploadFileData>(uris.length);

		for (int i = 0; i < uris.length; i++)
		{
			Uri uri = uris[i];
			final UploadFileData uploadData = new UploadFileData(uri, null);
			// Every item from this builder is typed ASSET, whereas the document builder above
			// leaves the type unset.
			uploadData.setUploadArtifactType(UploadFileData.UploadArtifactType.ASSET);
						
			if (StringUtil.isNotBlank(names[i]))
			{
				uploadData.setFileName(names[i]);
			}		
			if (StringUtil.isNotBlank(descriptions[i]))
			{
				uploadData.setDescription(descriptions[i]);
			}
			if (arFolder != null)
			{
				uploadData.setParentResourceId(arFolder);
			}
			// A non-blank item id becomes the file id of every item in the batch.
			if (StringUtils.stripToNull(itemId) != null)
			{
				uploadData.setFileId(itemId);
			}
			// The same collection and channel lists are set on every item.
			if (selectedCollections != null)
			{
				uploadData.setSelectedCollections(selectedCollections);
			}
			if (selectedChannels != null)
			{
				uploadData.setSelectedChannels(selectedChannels);
			}
			if (StringUtils.stripToNull(tags) != null)
			{
				uploadData.setTags(tags);
			}

			localDateItems.add(uploadData);
		}


		return localDateItems;
	}

	private void docsTextUpload(Context context, ResourceId folder, Uri uri, String text, RequestContext requestContext)
	{

		String name = uri.getHost();
		// The file name is taken from the host part of the Uri
		UploadFileData uploadData = new UploadFileData(name, text, MimeTypeUtil.getMimeTypeFromFileName(name));

		if (folder != null)
		{
			uploadData.setParentResourceId(folder);
		}

		final ArrayList<UploadFileData> localDateItems  = new ArrayList<UploadFileData>(1);
		localDateItems.add(uploadData);
		// Uses the startUpload overload that takes no indexing monitor.
		UploadService.startUpload(context, localDateItems, requestContext);

	}

	private void uploadFileForAConversationPost(Context context, long conversationID, String names[], String[] descriptions, String tags, ResourceId folder, Uri[] uris)
	{
		for (int i = 0; i < uris.length; i++)
		{
			Uri uri = uris[i];

			UriType uriType = UriType.getUriType(uri);

			LOG.info("Uri, uri type = " + uri + ", " + uriType);

			// A blank supplied name falls back to the display name of the Uri's type.
			final String name = (StringUtils.isBlank(names[i])) ? uriType.getDisplayName() : names[i];
			boolean bDescription = StringUtils.isNotBlank(descriptions[i]);
			final String description = descriptions[i];

			//file already on the server, no need to upload, just associate it with this conversation
			if (uri.getAuthority().equals(FilesProvider.getAuthority()) && folder == null)
			{
				// A target folder forces a fresh upload even for a file from the app's own
				// provider; only without one is the server file linked in place, keeping its
				// server name and ignoring tags.
				associateExistingFileWithConversation(conversationID, (bDescription) ? description : null, uri);
			}
			else
			{
				// Only a non-blank description is passed on; a blank one becomes null.
				uploadNewFileForAConversationPost(context, conversationID, name, (bDescription) ? description : null, tags, folder, uri);
			}
		}
	}

	private void uploadNewFileForAConversationPost(Context context, long conversationID, String name, String description, String tags, ResourceId folder, Uri uri)
	{
		// Folder and tags are set even when null, unlike the batch builders, which skip null
		// values.
		UploadFileData uploadFileData = new UploadFileData(uri, null);
		uploadFileData.setParentResourceId(folder);
		uploadFileData.setFileName(name);
		if (description != null)
		{
			uploadFileData.setDescription(description);
		}
		uploadFileData.setTags(tags);
		// Each file gets its own service start tied to the conversation id.
		ConversationPostFileUploadService.startUpload(context, uploadFileData, conversationID);
	}

	private void associateExistingFileWithConversation(long conversationID, String description, Uri uri)
	{
		LOG.log(Level.FINE, "Associating an existing file with a conversation " + uri);

		try
		{
			// A null name keeps the server file's own name, and VERSION is the conflict handling
			// sent to the server.
			final XContentServerDocumentUploadInfo uploadInfo = createDocumentUploadInfo(conversationID, description, null, uri, XArtifactConflict.VERSION);
			Welvatec.getAPI().call(XDocumentModule.Server.class).associateDocumentWithoutStream(uploadInfo);
		}
		catch (Exception ex)
		{
			// A remote error whose message starts with "Duplicate" maps to the file-already-exists
			// message; any other failure maps to the generic post error.
			onExecuteFail(ex, (ex instanceof XAPIException && ((XAPIException)ex).getRemoteExceptionInfo().Message.startsWith("Duplicate")) ? R.string.error_file_already_exists : R.string.error_chat_post);
		}
	}


	/**
	 * Builds the upload info from the given content server details.
	 *
	 * @param conversationID
	 *            The conversation the document is associated with.
	 * @param chatMessage
	 *            The chat message to add during the upload.
	 * @param name
	 *            Original name for the document (name the file should have)
	 * @param uri
	 *            The Uri of the existing content server document.
	 * @param handleConflict
	 *            How a name conflict is handled.
	 * @return The upload info for the content server document.
	 */
	private static XContentServerDocumentUploadInfo
	createDocumentUploadInfo(final long conversationID, final String chatMessage, final
	String name, Uri uri, XArtifactConflict handleConflict)
	{
		// Stays null only if building fails, and then the exception is rethrown, so callers never
		// receive null.
		XContentServerDocumentUploadInfo uploadInfo = null;

		try
		{
			String contentType = null;
			long contentLength = -1;

			// The last path segment of the provider Uri is parsed as the ResourceId that names the
			// server account and the item.
			ResourceId resourceId = ResourceId.valueOf(uri.getLastPathSegment());

			//verify if connection still exists
			SyncClientManager.verifyConnectivity(GlobalContext.getContext(), resourceId.serverAccountId);

			// The file metadata from that account's items service supplies the name, revision,
			// MIME type and size used below.
			File file = SyncClientManager.getClient(resourceId.serverAccountId).getItemsService().getFile(resourceId.id);

			String fileName = file.getName();
			// A supplied name overrides the server name.
			fileName = (name != null) ? name : fileName;

			// The server revision id is sent as the document version.
			String mExistingFileVersionNumber = file.getRevisionId();

			contentType = MimeTypeUtil.getMimeType(file);

			// Try to determine the MIME-Type, if unknown based on the file extension.
			if (contentType == null && StringUtil.isNotBlank(fileName))
			{
				// Used only when the file metadata gave no type and a non-blank name exists.
				contentType = DeviceFileSystem.getMimeType(fileName);
			}

			// If there is no length available, -1 is sent.
			contentLength = file.getSize();

			// A size of 0 is treated the same as a missing size.
			if (contentLength <= 0)
			{
				contentLength = -1;
			}

			// Create the upload info.
			uploadInfo = new XContentServerDocumentUploadInfo();
			// No bytes accompany this info; associateDocumentWithoutStream links the existing
			// document instead.
			uploadInfo.ContentStreamNotAvailable = true;
			// The GUID is the part after the first colon: "acct:ABC123" gives "ABC123", and an id
			// with no colon is kept whole, since indexOf returns -1 and the substring starts at 0.
			uploadInfo.ContentServerDocumentGUID = resourceId.id.substring(resourceId.id.indexOf(':') + 1);
			uploadInfo.ChatMessage = chatMessage;
			// The conversation id becomes the parent of the document.
			uploadInfo.ParentID = XObjectID.valueOf(conversationID);
			uploadInfo.ContentType = contentType;
			uploadInfo.ContentLength = contentLength;
			uploadInfo.Name = fileName;
			uploadInfo.ContentServerDocumentVersion = mExistingFileVersionNumber;
			uploadInfo.HandleConflict = handleConflict;
		}
		catch (Exception ex)
		{
			// The failure is logged and rethrown, so the catch in
			// associateExistingFileWithConversation turns it into a user-facing error.
			LOG.log(Level.SEVERE, "UploadMultipleFilesTask: Failed to create document information: " + ex.getMessage());
			throw ex;
		}

		return (uploadInfo);
	}

}
