package com.oracle.ccs.documents.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * A screen that shows one list fragment, tagged {@link #LIST_FRAGMENT_TAG}, in the content area.
 * Subclasses with filters look the fragment up by that tag and pass filter changes to it.
 */
public abstract class DocsBaseListActivity extends DocsBaseActivity {

    public static final String LIST_FRAGMENT_TAG = "list_fragment";

    /** Gets the back key before the activity does. */
    public interface OnBackClickListener {
        /** @return true when the back key was used */
        boolean onBackClick();
    }

    /** Implemented by list screens whose fragments can take the back key. */
    public interface BackButtonHandlerInterface {
        void addBackClickListener(OnBackClickListener listener);

        void removeBackClickListener(OnBackClickListener listener);
    }

    /**
     * @return the list fragment to show when the screen is first created
     */
    protected abstract AbstractRecyclerViewFragment onCreateFragment(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated screen gets its fragment back from the fragment manager.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG) == null) {
            fragmentManager.beginTransaction()
                           .add(m_activityContentView.getId(), onCreateFragment(savedInstanceState), LIST_FRAGMENT_TAG)
                           .commit();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.docs_list_activity;
    }

    @Override
    protected void initializeViews() {
    }
}
