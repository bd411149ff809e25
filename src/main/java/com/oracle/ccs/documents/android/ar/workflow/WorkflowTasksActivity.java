/*
 * Hosts WorkflowTasksListFragment in the shared list activity base, with the workflow tasks title
 * bar, no navigation menu and no login requirement for the activity.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.os.Bundle;

import com.oracle.ccs.documents.android.AbstractRecyclerViewFragment;
import com.oracle.ccs.documents.android.DocsBaseListActivity;
import com.oracle.webcenter.cloud.documents.android.R;

public final class WorkflowTasksActivity extends DocsBaseListActivity {

    @Override
    protected AbstractRecyclerViewFragment onCreateFragment(Bundle savedInstanceState) {
        return new WorkflowTasksListFragment();
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_ar_workflow_tasks;
    }

    @Override
    protected boolean isLoginRequiredForActivity() {
        return false;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

}
