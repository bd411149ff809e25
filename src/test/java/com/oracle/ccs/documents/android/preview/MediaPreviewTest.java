package com.oracle.ccs.documents.android.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.preview.multimedia.PreviewFragmentAudio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServers;

/** D16: a sound file from the Files list plays in the audio preview, streamed from the server with the user's credentials. */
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
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the host has no decoder: any source the player is given counts as five seconds of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        Activity preview = PreviewHost.tap(PreviewHost.openFiles(session.screen, 1), "song.mp3");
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
