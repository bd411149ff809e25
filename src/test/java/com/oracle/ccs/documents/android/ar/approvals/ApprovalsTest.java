package com.oracle.ccs.documents.android.ar.approvals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.ccs.documents.android.preview.PreviewHost;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageView;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import standin.management.ManagementServer;

/** The items in review, approved from the list, which then shows them approved; reject, and the undo of both; a picture's preview; a tile signs in to the server alone. */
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
        // a picture's thumbnail shows the picture (its 100 wide rendition), not its extension
        assertTrue(AppHost.waitFor(() -> AssetsHost.thumbnail(approvals, "harbor") != null));
        assertEquals(100, AssetsHost.thumbnail(approvals, "harbor").getWidth());
        // the server asks a tile to sign in: it gets the user's name and password
        WebView tile = AssetsHost.list(approvals).getChildAt(0).findViewById(R.id.oracle_content_item);
        WebViewClient client = Shadows.shadowOf(tile).getWebViewClient();
        SignIn asked = new SignIn();
        client.onReceivedHttpAuthRequest(tile, asked, URI.create(m_session.servers.url()).getHost(), "content");
        assertEquals("casey", asked.user);
        // a picture of the tile from another host asks too: it gets no password, the request is cancelled
        SignIn elsewhere = new SignIn();
        client.onReceivedHttpAuthRequest(tile, elsewhere, "pictures.example.net", "pictures");
        assertNull(elsewhere.user);
        assertTrue(elsewhere.cancelled);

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

        // a picture's preview shows the picture
        Activity preview = AssetsHost.preview(approvals, "harbor");
        assertTrue(AppHost.waitFor(() -> picture(preview) != null));
        assertEquals(320, picture(preview).getWidth());
        assertNull(AssetsHost.find(preview.getWindow().getDecorView(), preview.getString(R.string.document_preview_access_error)));

        // an approval that cannot reach the server is reported
        m_session.servers.stop();
        AssetsHost.list(approvals).getChildAt(0).findViewById(R.id.ar_actionbar_id_approve).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(approvals.getString(R.string.digital_assets_action_approve_error), ShadowToast.getTextOfLatestToast());
    }

    /** What the tile answers to a request to sign in. */
    private static final class SignIn extends HttpAuthHandler {
        String user;
        boolean cancelled;

        @Override
        public void proceed(String user, String password) {
            this.user = user;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** The bitmap of the page image the preview shows, or null. */
    private static Bitmap picture(Activity preview) {
        for (PreviewImageView view : PreviewHost.views(preview, PreviewImageView.class)) {
            if (view.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    /** Whether the row shows the overlay of an item approved or rejected. */
    private static boolean actioned(Activity approvals, int row) {
        return AssetsHost.list(approvals).getChildAt(row).findViewById(R.id.item_actioned_layout).getVisibility() == View.VISIBLE;
    }
}
