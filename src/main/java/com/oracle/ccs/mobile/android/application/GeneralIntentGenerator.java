package com.oracle.ccs.mobile.android.application;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.IIndexingStatusMonitor;
import com.oracle.ccs.documents.android.account.AccountSettingsActivity;
import com.oracle.ccs.documents.android.dashboard.DashboardActivity;
import com.oracle.ccs.documents.android.session.LoginActivity;
import com.oracle.ccs.mobile.android.BaseMultiFileActivity;
import com.oracle.ccs.mobile.android.SelectMultiFileActivity;
import com.oracle.ccs.mobile.android.application.preferences.SettingsActivity;
import com.oracle.ccs.mobile.android.conversation.GallerySelectActivity;
import com.oracle.ccs.mobile.android.conversation.util.UriObject;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines static methods used to generate Intents.
 */
public class GeneralIntentGenerator
{
    public static final String INTENT_TYPE_ANDROID_GALLERY_IMAGE = "image/*";
    /** The authority of the app's file provider, which hands other apps content URIs for its files. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.oracle.webcenter.cloud.documents.android.fileprovider";

    private static final String APPLICATION_DOWNLOAD_TEMPLATE = "market://details?id=${packageName}";
    private static final String APPLICATION_DOWNLOAD_PACKAGE_TOKEN_RAW = "${packageName}";
    /**
     * replaceFirst treats its first argument as a regular expression, so the token is quoted;
     * unquoted, the `$` and braces would be read as regex syntax and the token would not match.
     */
    private static final String APPLICATION_DOWNLOAD_PACKAGE_TOKEN = Pattern.quote(APPLICATION_DOWNLOAD_PACKAGE_TOKEN_RAW);

    /**
     * With finishCurrent, login is started for a result under request code REQUEST_LOGIN_RESULT, so the caller's
     * onActivityResult must check that same code. Otherwise login starts as a fresh task and
     * everything in the current task is discarded.
     */
    public static void invokeLogin(Activity activity, final boolean finishCurrent, Bundle loginArgs)
    {
        Intent intent =  new Intent(activity, LoginActivity.class);

        if (loginArgs != null)
        {
            // replaceExtras swaps in the whole bundle; it runs before any other extra is added, so
            // nothing set here is lost.
            intent.replaceExtras(loginArgs);
        }
        
        if (finishCurrent)
        {
            intent.setAction("oracle.wcc.intent.action.EXECUTE_LOGIN");

            activity.startActivityForResult(intent, IIntentCode.REQUEST_LOGIN_RESULT);
        }
        else
        {
            // CLEAR_TASK only takes effect together with NEW_TASK; it empties the task, so back
            // does not return to the screens behind login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            activity.startActivity(intent);
        }
    }

    public static void invokeLogin(Activity activity, boolean finishCurrent)
    {
        invokeLogin(activity, finishCurrent, null/*loginArgs*/);
    }

    public static Intent buildIntentForSettings()
    {
        Intent settingsIntent = new Intent(GlobalContext.getContext(), SettingsActivity.class);

        return settingsIntent;
    }

    /**
     * Builds the Launch Account Settings intent.
     * @param context
     * @return Intent
     */
    public static Intent buildIntentForAccountSettings(Context context)
    {
        Intent accountSettingsIntent = new Intent(context, AccountSettingsActivity.class);

        return accountSettingsIntent;
    }

    /**
     * Build the dashboard activity intent.
     * @param context
     * @return Intent
     */
    public static Intent buildIntentForDashboard(Context context)
    {
        Intent dashboardIntent = new Intent(context, DashboardActivity.class);

        return dashboardIntent;
    }

    /**
     * The receiving screen reads these extras by the same literal keys, so the keys must stay
     * identical on both sides.
     */
    public static Intent buildIntentForAccountNotificationPreferences(String serverUuid, long srNumericId)
    {
        Intent intent = new Intent("osn.intent.action.CCS_ACCOUNT_NOTIFICATION_PREFERENCES");

        intent.putExtra("osn.intent.preference.account.server.uuid", serverUuid);
        intent.putExtra("osn.intent.preference.account.user.id", srNumericId);

        return intent;
    }

