package com.oracle.ccs.documents.android.dam;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServers;

/** Files of a collection that needs approval are submitted, then approved or rejected by its manager. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DigitalAssetsReviewTest {

    /**
     * Started inside the test and stopped in stop(); it stays null if the test fails before
     * starting it, hence the null check there.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void submitsThenApprovesAndRejects() throws Exception {
        m_servers = StandInServers.start(0);
        m_servers.content().setServerVersion("127.0");
        String sunset = m_servers.content().addFile("casey", null, "sunset.png", new byte[] {1, 2, 3});
        String plan = m_servers.content().addFile("casey", null, "plan.pdf", "%PDF-1.4".getBytes());
        // The true flag makes Launch a collection that needs approval, which is what makes the
        // submit item visible; DigitalAssetsTest shows that a collection made with false offers no
        // submit.
        String launch = m_servers.content().addCollection("casey", "Launch", true);
        m_servers.content().addToCollection(launch, sunset);
        m_servers.content().addToCollection(launch, plan);

        Activity dam = DigitalAssetsTest.open(m_servers);
        DigitalAssetsTest.filter(dam, "Launch");
        // Each submit opens a confirmation that must be accepted before the next row menu opens;
        // rowMenu also asserts that the item is visible.
        for (String file : new String[] {"sunset.png", "plan.pdf"}) {
            DigitalAssetsTest.rowMenu(dam, file, R.id.dam_actionbar_id_submit_for_approval);
            AssetsHost.confirm();
        }
        // Submissions reach the server asynchronously, so the test polls until both files read
        // pending before asserting.
        AppHost.waitFor(() -> "pending".equals(m_servers.content().approvalState(sunset)) && "pending".equals(m_servers.content().approvalState(plan)));
        assertEquals("pending", m_servers.content().approvalState(plan));

        // Approve and reject run one at a time, each waited for, so the reject starts only after
        // the approval has reached the server.
        DigitalAssetsTest.rowMenu(dam, "sunset.png", R.id.dam_actionbar_id_approve);
        AssetsHost.confirm();
        AppHost.waitFor(() -> "approved".equals(m_servers.content().approvalState(sunset)));
        DigitalAssetsTest.rowMenu(dam, "plan.pdf", R.id.dam_actionbar_id_reject);
        AssetsHost.confirm();
        AppHost.waitFor(() -> "rejected".equals(m_servers.content().approvalState(plan)));
        assertEquals("approved", m_servers.content().approvalState(sunset));
        assertEquals("rejected", m_servers.content().approvalState(plan));
        // Beyond the server state, the list rows must show the localized approved and rejected
        // status texts.
        AssetsHost.assertShowing(() -> AssetsHost.row(dam, "sunset.png"), dam.getString(R.string.digital_assets_approval_status_approved));
        AssetsHost.assertShowing(() -> AssetsHost.row(dam, "plan.pdf"), dam.getString(R.string.digital_assets_approval_status_rejected));
    }
}
