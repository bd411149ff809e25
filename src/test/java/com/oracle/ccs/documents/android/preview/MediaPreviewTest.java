package com.oracle.ccs.documents.android.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.ccs.documents.android.preview.multimedia.PreviewFragmentAudio;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServers;

/**
 * A sound file from the Files list plays in the audio preview, streamed from the server with the user's credentials; a
 * film is loaded by the video preview, which shows its length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediaPreviewTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void audioStreamsFromTheServerAndPlays() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        byte[] sound = "ID3 not really a song".getBytes("UTF-8");
        m_servers.content().addFile("casey", null, "song.mp3", sound);
        m_servers.content().addFile("casey", null, "film.mp4", film());
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the host has no decoder: any source the player is given counts as five seconds of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        DocumentsActivity files = PreviewHost.openFiles(session.screen, 2);
        Activity preview = PreviewHost.tap(files, "song.mp3");
        AppHost.waitFor(() -> audio(preview) != null && !players.isEmpty()
                && Shadows.shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.IDLE
                && Shadows.shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.INITIALIZED);
        ShadowMediaPlayer player = Shadows.shadowOf(players.get(0));
        assertTrue(player.getState().toString(), player.getState() == ShadowMediaPlayer.State.PREPARED
                || player.getState() == ShadowMediaPlayer.State.STARTED);

        // what the player streams, with the headers the preview gives it, is the file
        String url = source(player.getDataSource());
        assertTrue(url, url.startsWith(m_servers.url()) && url.contains("IdcService=GET_RENDITION_STREAM"));
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : audio(preview).getHeaders().entrySet()) {
            get.setRequestProperty(header.getKey(), header.getValue());
        }
        assertEquals(200, get.getResponseCode());
        assertArrayEquals(sound, get.getInputStream().readAllBytes());
        // a playback error once the sound is prepared (the stream breaks off) shows the preview's error, not a silent player
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        String error = preview.getString(R.string.audio_error);
        assertTrue(AppHost.waitFor(() -> PreviewHost.views(preview, TextView.class).stream()
                .anyMatch(shown -> shown.getText().toString().contains(error))));

        // the film, streamed from the server into the video player, is one second long
        Activity film = PreviewHost.tap(files, "film.mp4");
        assertTrue(AppHost.waitFor(() -> film.findViewById(com.google.android.exoplayer2.ui.R.id.exo_duration) != null
                && "00:01".equals(((TextView) film.findViewById(com.google.android.exoplayer2.ui.R.id.exo_duration)).getText().toString())));
    }

    /** An MP4 film one second long: one H.263 frame. */
    private static byte[] film() {
        byte[] entry = ByteBuffer.allocate(78).putShort(6, (short) 1).putShort(24, (short) 16).putShort(26, (short) 16).array();
        byte[] stbl = box("stbl", box("stsd", 0, 1, box("s263", entry, box("d263", 0, new byte[3]))), box("stts", 0, 1, 1, 1000),
                box("stsc", 0, 1, 1, 1, 1), box("stsz", 0, 4, 1), box("stco", 0, 1, 28));
        byte[] mdia = box("mdia", box("mdhd", 0, 0, 0, 1000, 1000, 0), box("hdlr", 0, 0, "vide", new byte[13]), box("minf", stbl));
        byte[] moov = box("moov", box("mvhd", 0, 0, 0, 1000, 1000, new byte[80]), box("trak", box("tkhd", 7, 0, 0, 1, 0, 1000, new byte[60]), mdia));
        return ByteBuffer.allocate(40 + moov.length).put(box("ftyp", "isom", 0, "isom")).put(box("mdat", 0)).put(moov).array();
    }

    /** An MP4 box of the given type holding ints, ASCII strings and bytes. */
    private static byte[] box(String type, Object... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object part : parts) {
            body.writeBytes(part instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer) part).array()
                    : part instanceof String ? ((String) part).getBytes(StandardCharsets.US_ASCII) : (byte[]) part);
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(type.getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray()).array();
    }

    private static PreviewFragmentAudio audio(Activity preview) {
        for (Fragment container : ((FragmentActivity) preview).getSupportFragmentManager().getFragments()) {
            for (Fragment child : container.getChildFragmentManager().getFragments()) {
                if (child instanceof PreviewFragmentAudio) {
                    return (PreviewFragmentAudio) child;
                }
            }
        }
        return null;
    }

    /** The address a data source was made from (the shadow keeps it only in a field). */
    private static String source(DataSource source) throws Exception {
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(source);
    }
}
