package com.oracle.ccs.documents.android.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServers;

/** D6: the members of a shared folder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MembersTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void membersTabListsTheFolderOwner() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String team = m_servers.content().addFolder("casey", null, "Team");
        m_servers.content().share(team, "robin", "viewer");
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        FilesHost.items(home, 1);

        assertTrue(FilesHost.rowAction(home, "Team", R.id.share_menu_action_members));
        Activity details = FilesHost.start(FilesHost.nextExplicit(home));
        assertTrue(AppHost.waitFor(() -> members(details) != null && members(details).getAdapter().getCount() > 0));
        FilesHost.layout(details);
        List<String> shown = FilesHost.texts(members(details));
        assertEquals(Arrays.asList("You", details.getString(R.string.member_role_owner)), shown.subList(shown.indexOf("You"), shown.indexOf("You") + 2));
    }

    private static ListView members(Activity details) {
        ListView list = details.findViewById(R.id.osn_listview);
        return list != null && list.getAdapter() != null ? list : null;
    }
}
