/*
 * Opens the approvals list screen, which shows an ApprovalsListFragment under the approvals title,
 * without the navigation menu and without requiring login for the activity.
 */
package com.oracle.ccs.documents.android.ar.approvals;

import android.os.Bundle;

import com.oracle.ccs.documents.android.AbstractRecyclerViewFragment;
import com.oracle.ccs.documents.android.DocsBaseListActivity;
import com.oracle.webcenter.cloud.documents.android.R;

public final class ApprovalsActivity extends DocsBaseListActivity {

    @Override
    protected boolean isLoginRequiredForActivity() {
        return false;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_ar_approvals;
    }

    @Override
    protected AbstractRecyclerViewFragment onCreateFragment(Bundle savedInstanceState) {
        // A new fragment is built on each call. Listing is left to the fragment.
        return new ApprovalsListFragment();
    }
}
