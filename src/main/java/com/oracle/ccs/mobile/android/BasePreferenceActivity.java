package com.oracle.ccs.mobile.android;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.example.android.supportv7.app.AppCompatPreferenceActivity;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

/**
 * Base Activity class for OSN preference screens.  Subclasses will implement
 * their specific preference screens via the onCreate callback normally employed
 * by PreferenceActivity.
 *
 */
public abstract class BasePreferenceActivity extends AppCompatPreferenceActivity
{
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Reference to the app's action bar.
     */
    protected ActionBar m_actionBar;

    /**
     * Hook for subclasses to initialize the action bar. Does nothing by default.
     */
    protected void initializeActionBar()
    {
    }

    /**
     * Initialize the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Content root of the activity. After super.onCreate its first child is the preference
        // list layout, which the next lines move into the toolbar wrapper.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);

        // Wrap the existing content in the layout that holds the toolbar.
        LinearLayout listLayout = (LinearLayout) root.getChildAt(0);
        LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.preference_settings, null);
        // The list must leave the root before it is added to the wrapper. A view can have only one
        // parent, so addView would otherwise throw IllegalStateException.
        root.removeAllViews();
        linearLayout.addView(listLayout);
        root.addView(linearLayout);

        Toolbar toolbar = linearLayout.findViewById(R.id.toolbar);
        // This must run before getSupportActionBar, which returns the action bar built from this
        // toolbar.
        setSupportActionBar(toolbar);

        m_actionBar = getSupportActionBar();

        // Set the homeup icon and other associated settings.
        if (m_actionBar != null) {
            // The background colour uses the same resource that getActionbarColor returns.
            m_actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.DARKGRAY)));
            toolbar.setTitleTextColor(getResources().getColor(R.color.actionbar_icon_color_white));
            boolean bShowHomeAsUpEnabled = showHomeAsUpEnabled();

            m_actionBar.setDisplayHomeAsUpEnabled(bShowHomeAsUpEnabled);
            if (bShowHomeAsUpEnabled) {
                m_actionBar.setHomeAsUpIndicator(getHomeUpIconDrawableResId());
                toolbar.setNavigationContentDescription(getHomeUpContentDescription());
            }

            // Set the title if it was provided by the subclass.
            String actionBarTitle = getActionBarTitle();

            // A null title leaves the activity's existing title unchanged.
            if (actionBarTitle != null) {
                m_actionBar.setTitle(actionBarTitle);
                setTitle(actionBarTitle);
            }
        }
    }

    /**
     * Returns a colour resource ID, not a resolved colour value.
     */
    public int getActionbarColor() {
        return R.color.DARKGRAY;
    }

    /**
     * Gets the action bar title.
     *
     * @return The action bar title. May be null.
     */
    protected abstract String getActionBarTitle();

    /**
     * @return True if the activity should show the home as up button enabled icon, false otherwise.
     */
    protected boolean showHomeAsUpEnabled() {
        return true;
    }

    /**
     * Gets the resource ID for the action bar's title. Can return
     * 0 if you don't know the resource ID.
     *
     * @return The title resource id of the action bar.
     */
    protected int getActionBarTitleResourceId() {
        return 0;
    }

    /**
     * @return The resource ID of the icon drawable for the action bar home up button.
     */
    protected int getHomeUpIconDrawableResId() {
        return R.drawable.ic_ico_arrow_back_alt_white;
    }

    /**
     * @return The resource ID of the content description for the action bar home up button.
     */
    protected int getHomeUpContentDescription() {
        return R.string.screen_reader_navigation_menu_up;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                // Home/up closes this screen rather than navigating to a parent activity.
                finish();
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null cache means nothing needs rebuilding. Otherwise the rebuild is started without
        // waiting and after the activity is destroyed.
        EvictingCache<?, ?> cacheToRebuild = getCacheToRebuild();

        if (cacheToRebuild == null) {
            return;
        }
        cacheToRebuild.rebuildCacheAsynchronously();
    }

    /**
     * Subclasses implement this to specify a cache that should rebuild itself upon exit of
     * the preference activity.
     *
     * @return The cache (if any) that needs to be rebuilt upon exit of preference change.
     */
    protected abstract EvictingCache<?, ?> getCacheToRebuild();
}
