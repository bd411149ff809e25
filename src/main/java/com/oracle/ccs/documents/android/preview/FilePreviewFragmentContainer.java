/*
 * Shows the preview of one document-service file or content-management (CAAS) item, and hosts it
 * in a child preview fragment. onCreate reads the ids and context from the arguments.
 * refreshMetadata then fetches the item, and, when opened from a conversation, the top-level chat,
 * both asynchronously. When both have arrived, handleItemAndChatObtainedFromServers updates the
 * screen and fileReturnedFromServer picks a child fragment from the viewer type, file extension
 * and PDF preferences. Event-bus handlers registered in onCreate keep only events whose ids match
 * the passed-in, resolved or revision resource ids, then refresh the metadata, menus or error
 * boilerplate. The flags chatInfoObtained, fileInfoObtained and handledItemRetrieved cope with
 * these asynchronous results arriving in any order.
 */
package com.oracle.ccs.documents.android.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.AbstractAssetActionEvent;
import com.oracle.ccs.documents.android.AbstractBusFragment;
import com.oracle.ccs.documents.android.AssetApprovedEvent;
import com.oracle.ccs.documents.android.AssetRejectedEvent;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.actionfmwk.AFApplicationManager;
import com.oracle.ccs.documents.android.actionfmwk.AFGetActionsTask;
import com.oracle.ccs.documents.android.actionfmwk.AFGetActionsTaskResponse;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.ActionUri;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.ar.properties.ARAssetTabbedDetailsFragment;
import com.oracle.ccs.documents.android.ar.workflow.DataWorkflowTasks;
import com.oracle.ccs.documents.android.ar.workflow.EventTotalNumWorkflowTasks;
import com.oracle.ccs.documents.android.ar.workflow.EventWorkflowActionStatus;
import com.oracle.ccs.documents.android.ar.workflow.WorkflowAssetActions;
import com.oracle.ccs.documents.android.ar.workflow.WorkflowTasksViewHolderGrid;
import com.oracle.ccs.documents.android.download.InfectedFileFound;
import com.oracle.ccs.documents.android.item.GetAssetConversationsTask;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.item.ItemDetailsTabbedFragment;
import com.oracle.ccs.documents.android.item.ItemLinksRetrievedEvent;
import com.oracle.ccs.documents.android.item.ItemsDeletedCallback;
import com.oracle.ccs.documents.android.item.ItemsRetrievedCallback;
import com.oracle.ccs.documents.android.item.PublicLinksUpdatedEvent;
import com.oracle.ccs.documents.android.item.RevisionRetrievedEvent;
import com.oracle.ccs.documents.android.item.ShareLinkActivity;
import com.oracle.ccs.documents.android.item.async.ItemFavoritedEvent;
import com.oracle.ccs.documents.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsMovedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.ccs.documents.android.item.async.UpdateOverlayEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.contentitem.PreviewFragmentContentItem;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationSelectedEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.GetAnnotationChatTask;
import com.oracle.ccs.documents.android.preview.document.annotations.ViewConversationSelectedEvent;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewFragmentBitmap;
import com.oracle.ccs.documents.android.preview.document.bitmap.webpsvg.PreviewFragmentBitmapWebpSVG;
import com.oracle.ccs.documents.android.preview.document.html.PreviewFragmentHTML5;
import com.oracle.ccs.documents.android.preview.document.html.svg.PreviewFragmentHTMLSVG;
import com.oracle.ccs.documents.android.preview.multimedia.PreviewFragmentAdvancedVideo;
import com.oracle.ccs.documents.android.preview.multimedia.PreviewFragmentAudio;
import com.oracle.ccs.documents.android.preview.multimedia.PreviewFragmentVideo;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.trash.TrashFilePropertiesFragment;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionStatus;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetItemLanguageVariations;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.PreviewTypeEnum;
import oracle.webcenter.sync.data.PreviewTypeResponse;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.impl.Flags;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * A Fragment that houses the current preview Fragment.
 * </p>
 * It uses its child fragment manager to add or replace the preview fragment suitable for the previewed item,
 * and optionally shows a properties side bar and a bottom toolbar.
 * <p>
 */
public final class FilePreviewFragmentContainer extends AbstractBusFragment implements FilePreviewFragmentControllerInterface, IAsyncTaskCallback {
    private final static int PREVIEW_TYPE_NUM_RETRIES = 3;
    /**
     * Tag of the child preview fragment; addSuitablePreviewFragment looks it up so a later pass
     * can keep or replace the current preview instead of stacking a second one in the container.
     */
    private static final String PREVIEW_FRAGMENT_TAG = "preview_pager_child_fragment";
    /**
     * Tag of the properties side fragment; setSidePaneFragment creates a fragment only when none
     * carries this tag, so the side pane is built at most once per container.
     */
    private static final String PROPERTIES_SIDE_BAR_FRAGMENT_TAG = "properties_fragment";
    private final static ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

    private static final Logger LOGGER = LogUtil.getLogger(FilePreviewFragmentContainer.class);
    /**
     * Set in onAttach only when the host activity implements the interface; onViewCreated checks
     * for null before registering the side bar with the HUD.
     */
    protected FilePreviewActivityInterface previewActivityInterface; //The communicator
    /**
     * The child fragment chosen by addSuitablePreviewFragment; null until the first preview is
     * attached. It is queried for annotations mode, told when the page hides or shows, and given a
     * share of menu creation, preparation and clicks.
     */
    private FilePreviewFragmentInterface mChildFragment;
    private FrameLayout containerLayout;
    protected TextView externalUserTextView = null;

    //Pref stuff
    private boolean displayPropertiesForDocs;
    /**
     * This and the flag above come from the advanced preferences and apply only to items that are
     * files; updateMetadata forces properties and the bottom toolbar on for other item types.
     */
    private boolean displayBottomToolbarForDocs;
    /**
     * Final decision made by updateMetadata; true only when the preference allows it and the
     * toolbar view exists. It selects the split menus and is passed to some preview fragments.
     */
    private boolean displayBottomToolbar;
    /**
     * Both PDF preferences are read only when the server supports non-BIDI PDF HTML5 previews;
     * otherwise they keep their default of false.
     */
    private boolean pdfAskServerWhichViewer;
    private boolean pdfAlwaysUseBITMAPViewer;

    /**
     * True from onCreate outside pagination mode; in a pager it follows setUserVisibleHint.
     * isFragmentVisible combines it with isResumed.
     */
    private boolean fragmentIsVisible;
    ViewStub externalUserBannerStub;

    protected View externalUserBanner = null;
    protected ImageView externalUserBannerClose = null;
    /**
     * Replaced in onViewCreated by the application-level setting, so the banner is shown only when
     * external user warnings are not disabled.
     */
    protected boolean externalUserBannerEnabled = true;

    private ProgressBar progressBar = null;

    /**
     * Holds the icon and text of the error state; displayErrorFinalBoilerplate fills it when a
     * preview cannot be shown.
     */
    private BoilerplateView.SimpleBoilerplateViewData boilerplateData;
    private BoilerplateView boilerplateView;
    /**
     * Found in the host activity's layout rather than in this fragment's view; updateMetadata
     * shows it only while an older revision is displayed.
     */
    private TextView versionBanner;
    /**
     * May be absent from the layout, which is why every use checks it for null; it is also
     * registered with the HUD so it slides to the right.
     */
    private View propertiesSideBarContainer;
    private View propertiesSideBar;
    private Toolbar bottomToolbar;
    private ActionMenuView bottomToolbarMenu;

    //Whether the docs server is initialized and the network is connected.
    private boolean docsServerAvailable = true;
    //the CAAS id passed in to this fragment on construction.
    private String passedInCaasId = null; // set in onCreate

    //the WF task id passed in to this fragment on construction.
    private String getPassedInWorkflowTaskId = null; // set in onCreate

    //the file id passed in to this fragment on construction.
    private ResourceId passedInFileResourceId = null;
    /**
     * Passed to every item fetch, child fragment and item action, so public-link access and normal
     * access share one code path.
     */
    private RequestContext requestContext = null;
    private String passedInFileRevisionId = null; // The specific revision to preview if asked
    private String publicLinkId = null; // The publicLinkId of the file
    private boolean invokedFromAR = false;
    private boolean invokedFromDAM = false; // This is used to know whether preview was invoked from DAM. passed in to us.
    private CollectionFolder collectionFolder = null; // Bundled up DAM base item

    private boolean isPaginationMode = false;//Defaults to false. This is a flag that can be set when preview is displayed in Browser pager.
    private XChatInfo chat;
    private boolean invokedFromConversation;
    /**
     * Non-zero only when a chat with an id and a conversation id was passed; it is also handed to
     * the item details properties fragment.
     */
    private long lChatId;
    private String conversationId;
    private boolean chatInfoObtained;
    /**
     * Chat id handed to the preview fragments: the passed chat's own id, or the top-level chat's
     * id once onTopLevelChatRetrieved has matched it.
     */
    private long lAnnotationChatId;
    private XChatInfo topLevelChatInfo;
    private boolean isAnnotationChat;
    /**
     * When opened from a conversation, this or isAnnotationChat must be true for the landscape
     * side panel to open automatically.
     */
    private boolean convRowClickDisplayConv;
    /**
     * Properties tab to select first; -1 means no particular tab.
     */
    private int initialPropsTabId;
    /**
     * Maps the menu ids 0, 1, 2… given to custom actions in onCreateOptionsMenu to their action
     * ids, so onOptionsItemSelected can hand a click to the action framework.
     */
    private Map<Integer, String> actionToMenuIds = new HashMap<>();
    /**
     * Null means not fetched yet; handleItemAndChatObtainedFromServers requests the actions only
     * while this is null. The list is kept in the saved instance state so a recreated fragment
     * does not fetch again.
     */
    private ArrayList<AFAction> afCustomActions = null;

    /**
     * Use this to detect whether the item retrieved handler has already worked once or not. Doesn't need to be done more that once in this case.
     */
    private boolean handledItemRetrieved = false;

