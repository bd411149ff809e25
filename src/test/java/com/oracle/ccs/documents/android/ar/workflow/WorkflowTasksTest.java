/*
 * Signs in, opens the workflow tasks tile and reads its single task from the adapter. It then
 * covers three paths: the workflow action in an item's preview opened from the approvals, a role
 * chooser that must close when its screen is re-created, and approving the task from its row. The
 * dialogs are found by one shared tag, so each check waits for the fragment and its view before
 * touching them. The last wait polls both the server's status and the row's approved text.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;
import standin.management.ManagementServer;

/** The workflow tasks of the user, and an action taken on one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WorkflowTasksTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsTasksAndApprovesOne() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        ManagementServer server = ManagementServer.of(m_session.servers.server());
        Activity tasks = AssetsHost.openTile(m_session.screen, R.string.dashboard_workflow_tasks);
        assertTrue(tasks instanceof WorkflowTasksActivity);
        WorkflowTasksListAdapter adapter = (WorkflowTasksListAdapter) AssetsHost.list(tasks).getAdapter();
        // The one task read here is also the task offered twice to the role chooser and the task
        // approved below, so the test relies on the server holding exactly one for this user.
        AppHost.waitFor(() -> adapter.getItemCount() == 1);
        WorkflowTask task = (WorkflowTask) adapter.getItem(0);
        assertEquals("diagram.png", task.getItem().getName());

        // from the approvals, the workflow action of the item offers its one task, listed by the dashboard and the tasks alike
        Activity approvals = AssetsHost.openTile(m_session.screen, R.string.dashboard_approvals);
        Activity preview = AssetsHost.preview(approvals, "diagram");
        ActionMenuView bar = preview.findViewById(R.id.amvMenu);
        assertTrue(AppHost.waitFor(() -> bar.getMenu().findItem(R.id.ar_actionbar_id_workflow) != null
                && bar.getMenu().findItem(R.id.ar_actionbar_id_workflow).isVisible() && bar.getMenu().findItem(R.id.ar_actionbar_id_workflow).isEnabled()));
        // performIdentifierAction runs the item as a tap would. The wait above ensures the item is
        // present, visible and enabled first, since the bar fills in after the preview loads.
        bar.getMenu().performIdentifierAction(R.id.ar_actionbar_id_workflow, 0);
        AppHost.waitFor(() -> dialog(preview) != null && dialog(preview).getView() != null);
        assertTrue(dialog(preview) instanceof WorkflowActionDialog);

        // the chooser of a task open for several roles (here the one task twice) is closed when its screen is re-created, as on rotation
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A bare FragmentActivity hosts the chooser so its re-creation touches none of the app's
        // screens. Passing the same task twice gives the chooser more than one choice, and the tag
        // is the one dialog() looks up.
        WorkflowChooseRoleDialog.createWorkflowDialog(Arrays.asList(task, task), chosen -> { }).show(screen.get().getSupportFragmentManager(), "workflow_dialog_fragment");
        AppHost.waitFor(() -> dialog(screen.get()) != null && dialog(screen.get()).getView() != null);
        // recreate tears the activity down and builds a new one, so the check uses the new
        // instance's fragment manager rather than the old one.
        Activity recreated = screen.recreate().get();
        AppHost.waitFor(() -> dialog(recreated) == null);
        assertNull(dialog(recreated));

        // Tapping the row's workflow text opens the action dialog on the tasks screen under the
        // same tag that dialog() uses.
        AssetsHost.list(tasks).getChildAt(0).findViewById(R.id.ar_actionbar_id_workflow_text).performClick();
        AppHost.waitFor(() -> dialog(tasks) != null && dialog(tasks).getView() != null);
        Fragment dialog = dialog(tasks);
        RadioGroup actions = dialog.getView().findViewById(R.id.workflow_action_radio_group);
        // The radio buttons are matched by their shown label, so the loop checks whichever button
        // reads Approve.
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (((RadioButton) actions.getChildAt(i)).getText().toString().equals("Approve")) {
                actions.check(actions.getChildAt(i).getId());
            }
        }
        dialog.getView().findViewById(R.id.oracle_button_ok_docs).performClick();
        String id = task.getItem().getId();
        // The approved format string is filled with an empty argument and trimmed, which leaves
        // only its fixed text to look for in the row, whatever name would go in it.
        AppHost.waitFor(() -> "approved".equals(server.status(id)) && AssetsHost.find(AssetsHost.list(tasks).getChildAt(0),
                tasks.getString(R.string.ar_asset_approved, "").trim()) != null);
        assertEquals("approved", server.status(id));
        assertNotNull(AssetsHost.find(AssetsHost.list(tasks).getChildAt(0), "diagram"));
    }

    /**
     * Every dialog in this test is added under this tag, so the lookup is null until the fragment
     * is attached and null again once re-creation has closed it.
     */
    private static Fragment dialog(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("workflow_dialog_fragment");
    }
}
