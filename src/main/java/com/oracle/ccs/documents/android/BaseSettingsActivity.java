package com.oracle.ccs.documents.android;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Base and reusable settings activity to handle preference fragment
 * creation and related settings activity features for Docs.
 */

public abstract class BaseSettingsActivity extends BaseFragmentActivity
{
    /**
     * Used to find a fragment the framework has already restored.
     */
    public static final String PREF_FRAGMENT_TAG = "pref_fragment";

    /**
     * This method must be implemented by subclasses
     *
     * Each subclass should override this method to supply the custom preference fragment
     * they'd like to show within the settings window
     *
     * @param savedInstanceState
     * The saved state passed to {@link #onCreate(Bundle)}, may be null.
     * @return the root preference fragment in this BaseSettings Activity
     */
    protected abstract BasePreferenceFragment onCreateFragment(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // prepare the initial view structure for this activity
        setContentView(R.layout.main_no_nav);

        // Must follow setContentView, since the toolbar stub lives in main_no_nav.
        initializeActionBar();

        // install the docs_settings view container so we have a place to plug
        // our preference fragment into
        RelativeLayout container = (RelativeLayout) findViewById(R.id.content_frame);
        // The inflated layout supplies pref_container, which the fragment is added into.
        getLayoutInflater().inflate(R.layout.docs_settings_activity, container);

        // add the main preference fragment for this activity
        FragmentManager fm = getFragmentManager();

        // After recreation the fragment is restored under this tag. Adding only when it is absent
        // avoids a duplicate, and onCreateFragment runs only on first creation.
        if (fm.findFragmentByTag(PREF_FRAGMENT_TAG) == null)
        {
            // Create a new preference fragment and let the implementing subclass decide which root
            // preference fragment to create
            BasePreferenceFragment prefFragment = onCreateFragment(savedInstanceState);

            fm.beginTransaction()
                    .add(R.id.pref_container, prefFragment, PREF_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up closes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Settings screens use the dark-gray styling and always show the up arrow.
     */
    @Override
    protected boolean isDarkGrayDialogActivity()
    {
        return true;
    }

    @Override
    protected boolean showHomeAsUpEnabled()
    {
        return true;
    }
}
