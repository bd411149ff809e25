/*
 * Previews an audio item in a fragment. It first checks that the item can be played (item set,
 * download allowed, listed extension, not infected or blocked) and otherwise shows a boilerplate
 * message. When playback is allowed, onViewCreated builds a fresh MediaPlayer and a themed
 * controller that drives this fragment as its MediaPlayerControl, then loadMedia prepares the
 * stream asynchronously from the media URI and headers. onMediaFilePrepared restores the saved
 * position, playback and HUD state, then reveals the controls or, on first use, coach marks whose
 * dismissal reveals them later. A 12-second timer shows an error unless preparation or an error
 * callback has set isListenerAttached.
 */
package com.oracle.ccs.documents.android.preview.multimedia;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.coachmark.CenterTarget;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.CoachMarkSupportCallback;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.VirusScanEnum;

public final class PreviewFragmentAudio extends AbstractPreviewMediaFragment implements MediaController.MediaPlayerControl, CoachMarkSupportCallback {
    /**
     * Stores the preview object, public link id and request context as fragment arguments under
     * fixed keys, so they are still there when the framework recreates the fragment.
     */
    public static PreviewFragmentAudio newInstance(final PreviewObject previewObject, String publicLinkId, final RequestContext requestContext) {
        final PreviewFragmentAudio previewFragmentAudio = new PreviewFragmentAudio();
        final Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT", previewObject);
        args.putString("oracle.wcc.intent.extra.PUBLIC_LINK_ID", publicLinkId);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        previewFragmentAudio.setArguments(args);
        return previewFragmentAudio;
    }
    /**
     * Prefixed to LOGGER messages and used as the tag for android.util.Log calls.
     */
    private static String TAG = "[audio]";
    // Add file extensions here to specify what the application will support.
    public static final List<String> SUPPORTED_AUDIO_FILE_EXTENSION_LIST = Arrays.asList("mkv", "ogg", "imy", "ota", "rtttl", "rtx", "mp3", "3gp", "flac", "mid", "xmf", "mxmf", "aac", "m4a", "wav");

    private static final int DEFAULT_AUDIO_BOILERPLATE_TEXT_RES_ID = R.string.audio_error;

    private static final Logger LOGGER = LogUtil.getLogger(PreviewFragmentAudio.class);

    /**
     * Recreated on each supported onViewCreated and set to null in onDestroy; every
     * MediaPlayerControl method below guards against null for that reason.
     */
    private MediaPlayer mediaPlayer;
    private ImageView audioImageView;
    private CustomMediaController mediaControls;
    /**
     * Changed to the error drawable only when a virus scan is still in progress.
     */
    private int defaultBoilerplateImage = R.drawable.watermark_noaudio;
    /**
     * Used to post control display so it runs after the current callback returns, once
     * audioPrepared has been set.
     */
    private Handler handler = new Handler();
    // Ensure that the media controls are not made visible until preparation is complete and the fragment is visible.
    private boolean audioPrepared = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("mediaStateHUDShowing", (previewActivityInterface != null) ? previewActivityInterface.isHUDShowing() : false);

        outState.putBoolean("mediaStatePlaying", (mediaPlayer != null) ? mediaPlayer.isPlaying() : false);
        if (mediaPlayer != null) {
            // Going through the controller's key handling makes it call pause() on this fragment
            // and refresh its play/pause button. mediaControls is never null here, because the
            // player is only created after the controller.
            mediaControls.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        }

        outState.putInt("mediaStatePosition", ((mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0));
    }

    @Override
    protected int getDefaultBoilerplateImageResId() {
        return defaultBoilerplateImage;
    }

    @Override
    protected View getMainView() {
        return audioImageView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOGGER.log(Level.FINE, TAG + "Audio fragment onViewCreated");
        audioImageView = view.findViewById(R.id.audio_watermark_image);
        // When the preview is not allowed, previewSupported has already shown the boilerplate and
        // no player is built.
        if (previewSupported()) {
            // set mediaLoaded to false to ensure the media can be loaded again if the fragment is recreated.
            mediaLoaded = false;

            view.findViewById(R.id.preview_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (previewActivityInterface != null) {
                        previewActivityInterface.toggleHUD();
                    }
                }
            });