    public static Intent buildIntentForCapturePicture(File outputFile)
    {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Lets the camera app read and write the output location it is handed.
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        
        // A file URI may not leave the app, so the camera gets a content URI from the app's file provider.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(GlobalContext.getContext(),
                FILE_PROVIDER_AUTHORITY, outputFile));

        return captureIntent;
    }

    public static Intent buildIntentForGallery()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, INTENT_TYPE_ANDROID_GALLERY_IMAGE);

        return intent;
    }
    
    public static Intent buildIntentForMultipleImageSelect()
    {
        Intent intent = new Intent(GlobalContext.getContext(), GallerySelectActivity.class);
        
        return intent;
    }

    public static Intent buildChooseContentIntent(boolean multipleSelect)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // OPENABLE limits results to URIs that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if(multipleSelect)
        {
            // Multiple selections arrive as ClipData rather than in getData(); see
            // getUploadIntentUris.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }
    
	public static Intent buildIntentForHomeSimulation()
	{
		// Brings up the home screen, sending this app to the background without finishing it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}
	
    /**
     * Build the intent for starting the application.
     * 
     * @param contentApplication
     * @return Intent
     */
    public static Intent buildDefaultStartupIntent(ContentApplication contentApplication)
    {
        Intent intent = buildIntentForDashboard(contentApplication);
        // setFlags overwrites any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }
    
    /**
     * Opens a web page (identified by a specified url) with the Android's preferred browser allocated
     * for that url's protocol.
     * 
     * @param context
     * @param urlResourceId
     */
    private static void openUrlInBrowser(Context context, int urlResourceId)
    {
        String url = context.getString(urlResourceId);

        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(webpage);

        // If no app handles the URL, startActivity throws ActivityNotFoundException, which is not
        // caught here.
        context.startActivity(intent);
    }

    public static void openOraclePrivacyPolicy(Context context)
    {
        openUrlInBrowser(context, R.string.athena_privacy_url);
    }

    /**
     * Builds an intent to launch the specified application in the Android marketplace.  If the application
     * is not already installed, the user will be asked to install it.
     *
     * @param packageName - Example: com.android.vending
     * @return An android marketplace intent
     */
    public static Intent buildIntentForMarketDownload(String packageName)
    {
        // Use the template to construct the URI
        String replacedUri = APPLICATION_DOWNLOAD_TEMPLATE.replaceFirst(APPLICATION_DOWNLOAD_PACKAGE_TOKEN, packageName);
        
        Uri googleMarketUri = Uri.parse(replacedUri);
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(googleMarketUri);
        // NEW_TASK allows the intent to be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        return intent;
    }
    
    /**
     * Build an intent to launch the multifile upload activity from SAF
     * @param context - the current Context
     * @param intent - the intent returned from SAF
     * @param requestContext - the AR request context for CCS/ECM
     * @param repository - the AR repository for CCS/ECM
     * @param collections - the AR collections
     * @param indexingMonitor - indexing monitor
     * @return an intent to launch the multifile upload or null if the Files cannot be obtained
     */
    public static Intent buildIntentForMultipleAssetUpload(Context context, Intent intent, RequestContext requestContext, Repository repository,
            List<ARCollection> collections, IIndexingStatusMonitor indexingMonitor)
    {
        Intent multiFileIntent = new Intent(context, SelectMultiFileActivity.class);
        ArrayList<Uri> uris = getUploadIntentUris(intent);
        // null only when the picker intent itself is null; a result with neither ClipData nor data
        // still builds an intent, with an empty URI list.
        if (uris == null)
        {
            return null;
        }
        multiFileIntent.putParcelableArrayListExtra("osn.intent.file.uris", uris);
        addARValuesToIntent(multiFileIntent, requestContext, repository, collections, indexingMonitor);
        return multiFileIntent;
    }
    
    /**
     * Build an intent to launch the multifile upload activity from SAF
     * @param context - the current Context
     * @param intent - the intent returned from SAF
     * @param requestContext - the AR request context for CCS/ECM
     * @param repository - the AR repository for CCS/ECM
     * @param collections - the AR collections
     * @param indexingMonitor - indexing monitor
     * @return an intent to launch the multifile upload
     */
    public static Intent buildIntentForMultipleAssetPhotoUpload(Context context, Intent intent, RequestContext requestContext, Repository repository,
            List<ARCollection> collections, IIndexingStatusMonitor indexingMonitor)
    {
        // Unlike the file variant this never returns null; intent must be non-null because its
        // extras and data are read directly.
        Intent multiFileIntent = new Intent(context, SelectMultiFileActivity.class);

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // If the key is absent, ids is null and a null extra is stored under the same key.
            ArrayList ids = (ArrayList) bundle.getSerializable("osn.intent.selected_ids");
            multiFileIntent.putExtra("osn.intent.selected_ids", ids);
        }
        if (intent.getData() != null)
        {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(intent.getData());
            multiFileIntent.putParcelableArrayListExtra("osn.intent.file.uris", uris);
        }

        addARValuesToIntent(multiFileIntent, requestContext, repository, collections, indexingMonitor);
        return multiFileIntent;
    }

    /**
     * repository must be non-null because it is dereferenced. collections and the repository
     * channels are cast to ArrayList, so any other List implementation fails with
     * ClassCastException.
     */
    private static void addARValuesToIntent(Intent intent, RequestContext requestContext, Repository repository,
            List<ARCollection> collections, IIndexingStatusMonitor indexingMonitor)
    {
        intent.putExtra("osn.intent.from.saf", true);
        intent.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID", repository.getResourceId());
        if (indexingMonitor != null)
        {
            intent.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR", indexingMonitor);
        }
        intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        // The target is already the given repository, so no folder picker is offered.
        intent.putExtra("intent.extra.show.folder.picker", false);
        if (collections != null)
        {
            intent.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_COLLECTIONS", (ArrayList<ARCollection>)collections);
        }
        if (repository.getChannels() != null)
        {
            intent.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_CHANNELS", (ArrayList)repository.getChannels());
        }        
    }
    
    /**
     * Create a bundle to replace/update an asset
     * @param entry - the asset to be replaced
     * @param repositoryResourceId - the repository's id
     * @param data - the intent from SAF/image picker
     * @param requestContext - AR request context
     * @param indexingMonitor - indexing monitor
     * @return the bundle
     */
    public static Bundle getBundleForUploadNewAssetVersion(Asset entry, ResourceId repositoryResourceId, Intent data,
            RequestContext requestContext, IIndexingStatusMonitor indexingMonitor)
    {
        // entry and data must be non-null. Gallery IDs from the extras and a SAF URI from
        // getData() can both feed fileList in one call.
        Bundle bundle = new Bundle();
        
        bundle.putString("oracle.wcc.intent.extra.ITEM_ID", entry.getId());
        bundle.putString("oracle.wcc.intent.extra.FILE_REVISION_ID", entry.getRevisionId());
        bundle.putSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID", repositoryResourceId);
        bundle.putSerializable("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR", indexingMonitor);
        bundle.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        ArrayList<UriObject> fileList = new ArrayList<UriObject>();

        Bundle intentBundle = data.getExtras();
        if (intentBundle != null)
        {
            ArrayList ids = (ArrayList) intentBundle.getSerializable("osn.intent.selected_ids");
            bundle.putSerializable("osn.intent.selected_ids", ids);
            SelectMultiFileActivity.addSelectedGalleryIDs(ids, fileList);
        }

        if (data.getData() != null)
        {
            SelectMultiFileActivity.createUriObjectFromSafUrlAndAddToList(data.getData(), fileList);
        }
        BaseMultiFileActivity.addFilesToBundle(bundle, fileList);
        
        return bundle;
    }

    /**
     * Build an intent to launch the multifile upload activity to docs or DAM from a file conversation
     * @param context - the current Context
     * @param intent - the intent returned from Gallery/Camera/SAF
     * @param targetFolder - the folder target
     * @param requestContext - the AR request context
     * @param targetCollectionId the DAM id of the target collection.
     *  @param indexingMonitor - indexing monitor
     * @return an intent to launch the file picker or null if the files cannot be obtained.
     */
    public static Intent buildIntentForMultipleFileUploadDocsOrDAM(Context context, Intent intent, ResourceId targetFolder,
            RequestContext requestContext, String targetCollectionId, IIndexingStatusMonitor indexingMonitor)
    {
        // Conversation id 0 makes addConvOrDocsInfoToFileUploadIntent take the docs branch, so
        // targetFolder and requestContext are what get stored.
        Intent filesIntent = buildIntentForMultipleFileUpload(context, intent, 0, targetFolder, requestContext);
        if (filesIntent == null)
        {
            return null;
        }

        // stripToNull skips null, empty and whitespace-only ids, so only a real collection id is
        // passed on.
        if (StringUtils.stripToNull(targetCollectionId) != null)
        {
            filesIntent.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_TARGET_COLLECTION_ID", targetCollectionId);
        }
        if (indexingMonitor != null)
        {
            filesIntent.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR",  indexingMonitor);
        }

        return filesIntent;
    }

    /**
     * Build an intent to launch the multifile upload activity to conversations from a file conversation
     * @param context - the current Context
     * @param intent - the intent returned from Gallery/Camera/SAF
     * @param conversationId - the conversation Id
     * @return an intent to launch the file picker or null if the files cannot be obtained.
     */
    public static Intent buildIntentForMultipleFileUploadConv(Context context, Intent intent, long conversationId)
    {
        return buildIntentForMultipleFileUpload(context, intent, conversationId, null/*targetFolder*/, null/*requestContext*/);
    }

    /**
     * Build an intent to launch the multifile upload activity
     * @param context - the current Context
     * @param intent - the intent returned from Gallery/Camera/SAF
     * @param conversationId - the conversationId
     * @param targetFolder - the target folder
     * @param requestContext - the request context
     * @return an intent to launch the file picker or null if the files cannot be obtained
     */
    private static Intent buildIntentForMultipleFileUpload(Context context, Intent intent, long conversationId, ResourceId targetFolder,
            RequestContext requestContext)
    {
        ArrayList<Uri> uris = getUploadIntentUris(intent);
        if (uris != null)
        {
            return createMultiFileIntent(context, conversationId, targetFolder, requestContext, uris);
        }
        return null;
    }

    /**
     * Returns null only for a null intent; otherwise a list, possibly empty. When ClipData is
     * present it wins and getData() is ignored. Clip items without a URI add null entries.
     */
    private static ArrayList<Uri> getUploadIntentUris(Intent intent)
    {
        if (intent == null)
        {
            return null;
        }

        ClipData clipData = intent.getClipData();
        ArrayList<Uri> uris = new ArrayList<Uri>();

        if (clipData != null)
        {
            int itemCount = clipData.getItemCount();
            for (int i = 0; i < itemCount; i++)
            {
                uris.add(clipData.getItemAt(i).getUri());
            }
        }
        else if (intent.getData() != null)
        {
            uris.add(intent.getData());
        }
        return uris;
    }

    private static Intent createMultiFileIntent(Context context, long conversationId, ResourceId targetFolder,
            RequestContext requestContext, ArrayList<Uri> uris)
    {
        Intent filesIntent = new Intent(context, SelectMultiFileActivity.class);
        filesIntent.putParcelableArrayListExtra("osn.intent.file.uris", uris);

        // add the conversation or docs target information
        addConvOrDocsInfoToFileUploadIntent(filesIntent, conversationId, targetFolder, requestContext);
        filesIntent.putExtra("osn.intent.from.saf", true);
        return filesIntent;
    }

    /**
     * Build an intent to launch the multifile upload activity to docs or DAM from a photo conversation
     * @param context - the current Context
     * @param intent - the intent returned from Gallery/Camera/SAF
     * @param targetFolder - the folder target
     * @param requestContext - the AR request context
     * @param targetCollectionId the DAM id of the target collection.
     *  @param indexingMonitor - indexing monitor
     * @return an intent to launch the file picker.
     */
    public static Intent buildIntentForMultiplePhotoUploadDocsOrDAM(Context context, Intent intent, ResourceId targetFolder,
            RequestContext requestContext, String targetCollectionId, IIndexingStatusMonitor indexingMonitor)
    {
        // Never returns null, so no check is needed before adding extras.
        Intent photoIntent = buildIntentForMultiplePhotoUpload(context, intent, 0, targetFolder, requestContext);

        if (StringUtils.stripToNull(targetCollectionId) != null)
        {
            photoIntent.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_TARGET_COLLECTION_ID", targetCollectionId);
        }
        if (indexingMonitor != null)
        {
            photoIntent.putExtra("oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR",  indexingMonitor);
        }

        return photoIntent;
    }

    /**
     * Build an intent to launch the multifile upload activity to conversations from a photo conversation
     * @param context - the current Context
     * @param intent - the intent returned from Gallery/Camera/SAF
     * @param conversationId - the conversation Id
     * @return an intent to launch the file picker.
     */
    public static Intent buildIntentForMultiplePhotoUploadConv(Context context, Intent intent, long conversationId)
    {
        return buildIntentForMultiplePhotoUpload(context, intent, conversationId, null/*targetFolder*/, null/*requestContext*/);
    }

    private static Intent buildIntentForMultiplePhotoUpload(Context context, Intent intent, long conversationId,
            ResourceId targetFolder, RequestContext requestContext)
    {
        Intent photoIntent = new Intent(context, SelectMultiFileActivity.class);

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            ArrayList ids = (ArrayList) bundle.getSerializable("osn.intent.selected_ids");
            photoIntent.putExtra("osn.intent.selected_ids", ids);
        }
        if (intent.getData() != null)
        {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(intent.getData());
            photoIntent.putParcelableArrayListExtra("osn.intent.file.uris", uris);
        }

        addConvOrDocsInfoToFileUploadIntent(photoIntent, conversationId, targetFolder, requestContext);
        return photoIntent;
    }

    /**
     * Adds the conversation or docs target information to a file or photo upload intent
     * @param intent - the intent to modify
     * @param conversationId - conversation id
     * @param targetFolder - the target folder
     * @param requestContext - the request context
     */
    public static void addConvOrDocsInfoToFileUploadIntent(Intent intent, long conversationId, ResourceId targetFolder,
            RequestContext requestContext)
    {
        // Only a positive id selects the conversation target; 0 or a negative id selects the docs
        // target. The folder picker is shown only for conversations.
        if (conversationId > 0)
        {
            intent.putExtra("osn.intent.conversation.id", conversationId);
            intent.putExtra("intent.extra.show.folder.picker", true);
        }
        else
        {
            intent.putExtra("osn.intent.conversation.new.post.target_folder", targetFolder);
            intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
            intent.putExtra("intent.extra.show.folder.picker", false);
        }
    }
}