    //When set, the HTML5 viewer is only used for the spreadsheet extensions in HTML5_PREVIEW_EXTENSIONS.
    private boolean html5ViewerSSOnly = false;
    /**
     * Set by fileReturnedFromServer. onPreviewTypeResponse attaches the preview only once this is
     * true, so a type answer that arrives before the file is kept for later use.
     */
    private boolean fileInfoObtained = false;
    /**
     * When true, fileReturnedFromServer skips asking the server for the PDF preview type and
     * attaches a fragment directly.
     */
    private boolean previewTypeObtained = false;
    private boolean handledInitialStateOfProp = false; // Properties are opened by default in landscape only once

    /**
     * Computed in updateMetadata from the item type, the preference and whether the side bar
     * container exists; gates the side pane, its menu items and the conversation-tab opening.
     */
    private boolean displayPropertiesInPreview;
    private ResourceId realItemResourceId; // sometimes we have to handle that don't point to the actual thing. This variable holds that real thing.
    /**
     * The central state of this fragment: it wraps the document file (with any shortcut or
     * revision) or the CAAS item, plus the conversation and language-variation ids. Nearly every
     * handler reads or replaces it.
     */
    private PreviewObject previewObject;
    private boolean serverSupportsNonBIDIPdfHTMLPreview; // whether the server supports HTML5 previews for non BIDI PDFs
    /**
     * Last preview-type answer that was not unknown; getDocumentFragment reads it to choose the
     * PDF viewer, the HTML preview URL and any stored bitmap status.
     */
    private PreviewTypeResponse previewTypeResponse;
    /**
     * Taken in onCreate from the last accessed account; used for CAAS item and variation fetches
     * and for the advanced video fragment.
     */
    private ContentManagementClient managementClient = null;

    /**
     * Use this factory method to create a CAAS file Fragment
     */
    public static FilePreviewFragmentContainer newInstanceCAAS(Intent intent) {
        // The extras are passed through unchanged, so the CAAS id that onCreate reads must already
        // be in the intent's extras.
        Bundle bundle = intent.getExtras();
        FilePreviewFragmentContainer frag = new FilePreviewFragmentContainer();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Use this factory method to create a DOCS file Fragment. This version is used for all entry point paths.
     *
     * @param intent
     *         the invoking intent object
     *
     * @return A new instance of fragment FilePreviewFragmentContainer.
     */
    public static FilePreviewFragmentContainer newInstanceDOCS(Intent intent) {

        // The flags and chat info come from the extras, while the file, account, revision and
        // public link ids are parsed from the data Uri by ActionUri.
        Bundle bundle = intent.getExtras();
        RequestContext requestRequestContext = (RequestContext) bundle.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        boolean invokedFromDAM = bundle.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM");
        boolean invokedFromAR = bundle.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_AR");
        CollectionFolder collectionFolder = (CollectionFolder) bundle.getSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION");
        XChatInfo chat = (XChatInfo) bundle.getSerializable("osn.intent.chat");
        boolean isAnnotationChat = bundle.getBoolean("osn.intent.chat.annotation", false);
        boolean convRowClickDisplayConv = bundle.getBoolean("osn.intent.conv.row.click.preview.conv.tab", false);
        // -1 is the default when no tab was asked for; the other factory then leaves the key out
        // entirely.
        int initialPropsTabId = bundle.getInt("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", -1);

        Uri data = intent.getData();
        //Throws in case of missing data.
        Validate.notNull(data);
        ActionUri actionUri = new ActionUri(data);
        String fileId = actionUri.id;
        String accountId = actionUri.accountId;
        String fileRevisionId = actionUri.revisionId;
        String publicLinkId = actionUri.publicLinkId;
        // stripToNull turns a blank revision id into null, which the rest of the code treats as
        // "preview the current version". This entry point never uses pagination mode.
        return newInstanceDOCS(new ResourceId(accountId, fileId), StringUtils.stripToNull(fileRevisionId), requestRequestContext, publicLinkId, false, invokedFromDAM, collectionFolder, invokedFromAR, chat, isAnnotationChat, convRowClickDisplayConv, initialPropsTabId);

    }

    /**
     * Use this factory method to create a file Fragment.
     *
     * @param itemFileId
     *         The resource id of the file to load.
     * @param fileRevisionId
     *         The specific revision to preview, or null for the current one.
     * @param requestContext
     *         The request context the item requests are run with.
     * @param publicLinkId
     *         The the permalink Id for public file retrieval.
     *
     * @return A new instance of fragment FilePreviewFragmentContainer.
     */
    public static FilePreviewFragmentContainer newInstanceDOCS(ResourceId itemFileId, String fileRevisionId, RequestContext requestContext, String publicLinkId, boolean invokedPaginated, boolean invokedFromDAM, CollectionFolder collectionFolder, boolean invokedFromAR, XChatInfo chat, boolean isAnnotationChat, boolean convRowClickDisplayConv, int initialPropsTabId) {
        // Every value is stored under the same keys that onCreate reads back, so the two methods
        // must stay in step.
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.ITEM_RESOURCE_ID", itemFileId);
        args.putString("oracle.wcc.intent.extra.FILE_REVISION_ID", fileRevisionId);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        args.putBoolean("oracle.wcc.intent.extra.EXTRA_PREVIEW_IS_PAGINATION_MODE", invokedPaginated);
        args.putString("oracle.wcc.intent.extra.PUBLIC_LINK_ID", publicLinkId);
        args.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDAM);
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", collectionFolder);
        args.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_AR", invokedFromAR);
        args.putSerializable("osn.intent.chat", chat);
        args.putBoolean("osn.intent.chat.annotation", isAnnotationChat);
        args.putBoolean("osn.intent.conv.row.click.preview.conv.tab", convRowClickDisplayConv);
        // Only a non-negative tab id is stored; onCreate reads the key with a -1 default, so
        // leaving it out means no initial tab.
        if (initialPropsTabId > -1) {
            args.putInt("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", initialPropsTabId);
        }
        FilePreviewFragmentContainer frag = new FilePreviewFragmentContainer();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LOGGER.log(Level.FINE, "FRAGMENT FilePreviewFragmentContainer : onAttach");
        // Without this cast previewActivityInterface stays null; the HUD, the side bar and the
        // bottom toolbar all depend on it.
        if (activity instanceof FilePreviewActivityInterface)
            previewActivityInterface = (FilePreviewActivityInterface) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (afCustomActions != null) {
            outState.putSerializable("oracle.wcc.intent.extra.AF_ACTION_LIST", afCustomActions);
        }
    }

    public ResourceId getPassedInFileResourceId() {
        return passedInFileResourceId;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (NullPointerException e) {
            //Ignore a NullPointerException thrown while the Fragment is being torn down.
        }
    }

    // Managing OTTO events
    private final class GeneralEventHandler {
        /**
         * Reply to GetPreviewTypeTask. An unknown type becomes an error, but only on a visible
         * page. Any other type is stored and, once the file is known, the preview fragment is
         * attached at once; fileReturnedFromServer sets fileInfoObtained before sending the
         * request, so the normal reply takes that path.
         */
        @Subscribe
        public void onPreviewTypeResponse(PreviewTypeResponse event) {
            if (isItemForThisFragment(event.getFileId())) {
                if (event.getPreviewTypeEnum() == PreviewTypeEnum.unknown) {
                    if (fragmentIsVisible) {
                        displayErrorBoilerplate(R.string.document_preview_creation_error);
                    }
                } else {
                    previewTypeResponse = event;
                    if (fileInfoObtained) {
                        addSuitablePreviewFragment();
                    }
                }
            }
        }

        /**
         * Triggered on return of item call to server or item from db cache
         *
         * @param e
         */
        @Subscribe
        public void onItemsRetrieved(ItemsRetrievedCallback e) {
            // Only the first item in the callback is examined. The handledItemRetrieved guard
            // keeps later cache or SDK updates from rebuilding the preview once it is set up;
            // onResume, onItemsMoved and the version banner reset it.
            if (!handledItemRetrieved) { // We need this as we may get a SDK processed update after a preview isn't available.
                Iterator<? extends Item> it = e.items.iterator();
                if (it.hasNext()) {
                    Item docsItemResponse = it.next();
                    if (isItemForThisFragment(docsItemResponse)) {
                        //have i the real item or something we have to read again, to get the info?
                        if (docsItemResponse.isShortcut()) {
                            LOGGER.log(Level.FINE, "Item Retrieved from server/cache : file is a shortcut, getting target file");
                            //This is a shortcut... lets go get the target item!
                            previewObject = new PreviewObject((File) docsItemResponse, true);
                            realItemResourceId = previewObject.getDocsShortcutFile().getResolvedResourceId();
                            ItemCache.instance().getItemAsync(realItemResourceId, 1, 7, requestContext);
                        } else {
                            LOGGER.log(Level.FINE, "Item Retrieved from server/cache : file is a real item, updating UI");
                            // After a shortcut pass the object already exists, so the target file
                            // is put into it rather than replacing it; this keeps
                            // getDocsShortcutFile available for the properties and conversation
                            // actions.
                            if (previewObject == null) {
                                previewObject = new PreviewObject((File) docsItemResponse);
                            } else {
                                previewObject.setDocsFile((File) docsItemResponse);
                            }
                            if (previewObject.isDocsItemAnAsset()) {
                                // Assets need their conversation id first. This fragment is the
                                // task's callback, and onAsyncTaskResponse stores the id and then
                                // continues the same completion path.
                                new GetAssetConversationsTask(FilePreviewFragmentContainer.this).execute(previewObject.getARLanguageVariationSetId());
                            } else if (chatInfoObtained) {
                                handleItemAndChatObtainedFromServers();
                            }//else there should be another event coming with the chat in it soon.
                        }
                    }
                }
            }
        }

