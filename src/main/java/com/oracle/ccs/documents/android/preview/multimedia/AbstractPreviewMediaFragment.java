/*
 * Base fragment for audio and video previews: onCreate reads the preview object, request context
 * and public link id from the arguments and gets the item's sync client. When a subclass loads
 * media, getMediaUri chooses the source: an offline sync copy, then a temp download, then a
 * streaming URL built for Docs/IDC or Caas. Failures show a BoilerplateView in place of the main
 * view, with an optional retry button that calls loadMedia again. A scoped bus delivers
 * download-complete events, which are matched against downloadTaskId; the bus is registered in
 * onCreate and resumed and paused with the fragment.
 */
package com.oracle.ccs.documents.android.preview.multimedia;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.async.ScopedBus;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.download.DownloadEvents;
import com.oracle.ccs.documents.android.download.DownloadUtil;
import com.oracle.ccs.documents.android.download.DownloadedFileIntentUtils;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.preview.FilePreviewActivityInterface;
import com.oracle.ccs.documents.android.preview.FilePreviewFragmentContainer;
import com.oracle.ccs.documents.android.preview.FilePreviewFragmentControllerInterface;
import com.oracle.ccs.documents.android.preview.FilePreviewFragmentInterface;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.util.AuthorizationUtils;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.oce.sdk.model.asset.RenditionType;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply the layout, the main view, the default boilerplate image and text, and
 * loadMedia. The layout must contain a BoilerplateView with id android.R.id.empty, because
 * onViewCreated looks it up there and uses it without a null check.
 */
public abstract class AbstractPreviewMediaFragment extends Fragment implements FilePreviewFragmentInterface
{

    private static final Logger LOGGER = LogUtil.getLogger(AbstractPreviewMediaFragment.class);

    // savedInstanceState values.
    protected static final String MEDIA_HUD_SHOWING = "mediaStateHUDShowing";
    /**
     * onActivityCreated reads these keys back, and the presence of MEDIA_STATE_PLAYING alone
     * decides whether a saved state exists.
     */
    protected static final String MEDIA_STATE_PLAYING = "mediaStatePlaying";
    protected static final String MEDIA_STATE_POSITION = "mediaStatePosition";

    protected static final long MEDIA_WAIT_TIME = 12000L;

    /**
     * Return layout resource id of main view.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Load media into the view - actual implementation will depend on the type
     * of media.
     */
    protected abstract void loadMedia();

    /**
     * Return main view associated with this fragment.
     * 
     * @return Main view. Must not be null.
     */
    protected abstract View getMainView();

    /**
     * Returns the default boilerplate text resource Id to be used in different
     * cases of failures.
     * 
     * @return Non-zero valid resource id.
     */
    protected abstract int getDefaultBoilerplateTextResId();

    /**
     * Returns the default boilerplate image resource Id to be used in different
     * cases of failures.
     * 
     * @return Non-zero valid resource id.
     */
    protected abstract int getDefaultBoilerplateImageResId();

    /**
     * Boilerplate data whose button label comes from boilerplateButtonTextResId when it is read,
     * so changing that field changes the button text on the next read.
     */
    protected class MediaBoilerplateViewData extends BoilerplateView.SimpleBoilerplateViewData
    {
        @Override
        public String getBoilerplateButtonText()
        {
            // Resource ids are positive, so the initial 0 and the reset value -1 both mean there
            // is no button label.
            if (boilerplateButtonTextResId < 1)
            {
                return null;
            }
            return getSafeString(boilerplateButtonTextResId);
        }
    }

    // Common fields.
    protected BoilerplateView boilerplateView;

    /**
     * Set by showBoilerplate when it gets a non-negative id, set to the retry label after a
     * successful download, and reset to -1 on a retry click.
     */
    protected int boilerplateButtonTextResId;

    /**
     * -1 means no download is tracked. The value is compared with the task id of each
     * download-complete event, and it is reset to -1 whenever getMediaUri falls back to streaming.
     */
    protected int downloadTaskId = -1;

    protected FilePreviewFragmentControllerInterface filePreviewFragmentController;
    protected FilePreviewActivityInterface previewActivityInterface;
    protected PreviewObject previewObject;
    protected RequestContext requestContext;
    protected CoachMarkManager coachMarkManager;
    protected MediaBoilerplateViewData boilerplateData;

    /**
     * Restored in onActivityCreated. position keeps its old value when no saved state is present.
     */
    protected boolean savedStateIsHUDShowing;
    protected Boolean savedStateIsPlaying; // null means no saved state.
    protected long position = 0L;

    protected final AtomicBoolean isListenerAttached = new AtomicBoolean(
            false);
    protected final AtomicBoolean isListenerPrepared = new AtomicBoolean(
            false);

