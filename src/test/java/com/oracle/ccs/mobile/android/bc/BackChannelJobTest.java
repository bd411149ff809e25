package com.oracle.ccs.mobile.android.bc;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.hashtag.HashtagListActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.social.SocialServer;

/** C15: a post by another account reaches an open screen through the back channel. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackChannelJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        m_session.servers.stop();
    }

    @Test
    public void anotherAccountsPostArrivesThroughTheBackChannel() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = LiveJobs.social(m_session);
        long conversation = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", conversation, "Kick-off #launch");

        HashtagListActivity screen = LiveJobs.start(HashtagListActivity.class,
                new Intent().putExtra("osn.intent.hashtag.name", "launch"));
        ListView list = screen.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> shows(list, "Kick-off")));
        LiveJobs.runStartedServices();

        // the list is not reloaded: the new post can only come through the back channel
        social.post("robin", conversation, "Venue booked #launch");
        assertTrue(AppHost.waitFor(() -> shows(list, "Venue booked")));
    }

    private static boolean shows(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((WelvatecObject) list.getAdapter().getItem(i)).ChatInfo.PlainText.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