        @Subscribe
        public void onItemsRetrievedError(ItemsRetrievedErrorEvent event) {
            // The error is logged for every item, but the permission boilerplate is shown only
            // when the id belongs to this preview, whether or not the page is visible.
            LOGGER.log(Level.SEVERE, "Item , " + event.resourceId.id + ", not retrieved from the server : " + event.failure.errorMsgText);

            if (isItemForThisFragment(event.resourceId)) {
                displayErrorBoilerplate(R.string.browse_error_no_perms);
            }
        }

        @Subscribe
        public void onSyncAsyncTaskFailure(SyncAsyncTaskFailure e) {
            //Check if applies to this Fragment in some way.
            if (e.cause instanceof SyncException) {
                Object[] args = ((SyncException) e.cause).getMessageArguments();
                if (args != null && args.length > 0) {
                    boolean isForThisFragment = false;
                    for (Object arg : args) {
                        if (arg instanceof String && isItemForThisFragment((String) arg)) {
                            isForThisFragment = true;
                            break;
                        }
                    }
                    if (isForThisFragment) {
                        if (fragmentIsVisible) {
                            String errorMessage = e.getErrorMessage();
                            if (errorMessage == null) {
                                errorMessage = getString(R.string.document_preview_creation_error);
                            }
                            displayErrorBoilerplate(errorMessage);
                        }//else do nothing as preview is hiding
                    }
                }
            }
        }

        @Subscribe
        public void onPDFPreviewTypeFailedToBeObtainedEvent(GetPreviewTypeTask.PDFPreviewTypeFailedToBeObtainedEvent event) {
            // A null preview object counts as a match, so a PDF preview-type failure before any
            // item is set still shows the error; otherwise the file id and version must both
            // match.
            if (previewObject == null || previewObject.matchesIds(event.fileResourceId.id, event.versionId)) {
                String errorMessage = event.failure.getErrorMessage();
                if (errorMessage == null) {
                    errorMessage = getString(R.string.document_preview_cant_determine_pdf_preview);
                }
                displayErrorBoilerplate(errorMessage);
            }//else do nothing as we have an old request complete where the file is no longer in consideration
        }

        /**
         * Triggered on return of revision call to server or revision from db cache
         *
         * @param e
         */
        @Subscribe
        public void onRevisionRetrieved(RevisionRetrievedEvent e) {
            // This handler applies only when a specific revision was asked for; the
            // current-version path is driven by onItemsRetrieved instead.
            if (passedInFileRevisionId == null) {
                return;
            }  //Nothing we are passed a full item object
            if (!handledItemRetrieved) { // We need this as we may get a SDK processed update after a preview isn't available.

                // Both the file id (either of its ids) and the exact revision id must match.
                // Example: revision "3" requested, and an event for revision "2" of the same file
                // is ignored.
                if (e.revision.isSameEitherId(passedInFileResourceId) && passedInFileRevisionId.equals(e.revision.getRevisionId())) {
                    previewObject = new PreviewObject(e.revision);
                    if (chatInfoObtained) {
                        handleItemAndChatObtainedFromServers();
                    }
                }
            }
        }

        @Subscribe
        public void onItemUpdated(ItemsUpdatedEvent event) {
            //Redo the fragment load as the metadata has now updated
            for (Item item : event.items) {
                if (isItemForThisFragment(item)) {
                    if (passedInFileRevisionId != null && !passedInFileRevisionId.equals(((File) item).getRevisionId())) {
                        break;
                    }
                    if (previewObject == null) {
                        previewObject = new PreviewObject((File) item);
                    } else {
                        // An asset keeps its conversation id on the file, so carry it over.
                        File oldFile = previewObject.getDocsFile();
                        previewObject.setDocsFile((File) item);
                        if (oldFile != null && previewObject.isDocsItemAnAsset()) {
                            previewObject.setConversationId(oldFile.getConversationId());
                        }
                    }
                    updateMetadata(); // Need to redo the UI for new items details.
                    break;
                }
            }
        }

        @Subscribe
        public void onItemFavorited(ItemFavoritedEvent event) {
            if (previewObject != null && previewObject.isDocsItem()) {
                for (Item updatedItem : event.items) {
                    if (isItemForThisFragment(updatedItem)) {
                        previewObject.getDocsFile().setFavorite(event.favorite);
                        if (isFragmentVisible()) {
                            invalidateOptionsMenu();
                        }
                        break;
                    }
                }
            }
        }

        @Subscribe
        public void onItemNewVersionCreated(ItemNewVersionCreatedEvent event) {
            if (isItemForThisFragment(event.item)) {
                previewObject = new PreviewObject((File) event.item);
                updateMetadata(); // Need to redo the UI for new items details.
            }
        }

        @Subscribe
        public void onItemsUpdatedOnServer(ItemsUpdatedOnServerEvent event) {
            for (Item item : event.items) {
                if (isItemForThisFragment(item)) {
                    previewObject = new PreviewObject((File) item);
                    updateMetadata();
                    break;
                }
            }

        }

        @Subscribe
        public void onUpdateOverlayEvent(UpdateOverlayEvent event) {
            for (Item item : event.items) {
                if (isItemForThisFragment(item)) {
                    if (isFragmentVisible()) {
                        invalidateOptionsMenu();
                    }
                    break;
                }
            }
        }

        @Subscribe
        public void onItemsMoved(ItemsMovedEvent event) {
            for (Item item : event.sourceItems) {
                if (isItemForThisFragment(item)) {
                    if (previewObject != null) {
                        previewObject.setDocsFile(null);
                    }
                    handledItemRetrieved = false;
                    refreshMetadata(); // The parent has changed, so just redo everything.
                }
            }
        }

        @Subscribe
        public void onItemLinksRetrieved(ItemLinksRetrievedEvent event) {
            if (isItemForThisFragment(event.item)) {
                ShareLinkActivity.create(getActivity(), event.item, (ArrayList) event.linksList.getLinks(), event.linksList.getLinksConfig(), requestContext, false);
            }
        }

        @Subscribe
        public void onPublicLinksUpdatedEvent(PublicLinksUpdatedEvent event) {
            if (isItemForThisFragment(event.item) && event.updateReason == PublicLinksUpdatedEvent.UpdateReason.CREATED) {
                ItemActions.sendLink(getActivity(), event.item, event.newLink.getURL());
            }
        }

        @Subscribe
        public void onCustomActionsRetrieved(AFGetActionsTaskResponse event) {
            if (previewObject != null && previewObject.isDocsItem() && previewObject.getDocsFile() != null && isItemForThisFragment(event.item) && event.forMenus) {
                afCustomActions = event.actions;
                invalidateOptionsMenu();
            }
        }

        @Subscribe
        public void onItemDeleted(ItemsDeletedCallback event) {
            // Only a single-item preview activity is closed; in other hosts, such as a pager, a
            // deleted item leaves the page as it is.
            if (!event.items.isEmpty()) {
                boolean isForThisFragment = false;
                for (Item item : event.items) {
                    if (isItemForThisFragment(item)) {
                        isForThisFragment = true;
                        break;
                    }
                }
                if (isForThisFragment && getActivity() instanceof FilePreviewSingleActivity) {
                    //The previewed item is gone, so close the single item preview.
                    getActivity().finish();
                }
            }
        }

        @Subscribe
        public void onAssetApprovedEventEvent(AssetApprovedEvent event) {
            updateMetadataIfEventForThisFile(event);
        }

        @Subscribe
        public void onAssetRejectedEvent(AssetRejectedEvent event) {
            updateMetadataIfEventForThisFile(event);
        }

        /**
         * Non-CAAS events carry document items and update the asset's approval status directly.
         * CAAS-only events carry content item ids, and the status goes either to the asset behind
         * a document or to the CAAS item. The menu is then invalidated so the approve and reject
         * actions reflect the new status.
         */
        private void updateMetadataIfEventForThisFile(AbstractAssetActionEvent event) {
            if (!event.isCAASOnly) {
                for (Item item : event.items) {
                    if (item instanceof Asset && isItemForThisFragment(item)) {
                        ((Asset) previewObject.getDocsFile()).setARApprovalStatus(event.getSyncClientARApprovalStatus());
                        invalidateOptionsMenu();
                    }
                }
            } else {
                if (isCAASEventForThisFragment(event.contentItemIds)) {
                    if (previewObject.isDocsItem()) {
                        ((Asset) previewObject.getDocsFile()).setARApprovalStatus(event.getSyncClientARApprovalStatus());
                    } else {
                        previewObject.getCaasItem().setStatus(event.getCAASApprovalStatus().getName());
                    }
                    invalidateOptionsMenu();
                }
            }
        }