    /**
     * Cleared when the retry button starts a new load.
     */
    protected boolean mediaLoaded = false;
    protected String publicLinkId = null;
    protected SyncClient syncClient;

    /**
     * Depends on previewObject, which onCreate sets from the arguments.
     */
    @Override
    public boolean isFragmentForFile(String fileId, String fileVersion)
    {
        return previewObject.matchesIds(fileId, fileVersion);
    }

    /**
     * Each reference stays null if the activity or parent fragment does not qualify, and every
     * later use checks for null first.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof FilePreviewActivityInterface)
        {
            this.previewActivityInterface = (FilePreviewActivityInterface) activity;
        }

        if (getParentFragment() instanceof FilePreviewFragmentContainer)
        {
            this.filePreviewFragmentController = (FilePreviewFragmentControllerInterface) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Expects an arguments bundle holding the serialized preview object and request context.
        // The public link id may be absent.
        Bundle args = getArguments();
        previewObject = (PreviewObject) args
                .getSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT");
        requestContext = (RequestContext) args
                .getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        publicLinkId = args.getString("oracle.wcc.intent.extra.PUBLIC_LINK_ID");

        // Registered once here, and paired with the resume and pause calls in onResume and
        // onPause.
        scopedBus.register(this.downloadEventHandler);

        // If this fails, syncClient stays null. The Docs/IDC streaming builder then returns null,
        // so getMediaUri yields null.
        try
        {
            syncClient = previewObject.getSyncClientForItem();
        } catch (Exception e)
        {
            Log.e("[sync]", "Unable to get sync client for item:" + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Boilerplate view - use android.R.id.empty

        boilerplateView = (BoilerplateView) view
                .findViewById(android.R.id.empty);

        // Starts with the default image and text. There is no button label until
        // boilerplateButtonTextResId is set to a positive id.
        boilerplateData = new MediaBoilerplateViewData();
        boilerplateData.setBoilerplateContent(
                getDefaultBoilerplateImageResId(),
                getSafeString(getDefaultBoilerplateTextResId()));
        boilerplateView.setData(boilerplateData);

        boilerplateView.setOnButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button id is cleared before reloading, so a new failure shows a button only
                // if its own showBoilerplate call passes one. Both views are hidden and the
                // controller is told loading has begun, then loadMedia runs again.
                mediaLoaded = false;
                boilerplateButtonTextResId = -1;
                boilerplateView.setVisibility(View.GONE);
                getMainView().setVisibility(View.GONE);
                if (filePreviewFragmentController != null)
                {
                    filePreviewFragmentController.contentLoading();
                }
                loadMedia();
            }
        });

        // Tapping over the boilerplate toggles the main preview activity
        // HUD display.

        boilerplateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (previewActivityInterface != null)
                {
                    previewActivityInterface.toggleHUD();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Fills in the saved state only when the playing key exists. A null savedStateIsPlaying is
        // the signal for a fresh start.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(MEDIA_STATE_PLAYING))
        {
            savedStateIsPlaying = savedInstanceState.getBoolean(
                    MEDIA_STATE_PLAYING, false);
            savedStateIsHUDShowing = savedInstanceState.getBoolean(
                    MEDIA_HUD_SHOWING, false);
            position = savedInstanceState.getInt(MEDIA_STATE_POSITION);
        } else
        {
            savedStateIsPlaying = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LOGGER.log(Level.FINE, "Media fragment onResume");
        // The bus is resumed and paused with the fragment's lifecycle, matching the registration
        // made in onCreate.
        scopedBus.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        scopedBus.pause();
    }

    protected boolean isErrorBoilerplateVisible()
    {
        // The boilerplate is shown only on failure, so its visibility doubles as the error flag.
        return boilerplateView.getVisibility() == View.VISIBLE;
    }

    protected void showBoilerplate(final int errorMsgId)
    {
        // The -1 leaves any existing button label unchanged.
        showBoilerplate(errorMsgId, -1);
    }

    protected void showBoilerplate(final int errorBaseMsgId,
            final int resIdBoilerplateButtonText)
    {
        // Wraps the base message in the document_preview_boilerplate_error format. A negative id,
        // or a fragment that is not added, gives null, and the boilerplate then keeps its current
        // text. For example, showBoilerplate(id) becomes showBoilerplate(id, -1): the text is
        // formatted and the button stays as it was.
        final String errorMessage = (errorBaseMsgId > -1 && isAdded() ? //
                getSafeString(R.string.document_preview_boilerplate_error, //
                        getSafeString(errorBaseMsgId)) : null);

        showBoilerplate(errorMessage, resIdBoilerplateButtonText);
    }

    protected String getSafeString(int stringId, Object... args)
    {
        // Falls back to the activity's application context when getContext returns null, and
        // returns null when no context is found.
        Context c = getContext();
        if (c == null)
        {
            c = getActivity().getApplicationContext();
        }

        return (c != null ? c.getString(stringId, args) : null);
    }

    protected void showBoilerplate(final String errorMessage,
            final int resIdBoilerplateButtonText)
    {
        // Does nothing while the fragment is detached, because the views and resources it needs
        // may not be available.
        if (!isAdded())
        {
            return;
        }

        // Update boilerplate button text resource ID if a non-negative ID is
        // provided.

        if (resIdBoilerplateButtonText > -1)
        {
            boilerplateButtonTextResId = resIdBoilerplateButtonText;
        }

        // With a null message, only visibility changes and the previous text stays.
        if (errorMessage != null)
        {
            boilerplateData.setBoilerplateContent(
                    getDefaultBoilerplateImageResId(), errorMessage);
        }
        // Showing the boilerplate hides the main view. The HUD is forced visible, and the
        // controller gets contentLoaded so loading is reported as finished even though it failed.
        boilerplateView.setVisibility(View.VISIBLE);

        getMainView().setVisibility(View.GONE);

        // Ensure that HUD remains visible while we are displaying the
        // boilerplate.

        if (previewActivityInterface != null)
        {
            previewActivityInterface.showHUD();
        }
        if (filePreviewFragmentController != null)
        {
            filePreviewFragmentController.contentLoaded();
        }
    }

    /**
     * Media previews add no menu items and handle no menu clicks, so these callbacks do nothing or
     * return false.
     */
    @Override
    public void handlePreparingOptionsMenus(Menu... menus)
    {
    }

