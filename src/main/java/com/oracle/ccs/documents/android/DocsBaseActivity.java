package com.oracle.ccs.documents.android;

import com.oracle.ccs.mobile.android.BaseActivity;

/**
 * Base of the documents screens with the navigation drawer, the action bar and the filter spinner,
 * all of which come from {@link BaseActivity}.
 */
public abstract class DocsBaseActivity extends BaseActivity {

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
