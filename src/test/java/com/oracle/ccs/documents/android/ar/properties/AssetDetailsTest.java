/*
 * Opens a picture's preview from the approvals, shows its properties in the preview's side bar and
 * checks three expected names there. It then opens the same properties full screen through
 * ItemActions and checks the details screen shows the same names. The item passed to that call is
 * read from the approvals list adapter, so both views describe the same asset.
 */
package com.oracle.ccs.documents.android.ar.properties;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;

/** An asset's details and properties, opened from its preview in the approvals. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AssetDetailsTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void showsPropertiesOfAnAsset() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Activity approvals = AssetsHost.openTile(m_session.screen, R.string.dashboard_approvals);
        Activity preview = AssetsHost.preview(approvals, "harbor");
        AppHost.clickMenu(preview, R.id.athena_id_action_properties);
        // The side bar appears after the menu click is handled, so the wait comes before the
        // assert looks inside it.
        AppHost.waitFor(() -> AppHost.shown(preview, R.id.properties_side_bar));
        AssetsHost.assertShows(preview.findViewById(R.id.properties_side_bar), "Marketing", "Spring campaign", "Website");

        // where the preview has no side bar, it opens the same properties full screen
        CaasItem harbor = (CaasItem) AssetsHost.item(approvals, "harbor");
        // The call is made directly because this preview has a side bar and would not choose the
        // full-screen path itself. next then starts the explicit screen the call asked to open.
        ItemActions.showFullScreenItemPropertiesCAAS((FragmentActivity) preview, new PreviewObject(harbor), -1, null);
        Activity details = AssetsHost.next(preview);
        assertTrue(details instanceof ARAssetDetailsTabbedActivity);
        AssetsHost.assertShows(details.getWindow().getDecorView(), "Marketing", "Spring campaign", "Website");
    }
}