    @Override
    public boolean handleOptionsMenusOnClick(MenuItem item)
    {
        return false;
    }

    @Override
    public void handleAddingToOptionsMenus(Menu optionsMenu,
            Menu contextMenu, MenuInflater inflater)
    {
    }

    @Override
    public boolean isInAnnotationsMode()
    {
        return false;
    }

    /**
     * Common media headers.
     */
    public Map<String, String> getHeaders()
    {
        // Starts from the Docs authorization and cookie headers. When both the public link id and
        // the access code are non-blank, the Cookie entry is replaced with the link's access-code
        // cookie; for example, link "abc" with code "123" gives "dAccessCode-abc=123".
        // requestContext is read only when the link id is non-blank.
        Map<String, String> headers = AuthorizationUtils.getAuthorizationAndCookieHeaders(
                AuthorizationUtils.TokenType.DOCS, null);

        // add Public Link headers if applicable
        if (StringUtils.stripToNull(publicLinkId) != null
                && StringUtils.stripToNull(requestContext.publicLinkAccessCode) != null)
        {
            headers.put("Cookie", "dAccessCode-" + publicLinkId + "="
                    + requestContext.publicLinkAccessCode);
        }
        return headers;
    }

    /**
     * Retrieves the appropriate URI to be able to play a the selected media
     * file
     */
    protected Uri getMediaUri()
    {
        // Prefer a previously downloaded copy; otherwise stream from the
        // server.

        if (OfflineFileUtil.isFileVersionDownloaded(
                previewObject.getResourceId(), previewObject.getRevisionId()))
        {
            // The sources are checked in a fixed order: a synced offline copy of this exact
            // revision, then a temp download of it, then streaming from the server.
            LOGGER.log(Level.INFO,
                    "[video]File already downloaded as a sync file, therefore stream from sync file download");
            return OfflineFilesContentProvider
                    .getOfflineFileUri(previewObject.getResourceId());
        } else if (DownloadedFileIntentUtils.isTempFileDownloaded(
                previewObject.getResourceId(), previewObject.getRevisionId()))
        {
            LOGGER.log(Level.INFO,
                    "[video]File already downloaded as a temp file, therefore stream from temp file download");
            return OfflineFilesContentProvider.getTempDownloadFileUri(
                    previewObject.getResourceId(), previewObject.getRevisionId());
        } else
        {
            // Streaming tracks no download, so every download-complete event is ignored from then
            // on.
            downloadTaskId = -1;
            return generateStreamingUri();
        }

    }

    /**
     * 
     * Generate uri for streaming.
     */
    private Uri generateStreamingUri()
    {
        LOGGER.log(Level.FINE,
                "File not downloaded, Stream file directly from the server");

        final StringBuilder uriStringBuilder = getStreamingUriBuilder();
        // Null happens only on the Docs/IDC path, when no sync client was obtained in onCreate.
        if (uriStringBuilder == null)
        {
            return null;
        }

        // The link id is added as a query parameter to whichever URL was built, Docs/IDC or Caas.
        if (StringUtils.stripToNull(publicLinkId) != null)
        {
            uriStringBuilder.append("&dLinkID=").append(publicLinkId);
        }

        return Uri.parse(uriStringBuilder.toString());
    }