            // The controller is kept across view recreations, but any earlier player is released
            // and replaced, so only one player holds resources.
            if (mediaControls == null) {
                this.mediaControls = new CustomMediaController(getActivity());
            }
            // set up MediaPlayer
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    onMediaFilePrepared();
                }
            });
            // Sets isListenerAttached so the 12-second timeout stays silent once an error has been
            // reported.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    isListenerAttached.set(true);
                    showBoilerplate(DEFAULT_AUDIO_BOILERPLATE_TEXT_RES_ID);

                    return false;
                }
            });

            // Rewinds to the start and rebinds the controller so its progress and play button
            // reflect the finished track.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    mediaPlayer.seekTo(0);
                    mediaControls.setMediaPlayer(PreviewFragmentAudio.this);
                }
            });

            mediaControls.setMediaPlayer(this);
            mediaControls.setAnchorView(view.findViewById(R.id.preview_container));
            // Controls stay hidden until preparation completes and displayAndEnableMediaControls
            // runs.
            mediaControls.setControlsVisibility(false);

            // A null bundle means a first creation, not a restore; only then is the HUD given
            // extra time when no coach marks will cover it.
            if (savedInstanceState == null) {
                boolean displayCoachMarks = CoachMarkManager.isCoachMarksRequired(
                        getActivity(), getCoachMarkPreferenceKey());

                if (!displayCoachMarks && (previewActivityInterface != null)) {
                    // Coach marks are not being displayed, delay the auto hide for the header bar.
                    previewActivityInterface.delayHideHUD();
                }
            }

            loadMedia();
        }
    }

    /**
     * Returns true only when the item is set, downloadable, has a listed extension and is neither
     * infected nor blocked. For example, a clean "wav" item with download rights returns true,
     * while a "wma" item returns false after showing the format message. Because hiding and
     * showing call it too, a failing check may show the boilerplate again.
     */
    private boolean previewSupported() {
        String fileExtension;
        if (!previewObject.hasItemSet()) {
            return false;
        }
        fileExtension = previewObject.getFileExtension();
        if (!previewObject.hasDownloadCapability()) {
            showBoilerplate(R.string.media_error_no_download_permissions);
        } else if (!SUPPORTED_AUDIO_FILE_EXTENSION_LIST.contains(fileExtension)) {
            showBoilerplate(R.string.audio_format_not_supported_for_preview);
        } else if (previewObject.isInfectedOrBlocked()) {
            if (previewObject.getVirusScanStatus() == VirusScanEnum.REQUESTED) {
                String boilerplateMessage = getSafeString(R.string.notification_blocked_virus_scan_in_progress_boilerplate, getString(R.string.notification_blocked_virus_scan_file_text));
                defaultBoilerplateImage = R.drawable.boilerplate_error;
                showBoilerplate(boilerplateMessage, -1);
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void loadMedia() {
        if (mediaLoaded) {
            return;
        }

        if (!previewObject.hasItemSet()) {
            mediaLoaded = false;
            return;
        }

        Uri uri = getMediaUri();
        LOGGER.log(Level.FINE, TAG + "uri = " + uri);

        Map<String, String> headers = getHeaders();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // reset returns the player to the idle state so setDataSource is legal even if the
            // player was used before.
            mediaPlayer.reset();
            // The headers go with every request for the stream; prepareAsync returns at once, and
            // the result arrives through the prepared or error listener.
            mediaPlayer.setDataSource(getActivity(), uri, headers);
            mediaPlayer.prepareAsync();
            // These replace the completion and error listeners installed in onViewCreated. From
            // here on, an error is logged and shows the boilerplate, and returning true keeps
            // MediaPlayer from calling the completion listener after it: rewinding a player in the
            // error state fails again. The end of the track rewinds and refreshes the controller.
            mediaPlayer.setOnCompletionListener(mp -> {
                Log.i(TAG, "oncomplete!");
                mp.seekTo(0);
                mediaControls.setMediaPlayer(PreviewFragmentAudio.this);
            });
            mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                Log.e(TAG, "mediaPlayer.onError, what=" + what);
                isListenerAttached.set(true);
                showBoilerplate(DEFAULT_AUDIO_BOILERPLATE_TEXT_RES_ID);
                return true;
            });
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            } else {
                Log.e(TAG, "unknown message");
            }
            e.printStackTrace();
        }

        // safety in case preparation never reports back
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isListenerAttached.get()) {
                            Log.d(TAG, "timed out...");
                            showBoilerplate(R.string.audio_error);
                        }
                    }
                }, 12000);
            }
        });

        // Set even when setup threw, so a second call will not retry without a new onViewCreated.
        mediaLoaded = true;
    }

    @Override
    public void hiding() {
        LOGGER.log(Level.FINE, "Audio fragment hiding");
        if (previewSupported() && mediaControls != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            mediaControls.setControlsVisibility(false);
        }
    }

    @Override
    public void showing() {
        LOGGER.log(Level.FINE, "Audio fragment showing");
        // Re-entering the page shows coach marks or controls again; before preparation,
        // displayAndEnableMediaControls does nothing.
        if (previewSupported()) {
            // If coach marks are required then the media controls will not be made visible until after they have completed.
            displayCoachMarksOrMediaControls();
        }
    }

    private void onMediaFilePrepared() {
        // Set first so the pending 12-second timeout treats the load as answered.
        isListenerAttached.set(true);

        if (filePreviewFragmentController != null) {
            filePreviewFragmentController.contentLoaded();
        }
        // The control display is posted through handler, so it runs after audioPrepared is set at
        // the end of this method and is not skipped.
        displayCoachMarksOrMediaControls();
        audioImageView.setVisibility(View.VISIBLE);
        boilerplateView.setVisibility(View.GONE);

        // we're prepared now. if anybody wants to seek to start...
        if (position > 0) {
            // MediaPlayer.seekTo takes milliseconds as an int, so the saved position is narrowed
            // before seeking.
            mediaPlayer.seekTo((int) position);
        }
        // savedStateIsPlaying is non-null only when there is restored state to apply; a null value
        // means a fresh preview.
        if (null != savedStateIsPlaying) {
            // coach marks displayed? have to start manually
            if (savedStateIsPlaying &&
                    !CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey())) {
                // While coach marks are pending, playback is left for onCoachMarksDismissed to
                // start.
                mediaPlayer.start();
            }
            if (savedStateIsHUDShowing) {
                previewActivityInterface.showHUD();
            } else {
                previewActivityInterface.hideHUD();
            }
        }
        // Gates displayAndEnableMediaControls; until this point that method does nothing.
        audioPrepared = true;
    }

    private void displayCoachMarksOrMediaControls() {
        // Nothing is shown for a page that is not currently visible; showing() repeats this
        // decision when it becomes visible.
        if (filePreviewFragmentController.isFragmentVisible()) {
            if (!CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayAndEnableMediaControls();
                    }
                });
            } else {
                showCoachMarks();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        return (mediaPlayer != null) ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        return (mediaPlayer != null) && mediaPlayer.isPlaying();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    protected int getDefaultBoilerplateTextResId() {
        return DEFAULT_AUDIO_BOILERPLATE_TEXT_RES_ID;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.file_preview_fragment_audio;
    }

    private void showCoachMarks() {
        // Builds a new manager on each call, attached to the window's decor view, with a single
        // centred target keyed by the audio tutorial preference.
        List<Target> coachMarkTargets = getCoachMarkTargets();
        coachMarkManager = new CoachMarkManager(
                this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);
        coachMarkManager.addCoachMarkContainerView(true, coachMarkTargets,
                getCoachMarkPreferenceKey());
        coachMarkManager.displayCoachMarks();
    }

    private String getCoachMarkPreferenceKey() {
        // The same key drives every isCoachMarksRequired check in this class, so coach marks and
        // control timing stay in step.
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_AUDIO_PREVIEW_TUTORIAL.getId();
    }

    /**
     * Method to return the list of targets to be displayed by the
     * CoachMarkContainerView.
     *
     * @return The list of targets.
     */
    private List<Target> getCoachMarkTargets() {
        List<Target> targets = new ArrayList<>();
        targets.add(new CenterTarget(getString(R.string.coach_marks_audio_preview_controls), 0f));
        return targets;
    }

    @Override
    public void onCoachMarksDismissed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayAndEnableMediaControls();
            }
        });
        // With no restored state, the HUD is given its normal delayed hide; otherwise the playback
        // that onMediaFilePrepared held back resumes and the saved HUD visibility is applied.
        if (null == savedStateIsPlaying) {
            if (previewActivityInterface != null) {
                previewActivityInterface.delayHideHUD();
            }
        } else {
            if (savedStateIsPlaying) {
                mediaPlayer.start();
            }
            if (savedStateIsHUDShowing) {
                mediaControls.show();
            } else {
                mediaControls.hide();
            }
        }
    }

    private void displayAndEnableMediaControls() {
        // Controls appear only after preparation, so they never offer play on a player that is not
        // ready.
        if (audioPrepared) {
            mediaControls.setVisibility(View.VISIBLE);
            mediaControls.setControlsVisibility(true);
            mediaControls.setEnabled(true);
        }
    }

    @Override
    public Activity getCoachMarkActivity() {
        return getActivity();
    }

    /**
     * Wraps the context in the app's media controller style. allowHiding lets the fragment pin the
     * controls open, overriding MediaController's automatic hide.
     */
    private class CustomMediaController extends MediaController {
        private boolean allowHiding = true;

        CustomMediaController(Context context) {
            super(new ContextThemeWrapper(context, R.style.oracle_media_controller));
        }

        /**
         * Control visibility of MediaControls.
         *
         * @param makeVisible Whether the media controls are to be shown or not.
         */
        public void setControlsVisibility(boolean makeVisible) {
            // show(0) means no timeout, and with allowHiding false the hide override ignores
            // automatic hides, so the controls stay visible until setControlsVisibility(false).
            if (makeVisible) {
                allowHiding = false;
                this.show(0);
            } else {
                allowHiding = true;
                this.hide();
            }
        }

        @Override
        public void hide() {
            // if allowHiding is true, let normal logic take its course taking the MediaController's automatic
            // hiding behavior into account. If false, override this method and do nothing since we're managing
            // this instance's visibility and we want to ensure it never hides while allowHiding is false.
            if (allowHiding) {
                super.hide();
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
                // Because the controller consumes key events while it is shown, Back is caught
                // here so it still finishes the activity; the event is then passed on to
                // MediaController as usual.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                        (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
                    final FragmentActivity activity = PreviewFragmentAudio.this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            return super.dispatchKeyEvent(event);
        }
    }
}
