package com.oracle.ccs.documents.android.ar.approvals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import standin.management.ManagementServer;

/** A1: the items in review, approved from the list, which then shows them approved; reject, and the undo of both. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApprovalsTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsItemsInReviewAndApprovesOne() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        ManagementServer server = ManagementServer.of(m_session.servers.server());
        List<String> inReview = server.items("casey", "inreview");
        Activity approvals = AssetsHost.openTile(m_session.screen, R.string.dashboard_approvals);
        assertTrue(approvals instanceof ApprovalsActivity);
        ApprovalsListAdapter adapter = (ApprovalsListAdapter) AssetsHost.list(approvals).getAdapter();
        AppHost.waitFor(() -> adapter.getItemCount() == inReview.size());
        assertEquals(inReview.size(), adapter.getItemCount());

        View row = AssetsHost.list(approvals).getChildAt(0);
        String id = ((CaasItem) adapter.getItem(0)).getId();
        row.findViewById(R.id.ar_actionbar_id_approve).performClick();
        AppHost.waitFor(() -> "approved".equals(server.status(id)) && actioned(approvals, 0));
        assertEquals("approved", server.status(id));
        assertNotNull(AssetsHost.find(AssetsHost.list(approvals).getChildAt(0), "approved"));

        // another is rejected, then its undo submits it for review again
        String other = ((CaasItem) adapter.getItem(1)).getId();
        AssetsHost.list(approvals).getChildAt(1).findViewById(R.id.ar_actionbar_id_reject).performClick();
        AppHost.waitFor(() -> "rejected".equals(server.status(other)) && actioned(approvals, 1));
        assertNotNull(AssetsHost.find(AssetsHost.list(approvals).getChildAt(1), "rejected"));
        AssetsHost.list(approvals).getChildAt(1).findViewById(R.id.ar_actionbar_id_submit_for_approval).performClick();
        AppHost.waitFor(() -> "inreview".equals(server.status(other)) && !actioned(approvals, 1));
        assertEquals("inreview", server.status(other));
        assertTrue(actioned(approvals, 0) && !actioned(approvals, 1));
        // the approval's undo too
        AssetsHost.list(approvals).getChildAt(0).findViewById(R.id.ar_actionbar_id_submit_for_approval).performClick();
        AppHost.waitFor(() -> "inreview".equals(server.status(id)) && !actioned(approvals, 0));
        assertEquals("inreview", server.status(id));
        assertFalse(actioned(approvals, 0));
    }

    /** Whether the row shows the overlay of an item approved or rejected. */
    private static boolean actioned(Activity approvals, int row) {
        return AssetsHost.list(approvals).getChildAt(row).findViewById(R.id.item_actioned_layout).getVisibility() == View.VISIBLE;
    }
}
