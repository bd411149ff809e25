package com.oracle.ccs.documents.android;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Host of one details fragment under a tab strip: the fragment binds its pages to
 * {@link #getTabLayout()}. The screen has an up button instead of the navigation drawer, and its
 * title comes from {@link #getScreenTitle()}.
 */
public abstract class AbstractBaseDetailsActivity extends DocsBaseActivity {

    private static final String DETAILS_FRAGMENT_TAG = "details_fragment";
    /** A framework id, so it stays the same when the screen is recreated. */
    private static final int DETAILS_CONTAINER_ID = android.R.id.tabcontent;

    private TabLayout tabLayout;

    /** @return the fragment shown below the tabs */
    protected abstract Fragment createDetailsFragment();

    /** @return the title of the screen, or null to keep the current one */
    protected String getScreenTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(DETAILS_FRAGMENT_TAG) == null) {
            fragmentManager.beginTransaction()
                           .add(DETAILS_CONTAINER_ID, createDetailsFragment(), DETAILS_FRAGMENT_TAG)
                           .commit();
        }
        setScreenTitle(getScreenTitle());
    }

    /** The tab strip above the fragment container, made here rather than from a layout. */
    @Override
    protected void initializeViews() {
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);

        tabLayout = new TabLayout(this);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        column.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout container = new FrameLayout(this);
        container.setId(DETAILS_CONTAINER_ID);
        column.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        contentFrame.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setScreenTitle(String title) {
        if (title != null) {
            setActionBarTitle(title);
            setTitle(title);
        }
    }

    /** The views are made in {@link #initializeViews()}. */
    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }
}
