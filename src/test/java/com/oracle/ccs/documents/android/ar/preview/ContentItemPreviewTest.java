package com.oracle.ccs.documents.android.ar.preview;

import android.app.Activity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A content item's preview with its fields, opened from the approvals. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContentItemPreviewTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void previewShowsTheFieldsOfAContentItem() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Activity approvals = AssetsHost.openTile(m_session.screen, R.string.dashboard_approvals);
        Activity preview = AssetsHost.preview(approvals, "Spring launch");
        // the item's fields show once its fragment is made, after the item and its conversation have come
        AssetsHost.assertShowing(() -> preview.findViewById(R.id.content_item_container), "Spring launch", "rating", "keywords", "harbor.png");
    }
}
