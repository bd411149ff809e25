package com.oracle.ccs.documents.android;

import android.os.Bundle;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.squareup.otto.Subscribe;

/**
 * Base of the documents screens with the navigation drawer, the action bar and the filter spinner,
 * all of which come from {@link BaseActivity}.
 */
public abstract class DocsBaseActivity extends BaseActivity {

    /** Failures of the app's tasks that reach the bus are toasted once (unless a task asked for none). */
    private final Object m_failureToaster = new Object() {
        @Subscribe
        public void onSyncAsyncTaskFailure(SyncAsyncTaskFailure failure) {
            failure.showToast(DocsBaseActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scopedBus.register(m_failureToaster);
    }

    /**
     * No title by default; list screens take the title from their fragment.
     */
    @Override
    protected int getActionBarTitleResourceId() {
        return 0;
    }

    @Override
    protected void initializeViews() {
    }
}
