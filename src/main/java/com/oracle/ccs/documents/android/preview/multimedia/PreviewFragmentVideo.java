/*
 * Shows a video preview with ExoPlayer and keeps the player in step with the fragment's lifecycle
 * and its position in the preview pager. onViewCreated runs previewSupported (item set, download
 * capability, extension list), builds the local and OkHttp data source factories, installs the
 * shared cookie manager, wires the debug, retry and caption views, and calls loadMedia to resolve
 * contentUri and arm a 12-second fallback boilerplate. initializePlayer creates the player from
 * onStart, onResume, a permission grant or retry, and releasePlayer discards it from onStop or
 * onPlayerError after saving play state and resume position so a later player seeks back. Player
 * state callbacks drive onVideoFilePrepared, which does one-time first-ready setup, and
 * updateButtonVisibilities, which rebuilds the track buttons and detects caption tracks into
 * CaptionsInfo. The caption popup then enables or disables the text renderer through the track
 * selector.
 */
package com.oracle.ccs.documents.android.preview.multimedia;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.OkHttpURLConnectionFactory;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.coachmark.CenterTarget;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.CoachMarkSupportCallback;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Feature;

/**
 * Preview fragment for video files.
 */
public final class PreviewFragmentVideo extends AbstractPreviewMediaFragment implements CoachMarkSupportCallback, Player.EventListener,
        PlayerControlView.VisibilityListener, View.OnClickListener
{
	// Basic logger
	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	private static final int BOILERPLATE_GENERAL_ERROR_RES_ID = R.string.video_error;
	public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST";
    /**
     * Passed to both data source factories, so local and OkHttp requests carry the same user
     * agent.
     */
    public static final String USER_AGENT = Version.getUserAgent(Version.UserAgent.OSN);
	/**
	 * Shared preference cache that isVerboseLog and enableTrackControls read on every call, so
	 * toggling those preferences takes effect without recreating the fragment.
	 */
	static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();
	/**
	 * One meter shared by every instance; it goes to each player builder and, when requested, to
	 * the default data source factory, so bandwidth estimates carry over between previews.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	/**
	 * Installed as the process-wide CookieHandler in onViewCreated; it is static so every fragment
	 * installs the same object and the identity check there avoids replacing it.
	 */
	private static final CookieManager DEFAULT_COOKIE_MANAGER;
	private static final String TAG = "[video]";
	/**
	 * True selects EXTENSION_RENDERER_MODE_PREFER in initializePlayer, so extension decoders are
	 * tried before platform ones; false turns extension renderers off.
	 */
	static boolean USE_EXTENSION_RENDERER = true;
	/**
	 * previewSupported compares with List.contains, which is case-sensitive, so "MP4" does not
	 * match "mp4".
	 */
	private static final List<String> SUPPORTED_VIDEO_FILE_EXTENSION_LIST = Arrays.asList("3gp", "mp4", "webm", "mkv");
	private static final int DEFAULT_VIDEO_BOILERPLATE_IMAGE_RES_ID = R.drawable.watermark_nomovie;
	public static final String URI_LIST_EXTRA = "uri_list";
    private static final int DEFAULT_VIDEO_BOILERPLATE_TEXT_RES_ID = R.string.video_format_not_supported_for_preview;
    public static final String EXTENSION_LIST_EXTRA = "extension_list";

    /**
     * ACCEPT_ORIGINAL_SERVER stores only cookies whose domain matches the server that sent them.
     */
    static
	{
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	private PlayerView playerView;
	private LinearLayout debugRootView;
	private TextView debugTextView;
	private Button retryButton;
	private SimpleExoPlayer player;
	private DefaultTrackSelector trackSelector;
	private DebugTextViewHelper debugViewHelper;
	/**
	 * Compared by identity in onTracksChanged so the unsupported-track checks run once per new
	 * track group array; reset to null for each new player.
	 */
	private TrackGroupArray lastSeenTrackGroupArray;
	/**
	 * Play-when-ready value given to a newly built player: false from onViewCreated, then copied
	 * from the old player in releasePlayer so a player recreated after onStop resumes the same
	 * way.
	 */
	private boolean shouldAutoPlay;
	/**
	 * Used by buildMediaSource for URIs whose scheme does not start with "http" (file, content and
	 * similar).
	 */
	private DataSource.Factory mediaDataSourceFactory;
	private Handler mainHandler;
	/**
	 * Used for http and https URIs; its client adds getHeaders() to every request.
	 */
	private OkHttpDataSourceFactory okHttpDataSourceFactory;
	private Uri contentUri;
	/**
	 * Together with resumePosition, the saved position: C.INDEX_UNSET means none; written by
	 * releasePlayer and read by initializePlayer and onVideoFilePrepared.
	 */
	private int resumeWindow;
	private long resumePosition;
	/**
	 * When true, initializePlayer prepares the source again even for an existing player, and
	 * updateButtonVisibilities shows the retry button if track controls are enabled.
	 */
	private boolean needRetrySource;
	private FrameLayout rootView;
	private View captionButton;
	/**
	 * Read by showing() to decide whether to restart playback; starts true so the first showing
	 * plays, afterwards set by hiding().
	 */
	private boolean shouldAutoPlayVideo = true;
	/**
	 * Replaced with a fresh instance for each new player so caption detection runs against that
	 * player's mapped tracks.
	 */
	private CaptionsInfo captions = new CaptionsInfo();
	/**
	 * Makes the first-ready setup in onVideoFilePrepared run once per fragment instance; not reset
	 * when the player is recreated.
	 */
	private boolean initialVideoPreparedSetupDone = false;
	/**
	 * Text renderer track groups captured by getCaptionTrackInfo; setCaptionsOn needs this exact
	 * array for its selection override.
	 */
	private TrackGroupArray trackGroups;
	/**
	 * True only when both the build-time feature flag and the server's VIDEO_TRANSCODING feature
	 * are enabled; computed in onViewCreated.
	 */
	private boolean supportsVideoTranscoding = true;

    /**
	 * Factory method that creates a video preview fragment for a specific object.
	 *
	 * @param previewObject  PreviewObject to display.
	 * @param publicLinkId   Public link token. This may be null or empty if the object is linked from
	 *                       account.
	 * @param requestContext Request context used to access the object.
	 * @return Video preview fragment.
	 */
	public static PreviewFragmentVideo newInstance(final PreviewObject previewObject, final String publicLinkId, final RequestContext requestContext)
	{
		// Arguments go in the fragment's Bundle rather than constructor fields so they survive the
		// framework recreating the fragment through its no-argument constructor.
		final PreviewFragmentVideo docsPreviewFragmentVideo = new PreviewFragmentVideo();

		final Bundle args = new Bundle();
		args.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT", previewObject);
		args.putString("oracle.wcc.intent.extra.PUBLIC_LINK_ID", publicLinkId);
		args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);

		docsPreviewFragmentVideo.setArguments(args);

		return docsPreviewFragmentVideo;
	}

	public static boolean isVerboseLog()
	{
		return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_EXOPLAYER);
	}

	/**
	 * Gates the debug track row: its visibility in showControls, the per-renderer buttons and the
	 * retry button.
	 */
	private static boolean enableTrackControls()
	{
		return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_VIDEO_TRACKS);
	}

	/**
	 * Messages are written only when the verbose ExoPlayer preference is on, each prefixed with
	 * TAG.
	 */
	public static void log(String str)
	{
		if (isVerboseLog())
		{
			s_logger.info(TAG + str);
		}
	}

	/**
	 * Reached from the MediaSourceEventListener attached in buildMediaSource on mainHandler; it
	 * only logs, while user-visible errors come from onPlayerError.
	 */
	public void onLoadError(IOException error)
	{
		log("onLoadError:" + error);
	}

	/**
	 * Called on every transition to STATE_READY, which can repeat after buffering or seeks; the
	 * block guarded by initialVideoPreparedSetupDone runs only on the first one.
	 */
	private void onVideoFilePrepared()
	{
		log("onVideoFilePrepared");

		// Marking the listener attached stops the 12-second fallback scheduled in loadMedia from
		// showing the unsupported-format boilerplate.
		isListenerAttached.set(true);

		if (null != filePreviewFragmentController)
		{
			filePreviewFragmentController.contentLoaded();
		}

		showControls();

		if (!initialVideoPreparedSetupDone)
		{
			if (filePreviewFragmentController.isFragmentVisible() && CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey()))
			{
				showCoachMarks();
			}

			// A non-null savedStateIsPlaying means earlier state was restored: seek back if a
			// position exists, play only if it was playing and no coach marks are pending
			// (onCoachMarksDismissed starts it then), and restore HUD visibility.
			if (savedStateIsPlaying != null)
			{
				if (resumeWindow != C.INDEX_UNSET)
				{
					player.seekTo(resumeWindow, resumePosition);
				}

				if (savedStateIsPlaying && !CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey()))
				{
					player.setPlayWhenReady(true);
				}
				if (savedStateIsHUDShowing)
				{
					showControls();
				}
				else
				{
					hideControls();
				}
			}
			else if (filePreviewFragmentController.isFragmentVisible())
			{
				// Fresh open with nothing saved: a visible page autoplays unless coach marks are
				// pending; an off-screen pager page stays paused until showing().
				if (!CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey()))
				{
					player.setPlayWhenReady(true);
					showControls();
				}
			}
		}
		initialVideoPreparedSetupDone = true;
	}

    /**
     * When previewSupported fails, this returns before the factories, handler and debug views are
     * set, so later methods rely on their own previewSupported or null checks before touching
     * them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        log("createexoplayer");
        rootView = view.findViewById(R.id.root);
        playerView = view.findViewById(R.id.player_view);
        // Controller visibility changes go to onVisibilityChange, which keeps the debug row and
        // the activity HUD in step with the player controls.
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        supportsVideoTranscoding = FeatureFlag.VIDEO_TRANSCODING.Enabled && SyncClientManager.supportsFeature(Feature.VIDEO_TRANSCODING);

        if (!previewSupported()) {
            log("preview not supported, return");
            return;
        }

        // The first player is built paused; playback is started later by onVideoFilePrepared,
        // showing() or onCoachMarksDismissed.
        shouldAutoPlay = false;
        clearResumePosition();
        // Both factories must exist before any media source is built, because buildMediaSource
        // picks one by URI scheme.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        okHttpDataSourceFactory = buildOkHttpDataSourceFactory();
        // Created here on the main thread, so media source events are delivered on the UI thread.
        mainHandler = new Handler();
        // Setting the default is process-wide and also affects other HttpURLConnection users; the
        // identity check skips reinstalling the same manager.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        rootView = view.findViewById(R.id.root);
        debugRootView = view.findViewById(R.id.controls_root);
        debugTextView = view.findViewById(R.id.debug_text_view);
        retryButton = view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        debugTextView.setOnClickListener(this);
        debugRootView.setOnClickListener(this);

        debugTextView.setVisibility(View.GONE);
        debugRootView.setVisibility(View.GONE);

        captionButton = view.findViewById(R.id.exo_cc);
        captionButton.setOnClickListener(this);

        // Only resolves the URI and arms the fallback timer; the player itself is created later in
        // onStart.
        loadMedia();
    }
    
	/**
	 * The player lives from onStart to onStop; onViewCreated has already run, so contentUri is
	 * known by the time initializePlayer prepares a source.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initializePlayer();
	}

	/**
	 * Creates a player only when none exists, such as after onPlayerError released it while the
	 * fragment stayed started.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (!previewSupported() || player != null) {
			return;
		}
		initializePlayer();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Releasing here saves playWhenReady and the resume position for the next onStart.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		releasePlayer();
	}

    @Override
    public void hiding()
    {
        log("Video fragment hiding");
        if (previewSupported()) {
            hideControls();
            // Only a player caught buffering gets true; one already in STATE_READY and playing
            // gets false, so showing() will not restart it.
            shouldAutoPlayVideo = player.getPlaybackState() == Player.STATE_BUFFERING;
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void showing() {
        log("Video fragment showing");
        if (previewSupported()) {
            showControls();
            // showCoachMarks will pause video if it needs to so start only when needed
            if (!CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey())) {
                // Resumes only when hiding() recorded that playback should continue, or on the
                // first showing since the field starts true.
                if (shouldAutoPlayVideo) {
                    player.setPlayWhenReady(true);
                }
                showControls();
            } else {
                showCoachMarks();
            }
        }
    }

	/**
	 * An explicit extension wins over the URI's last path segment; for example "mp4" becomes
	 * ".mp4", which Util.inferContentType maps to C.TYPE_OTHER (progressive). A null URI is also
	 * TYPE_OTHER.
	 */
	private static int inferContentType(Uri uri, String fileExtension)
	{
		if (null == uri)
		{
			return C.TYPE_OTHER;
		}

		String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension : uri.getLastPathSegment();
		return Util.inferContentType(lastPathSegment);
	}

	/**
	 * Returns true when a request was issued with request code 0; the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private boolean maybeRequestPermission()
	{
		if (requiresPermission(contentUri))
		{
			requestPermissions(new String[]{permission.READ_EXTERNAL_STORAGE}, 0);
			return true;
		}
		return false;
	}

	/**
	 * Only local file URIs need the storage permission; requireNonNull throws if the fragment is
	 * no longer attached to an activity.
	 */
	private boolean requiresPermission(Uri uri)
	{
		return Util.isLocalFileUri(uri)
				&& Objects.requireNonNull(getActivity()).checkSelfPermission(permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults)
	{
		log("onRequestPermissionResult");
		// Any request code is handled the same way; an empty grantResults array, as when the
		// request is cancelled, takes the denied branch.
		if (previewSupported() && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			initializePlayer();
		}
		else
		{
			log("permission denied!");
			showToast(R.string.storage_permission_denied);
		}
	}

    /**
     * Called when a View has been clicked
     *
     * @param view The view that was clicked
     */
	@Override
	public void onClick(View view) {
		// Any click first re-shows the controller. The per-renderer track buttons also use this
		// listener but match neither branch, so clicking them only shows the controller.
		log("onClick");
		playerView.showController();

		if (view == captionButton) {
			captionButtonClick();
		} else if (view == retryButton) {
			initializePlayer();
		}
	}

	private void captionButtonClick() {
		log("showCaptions menu! - enabled?=" + captions.enabled);
		PopupMenu popup = new PopupMenu(getContext(), captionButton);
		popup.inflate(R.menu.exo_captions_menu);
		// The code takes menu item 0 as "on" and item 1 as "off" and checks the one matching the
		// current state.
		popup.getMenu().getItem(!captions.enabled ? 1 : 0).setChecked(true);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Only the captions_id_on item turns captions on; any other item turns them off.
				setCaptionsOn(item.getItemId() == R.id.captions_id_on);
				return true;
			}
		});
		popup.show();
	}

	/**
	 * detect caption track properties from track list, if we haven't already done so
	 * called from updateButtonVisibilities
	 * @param trackRendererIndex - index for the TRACK_TYPE_TEXT renderer
	 */
	private void getCaptionTrackInfo(final int trackRendererIndex) {
		// Detection runs once per player. captions is reset whenever initializePlayer creates a
		// new player, so a player recreated after onStop detects its own indices.
		if (captions.initialized) {
			return;
		}
		captions.rendererIndex = trackRendererIndex;
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		trackGroups = mappedTrackInfo.getTrackGroups(captions.rendererIndex);
		log("trackGroups=" + trackGroups.length);
		for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
			TrackGroup tracks = trackGroups.get(groupIndex);
			log("textTrackGoup=" + tracks.toString());
			// groupIsAdaptive and isTrackSupported below are only logged; neither one filters
			// which track is recorded.
			boolean groupIsAdaptive = mappedTrackInfo.getAdaptiveSupport(captions.rendererIndex, groupIndex, false)
					!= RendererCapabilities.ADAPTIVE_NOT_SUPPORTED && trackGroups.get(groupIndex).length > 1;
			log("groupIsAdaptive=" + groupIsAdaptive);
			log("tracks=" + tracks.length);
			for (int i = 0; i < tracks.length; i++) {
				Format track = tracks.getFormat(i);
				log("track=" + track.toString());
				boolean isTrackSupported = mappedTrackInfo.getTrackSupport(captions.rendererIndex, groupIndex, i) == RendererCapabilities.FORMAT_HANDLED;
				log("formatSupported?=" + isTrackSupported);
				log("track.language=" + track.language);
				log("track.id=" + track.id);
				// the last track found is the one used
				captions.groupIndex = groupIndex;
				captions.trackIndex = i;
				captions.hasTrack = true;
			}
		}
		// Example: groups of 1 and 2 tracks leave groupIndex 1 and trackIndex 1. With the
		// subtitles preference on, captions are then switched on once per player.
		captions.initialized = true;
		if (isShowSubtitlesEnabled()) {
			setCaptionsOn(true);
		}
	}

	/**
	 * The early return relies on captions.enabled matching the selector; since it is set only
	 * after setParameters succeeds, a failure leaves the old value.
	 */
	private void setCaptionsOn(boolean setOn) {
		if (setOn == captions.enabled) {
			// nothing to do.
			return;
		}
		try {
			// Obtain the current parameters (which implicitly include the current selection overrides),
			// then modify the text renderer's disabled flag.
			DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
			if (setOn) {
				builder.setRendererDisabled(captions.rendererIndex, false);
				// select the detected caption track
				builder.setSelectionOverride(captions.rendererIndex, trackGroups,
						new DefaultTrackSelector.SelectionOverride(captions.groupIndex, captions.trackIndex));
			} else {
				// Disabling the renderer leaves the earlier selection override in the parameters;
				// turning captions on again replaces it.
				builder.setRendererDisabled(captions.rendererIndex, true);
			}
			trackSelector.setParameters(builder);
			captions.enabled = setOn;
		} catch (Exception exception) {
			log("Exception changing captions:" + exception);
		}
	}

	/**
	 * debugRootView is null when the preview was unsupported in onViewCreated, hence the check.
	 */
	@Override
	public void onVisibilityChange(int visibility)
	{
		if (debugRootView != null)
		{
			debugRootView.setVisibility(visibility);
		}
		if (visibility == View.VISIBLE)
		{
			log("show controlls!");
			showHUD();
		}
		else
		{
			log("hide controls!");
			hideHUD();
		}
	}

	/**
	 * Hides the HUD if the fragment is visible.
	 */
	public void hideHUD()
	{
		// Limiting this to the visible fragment keeps an off-screen pager page from hiding the HUD
		// that belongs to the page on screen.
		if (previewActivityInterface != null && filePreviewFragmentController != null && filePreviewFragmentController.isFragmentVisible())
		{
			previewActivityInterface.hideHUD();
		}
	}

	/**
	 * Shows HUD.
	 */
	public void showHUD()
	{
		// Unlike hideHUD there is no visibility check, so any page's controller appearing shows
		// the HUD.
		if (previewActivityInterface != null)
		{
			previewActivityInterface.showHUD();
		}
	}

	@Override
	protected View getMainView()
	{
		return playerView;
	}

    /**
     * Idempotent: it builds a player only when none exists and prepares a source only for a new
     * player or a pending retry with a known URI.
     */
    private void initializePlayer() {
		log("initializePlayer");

		if (!previewSupported()) {
			return;
		}
		boolean needNewPlayer = player == null;

        if (needNewPlayer) {
            log("need new player!!!");

            ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // requireNonNull throws if the fragment is detached from its context.
            trackSelector = new DefaultTrackSelector(Objects.requireNonNull(getContext()), videoTrackSelectionFactory);
            // A new CaptionsInfo makes getCaptionTrackInfo detect tracks again for this player.
            captions = new CaptionsInfo();

            lastSeenTrackGroupArray = null;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(GlobalContext.getContext())
                    .setExtensionRendererMode(USE_EXTENSION_RENDERER ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            log("ExoPlayerFactory.newSimpleInstance");
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getContext(), renderersFactory)
                    .setTrackSelector(trackSelector);
            builder.setBandwidthMeter(BANDWIDTH_METER);
            player = builder.build();
            player.addListener(this);

            playerView.setPlayer(player);
            // shouldAutoPlay holds the previous player's play-when-ready state, or false for the
            // first player.
            player.setPlayWhenReady(shouldAutoPlay);

            // The helper writes into debugTextView, which onViewCreated left GONE.
            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();
        }

		if ((needNewPlayer || needRetrySource) && contentUri != null)
		{
			MediaSource mediaSource = buildMediaSource(contentUri, null);
			// Example: stopped at 42 s in window 0 gives resumeWindow 0 and resumePosition 42000;
			// the seek happens before prepare, and resetPosition is false so it is kept. With no
			// saved position, resetPosition true starts from the default position.
			boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
			if (haveResumePosition) {
				player.seekTo(resumeWindow, resumePosition);
			}
			player.prepare(mediaSource, !haveResumePosition, false);
			needRetrySource = false;
			// Track buttons appear only once mapped track info exists; later calls from
			// onTracksChanged and state changes fill them in.
			updateButtonVisibilities();
        }
    }

	/**
	 * Builds a source for a fixed file name under the external storage root; returns null while
	 * the storage permission is being requested, and would concatenate sources if more URIs were
	 * listed.
	 */
	private MediaSource getMediaSourceTestFile() {
		MediaSource mediaSource;
		log("ACTION_VIEW");
		getActivity().getIntent();
		StringBuilder path = new StringBuilder();
		path.append(Environment.getExternalStorageDirectory().getPath());
		path.append("test_embedded_sub.mp4");
		Uri uris[] = new Uri[]{
				Uri.parse(path.toString()),
		};

		String extensions[] = new String[]{""};
		if (Util.maybeRequestReadExternalStoragePermission(getActivity(), uris)) {
			return null;
		} else {
			MediaSource[] mediaSources = new MediaSource[uris.length];
			for (int i = 0; i < uris.length; i++) {
				mediaSources[i] = buildMediaSource(
						uris[i], extensions[i]);
			}
			mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
		}
		return mediaSource;
	}

	@Override
	protected void loadMedia()
	{
		log("loadMedia");
		// mediaLoaded makes this idempotent; the early returns for a missing item or null URI
		// leave it false so a later call tries again.
		if (mediaLoaded)
		{
			return;
		}

		if (!previewObject.hasItemSet())
		{
			log("serverObtainedFile is null!!!");
			mediaLoaded = false;
			return;
		}

		contentUri = getMediaUri();
		if (contentUri == null) {
			Log.d(TAG, "video uri is null");
			showBoilerplate(DEFAULT_VIDEO_BOILERPLATE_TEXT_RES_ID);
			return;
		}
		log("load media uri = " + contentUri);


		// guard against case of no boilerplate shown
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Handler is created inside the UI-thread runnable, so it posts to the main
				// looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 12000 ms after loading, the unsupported-format boilerplate appears only
						// if no player callback has set isListenerAttached (buffering or ready)
						// and no error boilerplate is already shown.
						if (!isListenerAttached.get() && !isErrorBoilerplateVisible()) {
							showBoilerplate(DEFAULT_VIDEO_BOILERPLATE_TEXT_RES_ID);
                        }
                    }
                }, 12000);
            }
        });
        mediaLoaded = true;
    }

	private MediaSource buildMediaSource(Uri urlString, String overrideExtension) {
        if (urlString == null) {
            // can end up here if user clicks retry button to try again.
            throw new IllegalStateException("buildMediaSource on null URI!");
        }
        // The type comes from the override extension when given, otherwise from the URI; only
        // C.TYPE_OTHER (progressive) passes, so for example a ".m3u8" path (HLS) throws.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(urlString)
				: Util.inferContentType("." + overrideExtension);
		String extension = urlString.getScheme();
		// Despite its name, extension holds the URI scheme; "http" and "https" both start with
		// "http" and use the OkHttp factory with the header interceptor.
		boolean isRemoteFile = extension.startsWith("http");
		log("buildMediaSource:type=" + type);
		log("buildMediaSource:uri=" + urlString.toString());
		log("buildMediaSourceisRemoteFile=" + isRemoteFile + ":scheme=" + urlString.getScheme());
		log("buildMediaSource:override=" + overrideExtension);
		if (type != C.TYPE_OTHER) {
			throw new IllegalStateException("Unsupported type: " + type);
		}
		log("ExtractorMediaSource");
		MediaSource mediaSource = new ProgressiveMediaSource.Factory(isRemoteFile ? okHttpDataSourceFactory : mediaDataSourceFactory,
				new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(urlString));
		// Load errors are delivered through mainHandler to onLoadError, which only logs them.
		mediaSource.addEventListener(mainHandler, new MediaSourceEventListener() {
			@Override
			public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
					MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
				PreviewFragmentVideo.this.onLoadError(error);
			}
		});
		return mediaSource;
	}

	/**
	 * A no-op when there is no player, so releasing from onPlayerError and again from onStop is
	 * harmless.
	 */
	private void releasePlayer()
	{
		if (player != null)
		{
			debugViewHelper.stop();
			debugViewHelper = null;
			// playWhenReady and the position are read before release, because the player cannot be
			// queried afterwards.
			shouldAutoPlay = player.getPlayWhenReady();
			updateResumePosition();
			player.release();
			player = null;
			// trackSelector is cleared with the player; updateButtonVisibilities returns on a null
			// player before it would use the selector.
			trackSelector = null;
		}
	}

	private void updateResumePosition()
	{
		resumeWindow = player.getCurrentWindowIndex();
		// Negative positions are clamped to 0; a non-seekable window stores C.TIME_UNSET, so the
		// next seek goes to that window's default position.
		resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
	}

	/**
	 * C.INDEX_UNSET makes initializePlayer skip the seek and prepare from the default position.
	 */
	private void clearResumePosition()
	{
		resumeWindow = C.INDEX_UNSET;
		resumePosition = C.TIME_UNSET;
	}

	/**
	 * Returns a new DataSource factory.
	 *
	 * @return A new DataSource factory.
	 */
	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter)
	{
		Context context = GlobalContext.getContext();
		DefaultBandwidthMeter bandwidthMeter = null;
		if (null == bandwidthMeter)
		{
			bandwidthMeter = new DefaultBandwidthMeter();
		}
		// DefaultDataSourceFactory covers file, asset, content and plain HTTP URIs; the shared
		// meter is attached only when useBandwidthMeter is true.
		return new DefaultDataSourceFactory(context, USER_AGENT, useBandwidthMeter ? BANDWIDTH_METER : null);
	}

	/**
	 * getHeaders() is evaluated for each request, so every load uses the current headers.
	 */
	private Interceptor addHeadersInterceptor() {
		return new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request original = chain.request();
				Request.Builder newRequestBuilder = original.newBuilder();
				// addHeader appends, so a header already on the request with the same name is kept
				// alongside the new one.
				for (Map.Entry<String, String> pair : getHeaders().entrySet()) {
					newRequestBuilder.addHeader(pair.getKey(), pair.getValue());
                }
				return chain.proceed(newRequestBuilder.build());
			}
		};
	}

	private OkHttpDataSourceFactory buildOkHttpDataSourceFactory() {
		// newBuilder derives from the shared client, so this client reuses its settings and
		// connection pool, plus the header interceptor.
		OkHttpClient customizedOkhttpClient = OkHttpURLConnectionFactory
                .getOkHttpClient()
				.newBuilder()
				.addInterceptor(addHeadersInterceptor())
				.build();
		return new OkHttpDataSourceFactory(customizedOkhttpClient, USER_AGENT);
	}

	private boolean isShowSubtitlesEnabled() {
		return ApplicationPreferencesCache.instanceOf().getBoolean(ApplicationPreference.OSN_PREFERENCE_VIDEO_SUBTITLES);
	}

	// Player.EventListener implementation
	@Override
	public void onLoadingChanged(boolean isLoading) {
	}

    /**
     * e.g. user selected play or pause from HUD
     *
     * @param playWhenReady are we playing or not (paused?)
     * @param playbackState player state
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String stateString;
        // updateButtonVisibilities runs after every state change, not only the ones handled below.
        switch (playbackState) {
            case Player.STATE_IDLE:
                stateString = "playbackState=idle";
                break;
            case Player.STATE_BUFFERING:
                // Buffering counts as attached, which stops the loadMedia fallback, and schedules
                // a second 12-second check that shows the boilerplate if READY was never reached.
                // Each buffering entry schedules another check, and all of them do nothing once
                // isListenerPrepared is set.
                isListenerAttached.set(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isListenerPrepared.get() && boilerplateView.getVisibility() != View.VISIBLE) {
                                    showBoilerplate(DEFAULT_VIDEO_BOILERPLATE_TEXT_RES_ID);
                                }
                            }
                        }, 12000);
                    }
                });
                stateString = "playbackState=buffering";
                break;
            case Player.STATE_READY:
                // isListenerPrepared must be set before onVideoFilePrepared so pending buffering
                // timers see the video as ready.
                isListenerPrepared.set(true);
                onVideoFilePrepared();
                stateString =  "playbackState=ready";
                break;
            case Player.STATE_ENDED:
                // At the end the player rewinds to the start and the track controls are shown so
                // the video can be watched again.
                player.seekTo(0);
                showControls();
                stateString = "playbackState=ended";
                break;
            default:
                stateString = "playbackState=unknown";
                break;
        }
        log("State = " + stateString);
        updateButtonVisibilities();
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
	{
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		log("###onPlayerError.type=" + error.type);
		log("###onPlayerError.msg=" + error.getMessage());
		s_logger.info("[video]#error=" + getExoplayerErrorMessage(error));
		// HTTP 403 from the source maps to the billing over-limit message; every other error shows
		// the general ExoPlayer error.
		int errorBoilerplatRes = R.string.error_exoplayer_general;
		// the source exception is only available for source errors
		if (error.type == ExoPlaybackException.TYPE_SOURCE
				&& error.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException)
		{
			HttpDataSource.InvalidResponseCodeException invalidResponseCodeException
					= (HttpDataSource.InvalidResponseCodeException) error.getSourceException();
			if (invalidResponseCodeException.responseCode == HttpURLConnection.HTTP_FORBIDDEN)
			{
				errorBoilerplatRes = R.string.billing_outbound_over_limit;
			}
		}
		showBoilerplate(errorBoilerplatRes);
		// The player is released after the boilerplate is shown; a later onStart or onResume
		// builds a new one from the saved position.
		releasePlayer();
	}

	private String getExoplayerErrorMessage(ExoPlaybackException e) {
		String errorString = getSafeString(R.string.error_generic);
		// Only renderer decoder-initialization failures get specific text; every other error keeps
		// the generic string.
		if (e.type == ExoPlaybackException.TYPE_RENDERER) {
			Exception cause = e.getRendererException();
			if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
				// Special case for decoder initialization failures.
				MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
						(MediaCodecRenderer.DecoderInitializationException) cause;
				// With no codecInfo, the message says why no decoder was found (query failure,
				// missing secure decoder, or none for the MIME type); otherwise it names the codec
				// that failed to start.
				if (decoderInitializationException.codecInfo == null) {
					if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
						errorString = getSafeString(R.string.error_querying_decoders);
					} else if (decoderInitializationException.secureDecoderRequired) {
						errorString = getSafeString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
					} else {
						errorString =  getSafeString(R.string.error_no_decoder,  decoderInitializationException.mimeType);
					}
				} else {
					errorString = getSafeString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
				}
			}
		}
		return errorString;
	}
	private static boolean isBehindLiveWindow(ExoPlaybackException e)
	{
		if (e.type != ExoPlaybackException.TYPE_SOURCE)
		{
			return false;
		}
		Throwable cause = e.getSourceException();
		// Walks the whole cause chain from the source exception, so a wrapped
		// BehindLiveWindowException is still found.
		while (cause != null) {
			if (cause instanceof BehindLiveWindowException) {
				return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	/**
	 * Writes three warning lines: description, exception class and exception message.
	 */
	static void logVideoError(final String simpleDescription, final Exception exceptionDetails)
	{
		s_logger.warning("[video]#error=" + simpleDescription);
		s_logger.warning("[video]#cause=" + exceptionDetails.getClass().getName());
		s_logger.warning("[video]#reason" + exceptionDetails.getMessage());
	}

	public static boolean isNetworkError(Throwable exception) {
		Throwable cause = exception.getCause();
		if (cause == null) {
			return false;
		}
		// Only causes are checked, never the exception passed in; for example
		// wrapper(cause=wrapper(cause=UnknownHostException)) is true at the second level, while a
		// bare SocketTimeoutException with no cause is false.
		return (cause instanceof SocketTimeoutException
				|| cause instanceof UnknownHostException || isNetworkError(cause));
	}

	private void handleNetworkError(Exception exception) {
		if (!isNetworkError(exception)) {
			return;
		}
		if (previewActivityInterface != null) {
			// The activity is notified with the current connection state only when a network cause
			// was found.
			ConnectionState connectionState = CloudDocumentsApplication.getDOCSConnectionStatus();
			previewActivityInterface.onConnectionLost(connectionState);
		}
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
	{
		log("onTracksChanged!=" + trackSelections.length);
		updateButtonVisibilities();
		// Identity comparison: the checks run once per new TrackGroupArray, not on every selection
		// change.
		if (trackGroups != lastSeenTrackGroupArray)
		{
			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
			if (null != mappedTrackInfo)
			{
				// A type whose tracks are all unsupported produces a toast, and only in debug
				// builds.
				int typeVideo = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
				if (typeVideo == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
				{
					log("!!!!unsupported video");
					if (((ContentApplication) getActivity().getApplication()).isDebugBuild()) {
						showToast("video issue with this emulator");
					}
				}
				int typeAudio = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
				if (typeAudio == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
				{
					log("!!!!unsupported video");
					if (((ContentApplication) getActivity().getApplication()).isDebugBuild()) {
						showToast("audio issue with this emulator");
					}
				}
			}
			lastSeenTrackGroupArray = trackGroups;
		}
	}

	// User controls
    private void updateButtonVisibilities() {
        log("updateButtonVisibilities");
        // The row is rebuilt from scratch each call: the retry button is re-added last, and each
        // track button is inserted just before it at index childCount-1.
        debugRootView.removeAllViews();
        retryButton.setVisibility(needRetrySource && enableTrackControls() ? View.VISIBLE : View.GONE);
        captionButton.setVisibility(View.GONE);
        debugRootView.addView(retryButton);
        if (player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        // Example: video, audio and text renderers that all have tracks give Video, Audio, Text,
        // Retry; renderers with no tracks are skipped.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                Button button = new Button(getActivity());
                int label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.exoplayer_audio;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = R.string.exoplayer_video;
                        break;
                    case C.TRACK_TYPE_TEXT:
                        // Caption detection runs here, so the caption button is visible only when
                        // the text renderer has a detected track.
                        getCaptionTrackInfo(i);
                        captionButton.setVisibility(captions.hasTrack ? View.VISIBLE : View.GONE);
                        label = R.string.exoplayer_text;
                        break;
                    // Renderers of any other type, such as metadata, get no button.
                    default:
                        continue;
                }
                button.setText(label);
                button.setTag(i);
                button.setOnClickListener(this);
                if (enableTrackControls()) {
                    // Buttons are created for each renderer but attached only when track controls
                    // are enabled.
                    debugRootView.addView(button, debugRootView.getChildCount() - 1);
                }
            }
        }
    }

    /**
     * These controls are the debug track row, not the ExoPlayer controller, and they are shown
     * only with the track-controls preference on.
     */
    private void showControls() {
        if (enableTrackControls()) {
            debugRootView.setVisibility(View.VISIBLE);
        }
    }

    private void hideControls() {
        debugRootView.setVisibility(View.GONE);
    }

    private void showToast(int messageId) {
        showToast(getSafeString(messageId));
    }

    /**
     * Uses the application context, so the toast does not depend on the fragment still being
     * attached.
     */
    private void showToast(String message) {
        Toast.makeText(GlobalContext.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks run in order: item set, download capability, then extension; the last two show their
     * own boilerplate. It is called from many lifecycle methods, so that boilerplate can be shown
     * again on each call.
     */
    private boolean previewSupported() {
        log("previewSupported?, sdk=" + Util.SDK_INT);
        if (!previewObject.hasItemSet()) {
            log("previewSupported:file is null?");
            return false;
        }

        String extension = previewObject.getFileExtension();
        if (!previewObject.hasDownloadCapability())
        {
            showBoilerplate(R.string.media_error_no_download_permissions);
            return false;
        }
        // Example: "mov" is not in the list, so the unsupported-format boilerplate is shown and
        // false is returned.
        if (!SUPPORTED_VIDEO_FILE_EXTENSION_LIST.contains(extension)) {
            log("supportFailed for extension:" + extension);
            showBoilerplate(R.string.video_format_not_supported_for_preview);
            return false;
        }
        return true;
    }

	private void showCoachMarks()
	{
		// Builds the manager once per fragment instance and only while the preference says coach
		// marks are needed; later calls find coachMarkManager set and do nothing.
		if (coachMarkManager == null && CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey()))
		{
			final List<Target> targets = getCoachMarkTargets();
			// ADD_TO_DECOR tells the manager to add the coach mark container at the decor level.
			coachMarkManager = new CoachMarkManager(this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);
			coachMarkManager.addCoachMarkContainerView(true, targets, getCoachMarkPreferenceKey());
			coachMarkManager.displayCoachMarks();
		}

	}

	/**
	 * Boilerplate defaults for this fragment: the no-movie watermark image and the
	 * format-not-supported text.
	 */
	@Override
	protected int getDefaultBoilerplateImageResId() {
		return DEFAULT_VIDEO_BOILERPLATE_IMAGE_RES_ID;
	}

	@Override
	protected int getDefaultBoilerplateTextResId() {
		return DEFAULT_VIDEO_BOILERPLATE_TEXT_RES_ID;
	}

	/**
	 * The same key is used for the isCoachMarksRequired checks and passed to CoachMarkManager.
	 */
	private String getCoachMarkPreferenceKey()
	{
		return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_VIDEO_PREVIEW_TUTORIAL.getId();
	}

	/**
	 * A single centered target carries the video preview tutorial text.
	 */
	private List<Target> getCoachMarkTargets()
	{
		final List<Target> coachMarks = new ArrayList<>();

		coachMarks.add(new CenterTarget(getSafeString(R.string.coach_marks_video_preview_center), 0.0F));

		return coachMarks;
	}

	@Override
	public void onCoachMarksDismissed() {
		// play video after all coachmarks are dismissed if savedStateIsPlaying was null
		if (savedStateIsPlaying == null) {
			player.setPlayWhenReady(true);
			showControls();
		} else if (savedStateIsPlaying) {
			//Play video if it was playing when it started
			player.setPlayWhenReady(true);
			if (savedStateIsHUDShowing) {
				showControls();
			} else {
				hideControls();
			}
		}
		// nothing to do otherwise we will leave video paused
	}

	@Override
	public Activity getCoachMarkActivity() {
		return getActivity();
	}

	/**
	 * Lets PlayerView display the same text that getExoplayerErrorMessage builds.
	 */
	private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {


		@Override
		public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
			// The integer code is 0 for every error; only the message varies.
			return Pair.create(0, getExoplayerErrorMessage(e));
		}
	}

	/**
	 * The layout must provide root, player_view, controls_root, debug_text_view, retry_button and
	 * exo_cc, which onViewCreated looks up.
	 */
	@Override
	protected int getLayoutResourceId() {
		return R.layout.file_preview_fragment_video_exoplayer2;
	}

	/**
	 * Caption state for the current player, filled by getCaptionTrackInfo and updated by
	 * setCaptionsOn.
	 */
	private class CaptionsInfo
	{
		/**
		 * groupIndex and trackIndex stay UNSET until a text track is found, which also sets
		 * hasTrack.
		 */
		static final int UNSET = -1;
		boolean initialized = false;
		int groupIndex = UNSET;
		int trackIndex = UNSET;
		boolean hasTrack = false;
		/**
		 * Mirrors whether the text renderer was last enabled through setCaptionsOn.
		 */
		boolean enabled = false;
		/**
		 * Stays 0 until getCaptionTrackInfo records the actual text renderer index.
		 */
		int rendererIndex = 0;
	}
}
