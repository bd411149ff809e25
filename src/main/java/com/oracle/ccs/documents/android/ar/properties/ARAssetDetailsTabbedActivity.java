/*
 * Hosts the tabbed asset details screen; it passes the launching intent's extras unchanged to
 * ARAssetTabbedDetailsFragment.newInstance and gives null as its own screen title.
 */
package com.oracle.ccs.documents.android.ar.properties;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.AbstractBaseDetailsActivity;

public final class ARAssetDetailsTabbedActivity extends AbstractBaseDetailsActivity {


    @Override
    protected Fragment createDetailsFragment() {
        return ARAssetTabbedDetailsFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    protected String getScreenTitle() {
        return null;
     }
}