        /**
         * Matching is a case-insensitive suffix test against the asset's CAAS GUID or the item's
         * prefixed id. For example, a stored value "X-abc" matches an event id "ABC". A document
         * that is not an Asset never matches.
         */
        private boolean isCAASEventForThisFragment(List<String> ids) {
            if (previewObject == null) {
                return false;
            }
            if (previewObject.isDocsItem()) {
                if (!(previewObject.getDocsFile() instanceof Asset)) {
                    return false; // false because path of execution would be to not do anything.
                }
                Asset asset = (Asset) previewObject.getDocsFile();
                for (String id : ids) { // update based on the CAAS ID
                    if (StringUtils.endsWithIgnoreCase(asset.getARCaaSGUID(), id)) {
                        return true;
                    }
                }
            } else {// Trivial for CAAS only, match on prefixed id as what is in the preview object is what we want
                for (String id : ids) { // update based on the CAAS ID
                    if (StringUtils.endsWithIgnoreCase(previewObject.getPrefixedId(), id)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Subscribe
        public void onTopLevelChatRetrieved(XChatInfo chatInfo) {
            if (!chatInfoObtained && StringUtils.equals(chat.TopLevelChatID.toString(), chatInfo.ID.toString())) {
                chatInfoObtained = true;
                topLevelChatInfo = chatInfo;
                lAnnotationChatId = topLevelChatInfo.ID.toLong();
                isAnnotationChat = DocsIntentGenerator.isAnnotationChat(chatInfo);
                if (previewObject != null && previewObject.hasItemSet()) { // Only continue once the item has also been obtained.
                    handleItemAndChatObtainedFromServers();
                }
            }
        }

        @Subscribe
        public void onAnnotationSelectedEvent(AnnotationSelectedEvent event) {
            // Selecting an annotation and choosing to view a conversation both lead to the same
            // side-panel opening.
            handleDisplayingConvTab(event.previewObject);
        }

        @Subscribe
        public void ViewConversationSelectedEvent(ViewConversationSelectedEvent event) {
            handleDisplayingConvTab(event.previewObject);
        }

        private void handleDisplayingConvTab(PreviewObject object) {
            // The panel is only opened, never closed, and only for this item, when the side pane
            // is in use and the HUD is showing.
            if (isItemForThisFragment(object.getPrefixedId()) && displayPropertiesInPreview && propertiesSideBarContainer != null && previewActivityInterface.isHUDShowing()) { // Only open the side panel while the HUD is showing.
                openPropertiesSidePanel();
            }
        }

        /**
         * Returns true if the item pass in is what this Fragment is currently displaying or has been asked retrieved info from server to display.
         *
         * @param item
         *         The item to match on.
         *
         * @return true if the the right item, false if not.
         */
        private boolean isItemForThisFragment(Item item) { // Only used currently for DOCS
            //Match against both the resource id and the resolved resource id.
            return (isItemForThisFragment(item.getResourceId()) || isItemForThisFragment(item.getResolvedResourceId()));
        }

        /**
         * Four candidates match: the passed-in id, the resolved shortcut target, and, when a
         * revision was requested, the revision resource id of each. Example: file F with revision
         * "2" accepts F itself and ItemCache.toRevisionResourceId(F, "2").
         */
        private boolean isItemForThisFragment(ResourceId fileResourceIdResponse) {
            ResourceId computedRId = passedInFileRevisionId == null ? null : ItemCache.toRevisionResourceId(passedInFileResourceId, passedInFileRevisionId);
            ResourceId computedRealRId = (realItemResourceId == null || passedInFileRevisionId == null) ? null : ItemCache.toRevisionResourceId(realItemResourceId, passedInFileRevisionId);
            return (fileResourceIdResponse.equals(passedInFileResourceId) || fileResourceIdResponse.equals(realItemResourceId) || (computedRId != null && fileResourceIdResponse.equals(computedRId)) || (computedRealRId != null && fileResourceIdResponse.equals(computedRealRId)));
        }

        /**
         * Returns false until a preview object exists, so failures that arrive earlier are
         * ignored. Document items compare the .id strings of the same four candidates; CAAS items
         * need an exact, case-sensitive match on the prefixed id.
         */
        private boolean isItemForThisFragment(String caasId) {
            if (previewObject == null) {
                return false;
            }
            if (previewObject.isDocsItem()) {
                ResourceId computedRId = passedInFileRevisionId == null ? null : ItemCache.toRevisionResourceId(passedInFileResourceId, passedInFileRevisionId);
                ResourceId computedRealRId = (realItemResourceId == null || passedInFileRevisionId == null) ? null : ItemCache.toRevisionResourceId(realItemResourceId, passedInFileRevisionId);
                return (StringUtils.equals(caasId, passedInFileResourceId.id) ||
                        (realItemResourceId != null && StringUtils.equals(caasId, realItemResourceId.id)) ||
                        (computedRId != null && StringUtils.equals(caasId, computedRId.id)) ||
                        (computedRealRId != null && StringUtils.equals(caasId, computedRealRId.id)));
            } else {
                return StringUtils.equals(caasId, previewObject.getPrefixedId());
            }
        }

    }

    // Managing OTTO events
    private final class WorkflowTaskEventHandler {

        /**
         * Registered only for CAAS previews. The workflow toolbar button is enabled only when the
         * action has reached a finished state and the item has left any active workflow; every
         * other state disables it. The application context stands in when the fragment is
         * detached.
         */
        @Subscribe
        public void onWorkflowActionEvent(EventWorkflowActionStatus eventWorkflowActionStatus) {
            Context context = getContext();
            if (context == null) {
                context = ContentApplication.appCtx();
            }
            String sMsg = WorkflowTasksViewHolderGrid.getWorkflowActionStatusString(context, eventWorkflowActionStatus.getStatus(), null);
            DataWorkflowTasks.log("Preview action!:" + sMsg);
            if (StringUtil.isNotEmpty(sMsg)) {
                // An empty status string shows no toast, but the button state below is updated
                // either way.
                Toast.makeText(context, sMsg, Toast.LENGTH_LONG).show();
            }
            //Enable the workflow action only once the action has finished and the item is no longer in an active workflow.
            WorkflowActionStatus.State status = eventWorkflowActionStatus.getStatus().getState();
            boolean correctState = false;
            switch (status) {
                case ActionCompleteFailed:
                case ActionCompleteSuccess:
                case ActionAssetApproved:
                case ActionAssetRejected:
                case ActionException:
                    correctState = !WorkflowAssetActions.isItemInActiveWorkflowStatus(eventWorkflowActionStatus.getStatus().getItemId());
                    break;
                default:
                    break;
            }
            MenuUtil.setEnabled(context, bottomToolbarMenu.getMenu(), R.id.ar_actionbar_id_workflow, correctState);
        }

        @Subscribe
        public void onTotalNumWorkflowTasksEventObtained(EventTotalNumWorkflowTasks eventTotalNumWorkflowTasks) {
        }


    }

    /**
     * Manage all bus events that are just a straight pass through for the Activity or something to do.
     */
    private final class BusNotificationHandler {

        /**
         * A failure toast is suppressed while the error boilerplate is visible, so one failure is
         * not reported twice.
         */
        @Subscribe
        public void SyncAsyncTaskFailure(SyncAsyncTaskFailure e) {
            if (boilerplateView.getVisibility() != View.VISIBLE) {
                e.showToast(getActivity());
            }
        }

        @Subscribe
        public void onInfectedFileFound(InfectedFileFound infectedFileFound) {
            ItemActions.handleInfectedFile(getActivity(), infectedFileFound.getFile());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scopedBus.register(new GeneralEventHandler());
        scopedBus.register(new BusNotificationHandler());
        getAdvancedPreferences();


        // Evaluated once per creation and later passed to the menu-visibility logic.
        docsServerAvailable = SyncClientManager.isInitialized() && ConnectivityUtils.isNetworkConnected(getActivity());
        Bundle bundle = getArguments();

        passedInCaasId = bundle.getString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID"); // This will be null for paths that have DOCS IDs
        // Only CAAS previews listen for workflow action events.
        if (passedInCaasId != null) {
            scopedBus.register(new WorkflowTaskEventHandler());
        }
        getPassedInWorkflowTaskId = bundle.getString("oracle.wcc.intent.extra.EXTRA_WORKFLOW_TASK_ID"); // not null if Caas item initiated from tasks browser
        passedInFileResourceId = (ResourceId) bundle.getSerializable("oracle.wcc.intent.extra.ITEM_RESOURCE_ID"); // This in CAAS wil be null as we have no DOCS IDs in this path. This will be not null for paths that have DOCS IDs
        passedInFileRevisionId = bundle.getString("oracle.wcc.intent.extra.FILE_REVISION_ID");
        requestContext = (RequestContext) bundle.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        publicLinkId = bundle.getString("oracle.wcc.intent.extra.PUBLIC_LINK_ID");
        invokedFromAR = bundle.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_AR");
        invokedFromDAM = bundle.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM");
        collectionFolder = (CollectionFolder) bundle.getSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION");
        isPaginationMode = bundle.getBoolean("oracle.wcc.intent.extra.EXTRA_PREVIEW_IS_PAGINATION_MODE");

        chat = (XChatInfo) bundle.getSerializable("osn.intent.chat");
        isAnnotationChat = bundle.getBoolean("osn.intent.chat.annotation", false);
        convRowClickDisplayConv = bundle.getBoolean("osn.intent.conv.row.click.preview.conv.tab", false);
        initialPropsTabId = bundle.getInt("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", -1);
        // Example: chat ID 10 with TopLevelChatID 4, so chat 4 is fetched and loading waits for
        // onTopLevelChatRetrieved. If TopLevelChatID is 10 or negative, chat 10 is the annotation
        // chat and the chat counts as obtained at once.
        if (chat != null && chat.ID != null && chat.ConversationID != null) {
            lChatId = chat.ID.toLong();
            conversationId = chat.ConversationID.toString();
            if (chat.TopLevelChatID != null && chat.TopLevelChatID.toLong() > -1 && chat.TopLevelChatID.toLong() != lChatId) { // The top level chat differs, so ask the server for it
                chatInfoObtained = false;
                GetAnnotationChatTask.execute(chat.TopLevelChatID.toString());
            } else {
                chatInfoObtained = true;
                lAnnotationChatId = lChatId;
            }
        }
        // Being opened from a conversation needs a non-negative chat id and a non-blank
        // conversation id. In any other case no chat reply is awaited, so chatInfoObtained is
        // forced true and the item alone completes loading.
        invokedFromConversation = lChatId > -1 && StringUtils.stripToNull(conversationId) != null;
        if (!invokedFromConversation) {
            chatInfoObtained = true;
        }

        if (!isPaginationMode) {
            fragmentIsVisible = true;
        }// Else setUserVisibleHint() tells us when we are shown.

        if (passedInCaasId != null) {
            LOGGER.log(Level.FINE, "FilePreviewFragmentContainer : onCreate : CAAS ITEM : caasID = " + passedInCaasId + " isPaginationMode = " + isPaginationMode + ", fragmentIsVisible = " + fragmentIsVisible);
        } else {
            LOGGER.log(Level.FINE, "FilePreviewFragmentContainer : onCreate : DOCS item : fileId = " + passedInFileResourceId.id + " isPaginationMode = " + isPaginationMode + ", fragmentIsVisible = " + fragmentIsVisible);
        }

        // A saved list wins over one bundled in the arguments; if neither has one, the actions are
        // fetched after the item loads.
        if (savedInstanceState != null && savedInstanceState.containsKey("oracle.wcc.intent.extra.AF_ACTION_LIST")) {
            afCustomActions = (ArrayList<AFAction>) savedInstanceState.getSerializable("oracle.wcc.intent.extra.AF_ACTION_LIST");
        } else if (bundle.containsKey("oracle.wcc.intent.extra.AF_ACTION_LIST")) {
            afCustomActions = (ArrayList<AFAction>) bundle.getSerializable("oracle.wcc.intent.extra.AF_ACTION_LIST");
        }
        managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
    }

    /**
     * Read once per creation; changing these preferences affects new previews, not one already on
     * screen.
     */
    private void getAdvancedPreferences() {
        ApplicationPreferencesCache pref = ApplicationPreferencesCache.instanceOf();
        displayPropertiesForDocs = pref.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DISPLAY_PROPERTIES_IN_PREVIEW_FOR_DOCS);
        displayBottomToolbarForDocs = pref.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_TOOLBAR_AT_BOTTOM_OF_PREVIEW_FOR_DOCS);
        serverSupportsNonBIDIPdfHTMLPreview = SyncClientManager.supportsFeature(Feature.NON_BIDI_PDF_HTML5_PREVIEWS);
        if (serverSupportsNonBIDIPdfHTMLPreview) {
            pdfAskServerWhichViewer = ApplicationPreferencesCache.instanceOf().getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_PDF_VIEWER_ASK_SERVER);
            pdfAlwaysUseBITMAPViewer = ApplicationPreferencesCache.instanceOf().getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_PDF_VIEWER_ALWAYS_USE_BITMAP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Turning the options menu on lets onCreateOptionsMenu and onPrepareOptionsMenu run for
        // this fragment.
        setHasOptionsMenu(true);//so we can get the menu optons
        View view = inflater.inflate(R.layout.file_preview_fragment_container, viewGroup, false); // Inflate the layout for this fragment
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerLayout = (FrameLayout) view.findViewById(R.id.frame_to_contain_file_specific_type_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.view_pager_page_progress_bar);
        boilerplateView = (BoilerplateView) view.findViewById(android.R.id.empty);
        boilerplateData = new BoilerplateView.SimpleBoilerplateViewData();
        boilerplateView.setData(boilerplateData);
        versionBanner = (TextView) getActivity().findViewById(R.id.revision_banner);

        externalUserBannerStub = (ViewStub) getActivity().findViewById(R.id.osn_stub_id_external_user);
        // Set up the properties side bar. Its visibility is set in updateMetadata depending on the user preference.
        propertiesSideBarContainer = view.findViewById(R.id.properties_side_bar_container);
        propertiesSideBar = view.findViewById(R.id.properties_side_bar);
        if (propertiesSideBarContainer != null && previewActivityInterface != null) {
            // Registering the side bar as a HUD item makes it slide out to the right when the HUD
            // hides.
            previewActivityInterface.addItemToHUDItems(new AbstractFilePreviewActivity.HUDControllerItem(propertiesSideBarContainer, AbstractFilePreviewActivity.HudAnimationDirection.RIGHT, true));
        }

        bottomToolbar = (Toolbar) view.findViewById(R.id.preview_bottom_toolbar);
        // The bottom toolbar's own menu; onCreateOptionsMenu inflates into it and its clicks are
        // routed back through onOptionsItemSelected.
        bottomToolbarMenu = (ActionMenuView) bottomToolbar.findViewById(R.id.amvMenu);

        externalUserBannerEnabled = !CloudDocumentsApplication.isExternalUserWarningDisabled(getActivity());

    }

    /**
     * A negative id means "no warning", which is what getExternalAccessWarningId returns. A
     * ViewStub inflates once and then loses its parent, so later calls reuse externalUserBanner;
     * if the stub is already gone and the banner is unknown here, nothing is shown.
     */
    public void showExternalUserWarning(int warningTextStringId) {
        // show a banner warning that external users can access the file
        if ((externalUserBannerStub != null) && (warningTextStringId >= 0) && externalUserBannerEnabled) {
            if (externalUserBanner == null && externalUserBannerStub.getParent() != null) {
                externalUserBanner = externalUserBannerStub.inflate();
            }
            if (externalUserBanner == null) {
                return;
            }
            externalUserBannerClose = (ImageView) externalUserBanner.findViewById(R.id.external_user_close);
            externalUserBannerClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    externalUserBanner.setVisibility(View.GONE);
                }
            });
            externalUserTextView = (TextView) externalUserBanner.findViewById(R.id.external_user_banner_text);
            // LinkMovementMethod makes any links in the warning text clickable.
            externalUserTextView.setText(getText(warningTextStringId));
            externalUserTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BackChannelService.enterOSNScreen();
        if (fragmentIsVisible) {
            versionBanner.setVisibility(View.GONE);
        }
        handledItemRetrieved = false;
        refreshMetadata(); // Startup a fragment
    }