    // URL Query format for Docs/IDC
    private StringBuilder getDocsStreamingUriBuilder()
    {
        if (syncClient == null)
        {
            return null;
        }
        URI occUrl = syncClient.getServerUri();
        // Builds a URL such as
        // server?IdcService=GET_RENDITION_STREAM&Rendition=VideoH264&item=<prefixed id>, which
        // requests the VideoH264 rendition of the item.
        StringBuilder uriStringBuilder = new StringBuilder(occUrl.toString());
        uriStringBuilder.append("?IdcService=GET_RENDITION_STREAM");
        uriStringBuilder.append("&Rendition=VideoH264");
        uriStringBuilder.append("&item=").append(
                previewObject.getPrefixedId());
        // Docs items name their revision with dRevLabel and other items with arCaaSVersion. With a
        // null revision id, no revision parameter is added.
        if (previewObject.isDocsItem()
                && previewObject.getRevisionId() != null)
        {
            uriStringBuilder.append("&dRevLabel=").append(
                    previewObject.getRevisionId());
        } else if ((!previewObject.isDocsItem())
                && previewObject.getRevisionId() != null)
        {
            uriStringBuilder.append("&arCaaSVersion=").append(
                    previewObject.getRevisionId());
        }
        return uriStringBuilder;
    }

    /*
     * Get the native rendition Uri of the Caas asset.
     */
    private StringBuilder getCaasStreamingUriBuilder()
    {
        // Returns an empty builder, never null, when the item is not a digital asset or has no
        // native rendition URL.
        StringBuilder uriStringBuilder = new StringBuilder();

        CaasItem item = previewObject.getCaasItem();
        if (item instanceof CaasDigitalAsset)
        {
            CaasDigitalAsset asset = (CaasDigitalAsset) item;
            String nativeUri = asset
                    .getRenditionUrl(RenditionType.Native);
            PreviewFragmentVideo.log("nativeUri=" + nativeUri);
            if (nativeUri != null)
            {
                uriStringBuilder.append(nativeUri);
            }
        } else
        {
            PreviewFragmentVideo.log("Error - Caas item not an asset?");
        }
        return uriStringBuilder;
    }

    // Returns the Docs/IDC or Caas URI builder, depending on the feature flag.
    private StringBuilder getStreamingUriBuilder()
    {
        // Caas is used only when the feature flag is on and the preview object has a Caas item;
        // otherwise the Docs/IDC URL is built.
        if (FeatureFlag.USE_CAAS_FOR_MEDIA_STREAMING.Enabled
                && previewObject.getCaasItem() != null)
        {
            PreviewFragmentVideo.log(" ** Use Caas for media stream...");
            return getCaasStreamingUriBuilder();
        } else
        {
            PreviewFragmentVideo.log(" ** Use Docs/IDC for media stream...");
            return getDocsStreamingUriBuilder();
        }
    }

    /**
     * Bus subscriber for download-complete events, kept as its own object so onCreate can register
     * it on scopedBus.
     */
    private final class DownloadEventHandler
    {
        @Subscribe
        public void onDownloadCompleteEvent(
                final DownloadEvents.DownloadCompleteEvent event)
        {
            // Events for any task other than the tracked one are dropped, and so is every event
            // while downloadTaskId is -1.
            if (downloadTaskId != event.task.getId())
            {
                return;
            }

            if (event.result == ResultType.SUCCESS)
            {
                LOGGER.log(Level.FINE, "File has downloaded successfully");
                // After a successful download, the boilerplate offers a retry, which a new
                // loadMedia can then serve from the downloaded copy found by getMediaUri.
                boilerplateButtonTextResId = R.string.media_loading_retry;

                // When the boilerplate is hidden, only the label id is stored, ready for the next
                // showBoilerplate call.
                if (boilerplateView.getVisibility() == View.VISIBLE)
                {
                    showBoilerplate(getDefaultBoilerplateTextResId(),
                            R.string.media_loading_retry);
                }
            } else
            {
                // A failed download shows a long toast with the message mapped from the result,
                // and only while an activity is attached.
                int messageId = DownloadUtil.getErrorMessage(event.result);
                FragmentActivity activity = getActivity();
                if (activity != null)
                {
                    Toast.makeText(activity, messageId, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Created with the field initializers, before onCreate runs, so the handler exists when it is
     * registered.
     */
    public final ScopedBus scopedBus = new ScopedBus();
    private DownloadEventHandler downloadEventHandler = new DownloadEventHandler();
}
