package com.oracle.ccs.mobile.android.hashtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.social.SocialServer;
import welvatec.common.modules.hashtag.XHashTagModule;

/** C9: the posts of a hashtag, follow and unfollow it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HashtagJobTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        m_session.servers.stop();
    }

    @Test
    public void showsTaggedPostsAndFollowsAndUnfollowsTheTag() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = LiveJobs.social(m_session);
        long conversation = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", conversation, "Dates are set #launch");
        social.post("robin", conversation, "Nothing tagged here");
        social.post("casey", conversation, "Slides for the #Launch review");

        Intent intent = new Intent().putExtra("osn.intent.hashtag.name", "launch");
        HashtagListActivity screen = LiveJobs.start(HashtagListActivity.class, intent);
        ListView list = screen.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        Shadows.shadowOf(screen).clickMenuItem(R.id.osn_menu_hashtag_follow);
        XHashTagModule.Server tags = Welvatec.getAPI().call(XHashTagModule.Server.class);
        assertTrue(AppHost.waitFor(() -> tags.getFollowedTags().size() == 1));
        assertEquals("launch", tags.getFollowedTags().get(0).Name);

        AppHost.waitFor(() -> Shadows.shadowOf(screen).getOptionsMenu().findItem(R.id.osn_menu_hashtag_unfollow).isVisible());
        Shadows.shadowOf(screen).clickMenuItem(R.id.osn_menu_hashtag_unfollow);
        assertTrue(AppHost.waitFor(() -> tags.getFollowedTags().isEmpty()));
    }

    @Test
    public void followFilterShowsOnlyPostsOfFollowedPeople() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = LiveJobs.social(m_session);
        social.post("robin", social.createConversation("robin", "Launch plans", "casey"), "Dates are set #launch");
        HashtagListActivity screen = LiveJobs.start(HashtagListActivity.class, new Intent().putExtra("osn.intent.hashtag.name", "launch"));
        ListView list = screen.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

        screen.onFilterChanged(R.id.osn_tab_filter_follow);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 0
                && LiveJobs.shows(screen, screen.getString(R.string.no_items_hashtags_follow))));
    }
}