    /**
     * Kicks off a reload of the previewed item's metadata, from CAAS or DOCS depending on what was passed in.
     */
    protected void refreshMetadata() {
        // A blank CAAS id counts as absent, so it takes the document path.
        if (StringUtils.stripToNull(passedInCaasId) != null) {
            refreshMetadataCAAS(passedInCaasId);
        } else {
            refreshMetadataDOCS();
        }
    }

    /**
     * The fetch runs on an io thread and the result is delivered on the main thread, where views
     * can be touched.
     */
    private void refreshMetadataCAAS(String caasId) {
        Single.create(new GetCaasItem(managementClient, caasId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCaasItemObtained, this::onContentItemFailed);
    }

    /**
     * The first load builds the preview object and needs the language-variation set id, taken from
     * the item when present and fetched otherwise; conversations are then fetched from it. Later
     * loads only swap in the new item and finish loading if the chat is ready.
     */
    private void onCaasItemObtained(CaasItem caasItem) {
        PreviewFragmentAdvancedVideo.logSevere("onCaasItemObtained");
        if (previewObject == null || previewObject.getDocsFile() == null) {
            previewObject = new PreviewObject(caasItem);
            CaasItem item = previewObject.getCaasItem();
            if (item.getVarSetId() != null) {
                caasItemVariationsObtainedFromServer(item.getVarSetId());
            } else {
                Single.create(new GetItemLanguageVariations(managementClient, item.getId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> caasItemVariationsObtainedFromServer(res.getSetId()), this::onContentItemFailed);
            }
        } else {
            previewObject.setCaasItem(caasItem);
            if (chatInfoObtained) {
                handleItemAndChatObtainedFromServers();
            }
        }
    }

    /**
     * Every CAAS fetch or task failure ends in the generic creation-error boilerplate.
     */
    private void onContentItemFailed(Throwable e) {
        if (e instanceof ContentException) {
            s_logger.severe("SDK error:" + ((ContentException) e).getVerboseErrorMessage());
        }
        if (e != null && e.getCause() != null) {
            e.getCause().printStackTrace();
        }
        displayErrorBoilerplate(R.string.document_preview_creation_error);
    }

    /**
     * Nothing is fetched while a docs file is already loaded; the reply arrives on the bus as
     * ItemsRetrievedCallback or RevisionRetrievedEvent.
     */
    private void refreshMetadataDOCS() {
        if (previewObject == null || previewObject.getDocsFile() == null) {
            int accessType;
            // The access type used to fetch the item:
            // - if invoked from AR, then 3 for the current version or 4 for a revision
            // - otherwise, 1 for the current version or 2 for a revision
            if (invokedFromAR) {
                accessType = passedInFileRevisionId == null ? 3 : 4;
            } else {
                accessType = passedInFileRevisionId == null ? 1 : 2;
            }

            ResourceId targetRid;
            // Current-version access types use the plain resource id, and revision types combine
            // it with the revision. Example: revision "3" outside AR gives type 2 and
            // toRevisionResourceId(id, "3").
            if (accessType == 1 || accessType == 3 || accessType == 0) {
                targetRid = passedInFileResourceId;
            } else {
                //we want a particular revision of a file, so combine its resource id and revision id.
                targetRid = ItemCache.toRevisionResourceId(passedInFileResourceId, passedInFileRevisionId);
            }
            ItemCache.instance().getItemAsync(targetRid, accessType, 7, requestContext);
        }

    }

    /**
     * Stores the set id on the preview object; the conversation lookup that follows reports back
     * to onAsyncTaskResponse.
     */
    private void caasItemVariationsObtainedFromServer(String varSetId) {
        previewObject.setCaasItemLanguageVarSetId(varSetId);
        new GetAssetConversationsTask(this)
                .execute(varSetId);
    }

    @Override
    public void onAsyncTaskResponse(int taskId, Bundle result) {
        long conversationId = result.getLong("osn.intent.conversation.id");
        previewObject.setConversationId(conversationId);
        if (chatInfoObtained) {
            handleItemAndChatObtainedFromServers();
        }
    }

    @Override
    public void onAsyncTaskError(int taskId, ResultType resultType, Bundle taskParams, Exception exception, int errorResourceId) {
        onContentItemFailed(exception);
    }

    @Override
    public void onPause() {
        super.onPause();
        BackChannelService.exitOSNScreen();
    }

    @Override
    public boolean isDisplayPropertiesInPreview() {
        return displayPropertiesInPreview;
    }

    @Override
    public boolean isBottomToolbarUsed() {
        // True only when updateMetadata chose to show the toolbar and the toolbar view exists; the
        // show and hide methods do nothing otherwise.
        return displayBottomToolbar && bottomToolbar != null;
    }

    @Override
    public void hideBottomToolbar() {
        if (isBottomToolbarUsed()) {
            bottomToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBottomToolbar() {
        if (isBottomToolbarUsed()) {
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Use this to consolidate the processing of when both the file and chat data has returned from server. The issue being that we have multiple different paths this is being called from.
     */
    private void handleItemAndChatObtainedFromServers() {
        updateMetadata();
        fileReturnedFromServer();
        if (previewObject.isDocsItem() && afCustomActions == null) {
            AFGetActionsTask.getCustomActions(getActivity(), previewObject.getDocsFile(), true);
        }
        handledItemRetrieved = true;
        chatInfoObtained = true;
    }

    /**
     * Updated the contextual metadata for what can be a new file item with new information
     */
    private void updateMetadata() {
        // Returns early until a file or CAAS item is present, since the rest reads item details.
        if (!previewObject.hasItemSet()) {
            return;
        }
        boolean isFile = previewObject.isDocsItemTypeFile();
        // Non-file items always get properties and the bottom toolbar; files follow the advanced
        // preferences.
        boolean displayProperties = isFile ? displayPropertiesForDocs : true;
        displayPropertiesInPreview = (propertiesSideBarContainer != null && displayProperties);
        // In landscape the side panel opens automatically once per container. Example: landscape,
        // opened from a conversation, and neither a row click nor an annotation chat, so the panel
        // stays closed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!handledInitialStateOfProp) {
                if (displayPropertiesInPreview) {
                    if (invokedFromConversation) {
                        if (convRowClickDisplayConv || isAnnotationChat) { // From a conversation, only open for conv row clicks or annotation chats
                            openPropertiesSidePanel();
                        }
                    } else {
                        openPropertiesSidePanel();
                    }

                }
            }
        }
        // The flag is set even in portrait, so turning to landscape later never opens the panel
        // automatically.
        handledInitialStateOfProp = true;
        displayBottomToolbar = isFile ? displayBottomToolbarForDocs : true;
        displayBottomToolbar = bottomToolbar != null && displayBottomToolbar;
        // While the child is in annotations mode the toolbar listener is not installed and the
        // toolbar is not shown here.
        boolean isInAnnotationsMode = mChildFragment != null && mChildFragment.isInAnnotationsMode();
        if (displayBottomToolbar && !isInAnnotationsMode) {
            // Bottom toolbar taps go through the same options handling as action bar items, so
            // both share one dispatch order.
            bottomToolbarMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return FilePreviewFragmentContainer.this.onOptionsItemSelected(item);
                }
            });

            bottomToolbar.setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
        // Title, accessibility announcement and banners are updated only on the visible, resumed
        // page, so off-screen pager pages leave the shared activity views alone.
        if (isFragmentVisible()) {
            updateActionBar();
            announceFileName();
            if (isFile) { // banners are only shown for files
                showExternalUserWarning(getExternalAccessWarningId(previewObject.getDocsFile()));
                // The banner shows the displayed revision number and the latest active revision
                // id.
                if (previewObject.isPreviewingCurrentVersion()) {
                    versionBanner.setVisibility(View.GONE);
                } else {
                    versionBanner.setVisibility(View.VISIBLE);
                    final File displayingFile = previewObject.getDocsFile();
                    versionBanner.setText(getString(R.string.version_preview_banner_text_cloud, displayingFile.getRevisionNumber(), displayingFile.getLatestActiveRevisionId()));
                    versionBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switch to the current version on click
                            previewObject.setDocsFile(null);
                            passedInFileRevisionId = null;
                            handledItemRetrieved = false;
                            refreshMetadata();
                        }
                    });

                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean visibilityPreviouslyCalled = fragmentIsVisible;
        boolean isVisibleToUserDueToHidden = visibilityPreviouslyCalled && !isVisibleToUser; // was visible, now hidden
        boolean isVisibleToUserDueToShown = !visibilityPreviouslyCalled && isVisibleToUser; // was hidden, now visible
        fragmentIsVisible = isVisibleToUser;
        if (isVisibleToUser && this.isResumed()) {
            updateActionBar();
            announceFileName();
        }
        if (mChildFragment != null) {
            if (isVisibleToUserDueToHidden) {
                mChildFragment.hiding();
            } else if (isVisibleToUserDueToShown) {
                mChildFragment.showing();
            }
        }
    }

    /**
     * Announces the name of the previewed file for accessibility services, if they are enabled.
     */
    private void announceFileName() {
        String fileName = (previewObject != null ? previewObject.getName() : null);
        if (fileName != null) {
            AccessibilityManager manager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (!manager.isEnabled()) {
                return;
            }
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(getClass().getName());
            event.setPackageName(getActivity().getPackageName());
            event.getText().add(getString(R.string.file_preview_accessibility_announcement, fileName));
            manager.sendAccessibilityEvent(event);
        }
    }

    /**
     * The title and menus change only when the preview object gives a title, so an early call
     * leaves the previous title.
     */
    private void updateActionBar() {
        String title = previewObject != null ? previewObject.getPreviewScreenTitle() : null;// Only update title if we have valid title to set.
        if (title != null) {
            getSupportActionBar().setTitle(title);
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Steps to be taken when a file arrives from the server. Get the Fragment sorted right for it.
     */
    private void fileReturnedFromServer() {
        fileInfoObtained = true;
        int stringIdOfPermanentFailure = 0;
        if (previewObject.isDocsItem() && previewObject.isEncryptedPDFFile()) {
            File file = previewObject.getDocsFile();
            if (hasPreviousPreviewRequestFailed(previewObject.getDocsFile())) {
                stringIdOfPermanentFailure = R.string.document_preview_not_available_error;
            } else {
                if (!hasPreviousPreviewOrThumbnail(file) && !SyncClientManager.allowEncryptedPDFPreview()) {
                    stringIdOfPermanentFailure = R.string.notification_preview_blocked_encrypted_pdf;
                }
            }
        }
        if (stringIdOfPermanentFailure > 0) {
            displayErrorBoilerplate(stringIdOfPermanentFailure);
        } else {
            if (previewObject.isPDFFile() && serverSupportsNonBIDIPdfHTMLPreview && pdfAskServerWhichViewer && !previewTypeObtained) {
                GetPreviewTypeTask.createAndExecute(previewObject, requestContext);
            } else {
                addSuitablePreviewFragment();
            }
        }
    }

    /**
     * Example: rendition1 "p" and rendition2 null give true; both "X" give false. The comparison
     * ignores case.
     */
    public static boolean hasPreviousPreviewOrThumbnail(File file) { // True if either rendition is set to D or P
        String rendition1 = file.getRendition1();
        String rendition2 = file.getRendition2();
        return ((StringUtils.stripToNull(rendition1) != null && (StringUtils.equalsIgnoreCase(rendition1, "D") || StringUtils.equalsIgnoreCase(rendition1, "P"))) || (StringUtils.stripToNull(rendition2) != null && (StringUtils.equalsIgnoreCase(rendition2, "D") || StringUtils.equalsIgnoreCase(rendition2, "P"))));
    }

    /**
     * A null file never counts as failed; otherwise checkAny tests the file's flags against the
     * preview-failure mask.
     */
    public static boolean hasPreviousPreviewRequestFailed(File file) {
        if (file == null) {
            return false;
        }
        return Flags.checkAny(file.getFlags(), 16384); // preview generation failed flag
    }

    /**
     * Consulted only when html5ViewerSSOnly is set; List.contains compares the extension exactly.
     */
    private static final List<String> HTML5_PREVIEW_EXTENSIONS = Arrays.asList("xls", "xlsx");
    //Extensions that are never shown with the HTML5 viewer
    private static final List<String> HTML5_PREVIEW_ALL_EXCLUDED_EXTENSIONS = Arrays.asList("numbers", "key", "pages", "mid", "zip", "pdf", "ogg", "flv");
    /**
     * Chooses between the HTML SVG fragment and the WebP/SVG bitmap fragment for SVG files; when
     * false, the bitmap one is used.
     */
    private boolean USE_HTML_VIEWER_FOR_SVGS = false;

    /**
     * Adds the right preview type fragment based on the object that we are handling for preview.
     */
    private void addSuitablePreviewFragment() {
        if (displayPropertiesInPreview) {
            setSidePaneFragment();
        }
        FilePreviewFragmentInterface existingFragment = null;
        FragmentManager childFragmentManager = getChildFragmentManager();
        existingFragment = (FilePreviewFragmentInterface) childFragmentManager.findFragmentByTag(PREVIEW_FRAGMENT_TAG); // Load up the current child fragment if any in order to work out if its a fit for the
        mChildFragment = getFilePreviewFragment(existingFragment);// content of the view we have.
        if (mChildFragment != null) {
            LOGGER.log(Level.FINE, "FilePreviewFragmentContainer : fileReturnedFromServer, child fragment class = " + mChildFragment.getClass().getSimpleName());
            if (existingFragment == null) {// I Have no previous Fragment. So a new Fragment is getting created and therefore I add it.
                childFragmentManager.beginTransaction().add(containerLayout.getId(), (Fragment) mChildFragment, PREVIEW_FRAGMENT_TAG).commit();
            } else if (mChildFragment != existingFragment) {
                existingFragment.hiding();
                childFragmentManager.beginTransaction().replace(containerLayout.getId(), (Fragment) mChildFragment, PREVIEW_FRAGMENT_TAG).commit();
            }
        } else {
            LOGGER.log(Level.FINE, "FilePreviewFragmentContainer : Child Preview Fragment is NULL!!!");
        }
    }

    /**
     * Set up the default side pane fragment.
     */
    private void setSidePaneFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment fragment = childFragmentManager.findFragmentByTag(PROPERTIES_SIDE_BAR_FRAGMENT_TAG);
        if (fragment == null) {
            if (previewObject.isInTrash()) {
                fragment = TrashFilePropertiesFragment.newInstance(previewObject.getDocsFile());
            } else {
                if (!previewObject.isDocsItem()) {
                    fragment = ARAssetTabbedDetailsFragment.newInstanceForCaasPreview(previewObject.getCaasItem(), previewObject.isContentItem(), previewObject.getARLanguageVariationSetId(), initialPropsTabId);
                } else {
                    fragment = ItemDetailsTabbedFragment.newInstanceForPreview(previewObject.getDocsFile(), requestContext, invokedFromDAM, collectionFolder, initialPropsTabId, lChatId);
                }
            }
            if (propertiesSideBar != null) {
                childFragmentManager.beginTransaction()
                        .replace(R.id.properties_side_bar, fragment, PROPERTIES_SIDE_BAR_FRAGMENT_TAG)
                        .commit();
            }
        }
    }

    /**
     * Picks the preview fragment suitable for the viewer type of the {@link #previewObject}.
     *
     * @param existingFragment
     *         The existing fragment as obtained from the childfragmentmanager.
     * @return The existing fragment if it still fits, otherwise a new one.
     */
    private FilePreviewFragmentInterface getFilePreviewFragment(FilePreviewFragmentInterface existingFragment) {
        FilePreviewFragmentInterface newFragment = existingFragment;//defaults
        boolean createNew = (existingFragment == null || !existingFragment.isFragmentForFile(previewObject.getPrefixedId(), previewObject.getRevisionId()));

        PreviewObject.ViewerType viewerType = previewObject.getViewerType();
        switch (viewerType) {
            case CONTENT_ITEM:
                if (createNew || !(existingFragment instanceof PreviewFragmentContentItem)) {
                    newFragment = PreviewFragmentContentItem.newInstance(previewObject, publicLinkId, requestContext, lAnnotationChatId, conversationId, isAnnotationChat, displayBottomToolbar);
                }
                break;
            case VIDEO:
                if (createNew || !(existingFragment instanceof PreviewFragmentVideo)) {
                    newFragment = PreviewFragmentVideo.newInstance(previewObject, publicLinkId, requestContext);
                }
                break;
            case VIDEO_ADVANCED:
                if (createNew || !(existingFragment instanceof PreviewFragmentAdvancedVideo)) {
                    newFragment = PreviewFragmentAdvancedVideo.newInstance(previewObject, publicLinkId, requestContext, managementClient);
                }
                break;
            case AUDIO:
                if (createNew || !(existingFragment instanceof PreviewFragmentAudio)) {
                    newFragment = PreviewFragmentAudio.newInstance(previewObject, publicLinkId, requestContext);
                }
                break;
            default:
                newFragment = getDocumentFragment(existingFragment, createNew);
                break;
        }
        return newFragment;
    }

    /**
     * The viewer is picked in priority order: WebP, SVG, spreadsheet-only HTML5, PDF rules, then
     * images and excluded extensions use bitmap, and everything else uses HTML5. Examples:
     * "report.docx" goes to HTML5, "photo.png" to bitmap, and a name without an extension to
     * bitmap. The annotations mode of the existing fragment is carried into a new one.
     */
    private FilePreviewFragmentInterface getDocumentFragment(final FilePreviewFragmentInterface existingFragment, boolean createNew) {
        FilePreviewFragmentInterface newFragment = existingFragment;//defaults
        boolean inAnnotationsMode = existingFragment != null && existingFragment.isInAnnotationsMode();
        String fileName = previewObject.getName();
        String mimeType = MimeTypeUtil.getMimeTypeFromFileName(fileName);
        boolean useHTML5Viewer = false;
        String fileExtension = previewObject.getFileExtension();
        boolean useWebpSVGViewer = false;
        boolean useSVGViewer = false;
        PreviewStatus previewStatus = null;
        String previewURL = null;
        if (StringUtils.stripToNull(fileExtension) != null) { // without a file extension the bitmap viewer is used
            if (previewObject.isWebpFile()) {
                useWebpSVGViewer = true;
            } else if (previewObject.isSVGFile()) {
                useSVGViewer = true;
            } else if (html5ViewerSSOnly) {
                useHTML5Viewer = HTML5_PREVIEW_EXTENSIONS.contains(fileExtension);
            } else if (previewObject.isPDFFile()) {
                // Without server support, PDFs always use the bitmap viewer. With support, the
                // server's answer decides when one was asked for and received; otherwise the
                // bitmap preference does.
                if (!serverSupportsNonBIDIPdfHTMLPreview) {
                    useHTML5Viewer = false;
                } else if (pdfAskServerWhichViewer && previewTypeResponse != null) {
                    useHTML5Viewer = (previewTypeResponse.getPreviewTypeEnum() == PreviewTypeEnum.html5);
                    previewURL = previewTypeResponse.getHTMLPreviewURL();
                    //Extract the pre supplied bitmap details
                    if (previewTypeResponse.isBitmapPreviewIsAlreadyStored()) {
                        previewStatus = previewTypeResponse.getBitmapPreviewStatus();
                    }
                } else {
                    useHTML5Viewer = !pdfAlwaysUseBITMAPViewer;
                }
            } else if (StringUtils.startsWith(mimeType, "image") || HTML5_PREVIEW_ALL_EXCLUDED_EXTENSIONS.contains(fileExtension)) {
                useHTML5Viewer = false;
            } else {
                useHTML5Viewer = true;
            }
        }

        LOGGER.log(Level.FINE, fileName + "\nSS Only = " + html5ViewerSSOnly + "\n\nUse HTML5 Preview = " + useHTML5Viewer);
        if (useHTML5Viewer) {
            if (createNew || !(existingFragment instanceof PreviewFragmentHTML5)) {
                newFragment = PreviewFragmentHTML5.newInstance(previewObject, requestContext, invokedFromDAM, collectionFolder, lAnnotationChatId, conversationId, isAnnotationChat, inAnnotationsMode, previewURL, displayBottomToolbar);
            }
        } else if (useWebpSVGViewer) {
            if (createNew || !(existingFragment instanceof PreviewFragmentBitmapWebpSVG)) {
                newFragment = PreviewFragmentBitmapWebpSVG.newInstance(previewObject, requestContext, invokedFromDAM, collectionFolder, lAnnotationChatId, conversationId, isAnnotationChat, inAnnotationsMode);
            }
        } else if (useSVGViewer) {
            if (USE_HTML_VIEWER_FOR_SVGS) {
                if (createNew || !(existingFragment instanceof PreviewFragmentHTMLSVG)) {
                    LOGGER.log(Level.FINE, "*** SVG PREVIEW *** Using PreviewFragmentHTMLSVG");
                    newFragment = PreviewFragmentHTMLSVG.newInstance(previewObject, requestContext, invokedFromDAM, collectionFolder, lAnnotationChatId, conversationId, isAnnotationChat, inAnnotationsMode);
                }
            } else {
                if (createNew || !(existingFragment instanceof PreviewFragmentBitmapWebpSVG)) {
                    LOGGER.log(Level.FINE, "*** SVG PREVIEW *** Using PreviewFragmentBitmapWebpSVG");
                    newFragment = PreviewFragmentBitmapWebpSVG.newInstance(previewObject, requestContext, invokedFromDAM, collectionFolder, lAnnotationChatId, conversationId, isAnnotationChat, inAnnotationsMode);
                }
            }
        } else {
            if (createNew || !(existingFragment instanceof PreviewFragmentBitmap)) {// Fall back to the normal bitmap preview.
                newFragment = PreviewFragmentBitmap.newInstance(previewObject, requestContext, invokedFromDAM, collectionFolder, lAnnotationChatId, conversationId, isAnnotationChat, inAnnotationsMode, previewStatus, displayBottomToolbar);
            }
        }
        return newFragment;
    }

    /**
     * These two calls swap the progress bar and the preview container, so exactly one of them is
     * showing.
     */
    @Override
    public void contentLoaded() {
        progressBar.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void contentLoading() {
        progressBar.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.GONE);
    }

    /**
     * @return Whether the fragment is considerable visible to the user
     */
    @Override
    public boolean isFragmentVisible() {// Visible when marked visible and resumed
        return fragmentIsVisible && this.isResumed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (isFragmentVisible()) {
            // gracefully handle situations when this method gets called before we've downloaded metadata for this file
            if (previewObject != null && previewObject.hasItemSet()) {

                // Determine if an asset or file and inflate correct menu.
                boolean isAsset = previewObject.isAsset();
                int menu_resource = isAsset ? R.menu.file_previewer_actionbar_menu_assets : R.menu.file_previewer_actionbar_menu;
                if (displayBottomToolbar) {
                    menu_resource = isAsset ? R.menu.file_previewer_split_actions_actionbar_menu_assets : R.menu.file_previewer_split_actions_actionbar_menu;
                }
                inflater.inflate(menu_resource, menu);

                if (afCustomActions != null) {
                    int i = 0;
                    for (AFAction action : afCustomActions) {
                        menu.add(0, i, 0, StringUtils.stripToNull(action.getDisplayName()) != null ? action.getDisplayName() : action.getName());
                        actionToMenuIds.put(i, action.getId());
                        i++;
                    }
                }

                boolean isUsingBottomToolbar = mChildFragment != null && mChildFragment.isInAnnotationsMode();
                if (displayBottomToolbar && !isUsingBottomToolbar) {
                    bottomToolbar.setVisibility(View.VISIBLE);
                    // The toolbar menu is cleared before inflating, because this method can run
                    // many times and would otherwise add duplicate items.
                    bottomToolbarMenu.getMenu().clear();
                    int new_menu_resource = isAsset ? R.menu.file_previewer_split_actions_bottom_toolbar_menu_assets : R.menu.file_previewer_split_actions_bottom_toolbar_menu;
                    inflater.inflate(new_menu_resource, bottomToolbarMenu.getMenu());

                    // The toolbar is added to the HUD items so it slides down when the HUD hides.
                    AbstractFilePreviewActivity.HUDControllerItem item = new AbstractFilePreviewActivity.HUDControllerItem(bottomToolbar, AbstractFilePreviewActivity.HudAnimationDirection.DOWN, true);
                    previewActivityInterface.addItemToHUDItems(item);
                }
            }
        }
        if (mChildFragment != null) {
            Menu bottomToolbarActionMenuViewMenu = bottomToolbarMenu != null ? bottomToolbarMenu.getMenu() : null;
            mChildFragment.handleAddingToOptionsMenus(menu, bottomToolbarActionMenuViewMenu, inflater);
        }
    }


    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean isUsingBottom = isDisplayPropertiesInPreview();
        boolean isHUDShowing = !isUsingBottom && previewActivityInterface.isHUDShowing();
        // Only the visible page sets up the options.
        if (isFragmentVisible() && previewObject != null && previewObject.hasItemSet()) {
            ItemActions.setPropertiesAndPreviewMenuItemsVisibility(menu, previewObject, requestContext, docsServerAvailable, invokedFromDAM, collectionFolder, isHUDShowing);
            MenuUtil.setVisible(menu, R.id.athena_actionbar_id_goto_parent_folder, !invokedFromDAM && !invokedFromAR && !ItemActions.isPublicLinkAccess(requestContext));//fine to do this on both
            //Now do the properties side menus
            if (displayPropertiesInPreview) {
                // Exactly one of the open and close properties items is shown, depending on
                // whether the panel is open.
                boolean isCurrentPropertiesVisible = propertiesSideBarContainer.getVisibility() == View.VISIBLE;
                MenuUtil.setVisible(menu, R.id.athena_id_action_properties_close, isCurrentPropertiesVisible);
                MenuUtil.setVisible(menu, R.id.athena_id_action_properties, !isCurrentPropertiesVisible);
            }
            if (displayBottomToolbar) {
                ItemActions.setPropertiesAndPreviewMenuItemsVisibility(bottomToolbarMenu.getMenu(), previewObject, requestContext, docsServerAvailable, invokedFromDAM, collectionFolder, isHUDShowing);
                ItemActions.setARApproveRejectActionsVisibility(getContext(), bottomToolbarMenu.getMenu(), previewObject, requestContext);
            }
            if (mChildFragment != null) {
                if (bottomToolbarMenu != null) {
                    mChildFragment.handlePreparingOptionsMenus(menu, bottomToolbarMenu.getMenu());
                } else {
                    mChildFragment.handlePreparingOptionsMenus(menu);
                }
            }

            if (bottomToolbarMenu != null) {
                int size = bottomToolbarMenu.getMenu().size();
                boolean isAnyVisible = false;
                // The loop stops at the first visible item, so isAnyVisible stays false only when
                // every item is hidden.
                for (int index = 0; index < size; index++) {
                    isAnyVisible = bottomToolbarMenu.getMenu().getItem(index).isVisible();
                    if (isAnyVisible) {
                        break;
                    }
                }
                if (!isAnyVisible) {
                    hideBottomToolbar();
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton actionButton) {
        boolean isActionHandled = false;
        // Only the visible page handles the options.
        if (isFragmentVisible()) {
            int i = item.getItemId();
            if ((i == R.id.athena_id_action_properties ||
                    i == R.id.athena_id_action_properties_close)
                    && displayPropertiesInPreview
                    && propertiesSideBarContainer != null) {
                updatePropertiesSideBarVisibility();
                isActionHandled = true;
            } else if (i == R.id.athena_id_action_open || i == R.id.athena_id_action_send) {
                // With a pinned revision, open and send act on a File copy carrying that revision
                // id, not on the current version; without one they fall through to the general
                // handling.
                if (passedInFileRevisionId != null) {
                    File docsFileForAction = previewObject.getDocsFile();
                    // If we have been passed a specific revision id then do the action on that revision not the 'current version'
                    File fileToHandle = new File(docsFileForAction.getServerAccountId(), docsFileForAction.getId());
                    fileToHandle.setRevisionId(passedInFileRevisionId);
                    fileToHandle.setFormat(docsFileForAction.getFormat());
                    fileToHandle.setName(docsFileForAction.getName());
                    return ItemActions.handle(getActivity(), fileToHandle, i, requestContext, invokedFromDAM, collectionFolder);
                }
            }
            if (!isActionHandled) {
                if (previewObject.isDocsItem()) {
                    File previewObjectDocsFile;
                    // Properties, and DAM conversations, use the shortcut file itself; all other
                    // actions use the resolved target file.
                    if (i == R.id.athena_id_action_properties && previewObject.getDocsShortcutFile() != null) {
                        previewObjectDocsFile = previewObject.getDocsShortcutFile();
                    } else if (i == R.id.osn_actionbar_id_view_conversation && invokedFromDAM && collectionFolder != null && previewObject.getDocsShortcutFile() != null) {
                        // Open Conv tab and pass DAM asset
                        previewObjectDocsFile = previewObject.getDocsShortcutFile();
                    } else {
                        previewObjectDocsFile = previewObject.getDocsFile();
                    }
                    isActionHandled = ItemActions.handle(getActivity(), previewObjectDocsFile, i, requestContext, invokedFromDAM, collectionFolder);
                    if (!isActionHandled) {
                        isActionHandled = ItemActions.handleARActions(getActivity(), i, Collections.singletonList(previewObjectDocsFile), true);
                    }
                    if (!isActionHandled) {
                        // Only ids added for custom actions are in the map; other ids look up null
                        // before being handed to the action framework.
                        String actionId = actionToMenuIds.get(i);
                        isActionHandled = AFApplicationManager.onActionSelected(getActivity(), actionId, previewObject.getDocsFile(), requestContext);
                    }
                } else {
                    if (i == R.id.athena_id_action_properties) {
                        ItemActions.showFullScreenItemPropertiesCAAS(getActivity(), previewObject, -1, null);
                    } else if (i == R.id.osn_actionbar_id_view_conversation) {
                        ItemActions.handleGoToFullScreenConvDetailsCAAS(getActivity(), previewObject.getCaasItem(), previewObject.getConversationId(), previewObject.getARLanguageVariationSetId(), null);
                    } else {
                        // CAAS AR actions receive the workflow task id passed in from the tasks
                        // browser.
                        isActionHandled = ItemActions.handleARActionsCAAS(getActivity(), i, Collections.singletonList(previewObject.getCaasItem()), getPassedInWorkflowTaskId, true);
                    }
                }
            }

            if (!isActionHandled && mChildFragment != null) { // Let the sub fragment action the event if it wants to.
                if (bottomToolbarMenu != null) {
                    isActionHandled = mChildFragment.handleOptionsMenusOnClick(item);
                } else {
                    isActionHandled = mChildFragment.handleOptionsMenusOnClick(item);
                }
            }
            if (!isActionHandled) {
                isActionHandled = super.onOptionsItemSelected(item, actionButton);
            }
        }

        return isActionHandled;
    }

    /**
     * Example: browse_error_no_perms is resolved to text and placed into
     * document_preview_boilerplate_error by the overload below.
     */
    private void displayErrorBoilerplate(final int errorId) {
        displayErrorBoilerplate(getString(errorId));
    }

    private void displayErrorBoilerplate(final String errorId) {
        String boilerplate = getString(R.string.document_preview_boilerplate_error, errorId);
        displayErrorFinalBoilerplate(boilerplate);
    }


    /**
     * The progress bar and the preview are hidden and the side panel closed, so the error fills
     * the page.
     */
    private void displayErrorFinalBoilerplate(final String boilerplate) {
        progressBar.setVisibility(View.GONE);
        containerLayout.setVisibility(View.GONE);
        if (displayPropertiesInPreview) {
            closePropertiesSidePanel();
        }
        boilerplateView.setVisibility(View.VISIBLE);
        boilerplateData.setBoilerplateContent(R.drawable.boilerplate_error, boilerplate);
    }

    private void openPropertiesSidePanel() {
        openOrClosePropertiesSidePanel(true);
    }

    private void closePropertiesSidePanel() {
        openOrClosePropertiesSidePanel(false);
    }

    /**
     * The panel is toggled only when its state differs from the one asked for, so opening an open
     * panel, or closing a closed one, does nothing.
     */
    private void openOrClosePropertiesSidePanel(boolean openPanel) {
        if (propertiesSideBarContainer == null) {
            return;
        }
        boolean isVisibilityOpen = propertiesSideBarContainer.getVisibility() == View.VISIBLE;
        if ((openPanel && !isVisibilityOpen) || (!openPanel && isVisibilityOpen)) {
            updatePropertiesSideBarVisibility(); // Toggling gives the wanted state.
        }
    }

    @Override
    public void updatePropertiesSideBarVisibility() {
        if (propertiesSideBarContainer == null) {
            return;
        }
        boolean isVisibilityOpen = propertiesSideBarContainer.getVisibility() == View.VISIBLE;
        propertiesSideBarContainer.setVisibility(isVisibilityOpen ? View.GONE : View.VISIBLE); // WE simply make it the inverse of what it is.
        invalidateOptionsMenu();
    }

    /**
     * @param sourceItem
     *         The item that may be in need of a external access warning
     *
     * @return The string id of the warning. -1 if nothing is to be shown
     */
    public static int getExternalAccessWarningId(Item sourceItem) {
        // Example: external access plus external links gives the "enabled public link" string,
        // links alone the public-link string, and access alone the enabled string. No flags, or a
        // null item, give -1, which showExternalUserWarning treats as no warning. Folders and
        // files use different strings.
        if (!showExternalAccessWarning() || sourceItem == null) {
            return -1;
        } else {
            boolean isFolder = sourceItem.isFolder();
            boolean hasExternalUserAccess = sourceItem.getHasExternalUserAccess();
            boolean hasExternalLinks = sourceItem.getHasExternalLinks();

            if (hasExternalUserAccess && hasExternalLinks) {
                return (isFolder ? R.string.external_user_folder_enabled_public_link : R.string.external_user_file_enabled_public_link);
            } else if (hasExternalLinks) {
                return (isFolder ? R.string.external_user_folder_public_link : R.string.external_user_file_public_link);
            } else if (hasExternalUserAccess) {
                return (isFolder ? R.string.external_user_folder_enabled : R.string.external_user_file_enabled);
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns true in every case, so only the item's flags decide whether a warning is shown.
     */
    public static boolean showExternalAccessWarning() {
        return true;
    }

}
