/*
 * Hosts the dashboard screen by placing a single DashboardFragment into the list container of the
 * shared list layout, where it is found again by LIST_FRAGMENT_TAG. Flag and mention events arrive
 * through the base activity's callbacks and are posted to m_handler as runnables. Each runnable
 * looks the fragment up by tag and asks it to refresh the matching tile. The constructor decides
 * once, from two feature flags, which of the two runnables are built.
 */
package com.oracle.ccs.documents.android.dashboard;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.DocsBaseActivity;
import com.oracle.ccs.mobile.android.application.RateDialog;
import com.oracle.ccs.mobile.android.bc.FlagEvent;
import com.oracle.ccs.mobile.android.navigation.NavigationCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * The activity that displays the dashboard screen
 */

public class DashboardActivity extends DocsBaseActivity
{
    /**
     * Largest count a tile shows as a plain number; the adapter renders any higher count as this
     * value followed by a plus sign.
     */
    public static final int TILE_COUNT_LIMIT = 99;
    /**
     * Tag under which the dashboard fragment is added in onCreate and looked up again by the
     * refresh code.
     */
    public final static String LIST_FRAGMENT_TAG = "list_fragment";      
        
    public DashboardActivity()
    {
        super();
        
        // The flag-count runnable is built only when the mentions feature is off; otherwise
        // mUpdateFlagCountRunnable stays null.
        if (FeatureFlag.isMentionsFeatureEnabled() == false)
            mUpdateFlagCountRunnable = new UpdateFlagCountRunnable();
        
        // The mentions runnable is built only when the mentions tile is visible on the dashboard.
        if (FeatureFlag.isMentionsDashboardVisible())
            mUpdateNewMentionsRunnable = new UpdateNewMentionsRunnable();
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.docs_list_activity;
    }

    @Override
    protected int getActionBarTitleResourceId()
    {
        return R.string.titlebar_dashboard;
    }

    @Override
    protected NavigationCategory getNavigationCategory()
    {
        return NavigationCategory.DASHBOARD;
    }
    
    @Override
    protected boolean isLoginRequiredForActivity()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
      
        // Lets check if the fragment already exists.
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment under its tag,
        // so a new one is added only when none is found.
        Fragment fragment = fm.findFragmentByTag(LIST_FRAGMENT_TAG);
 
        // If the fragment doesn't exist, lets add one to the container
        if (fragment == null)
        {
            // The intent extras are handed on so the fragment starts from the same arguments the
            // activity was launched with.
            DashboardFragment dashboardFragment = DashboardFragment.newInstance(getIntent().getExtras());
            fm.beginTransaction().add(R.id.list_container, dashboardFragment, LIST_FRAGMENT_TAG).commit();

            // The app comes here after a connection: at each 100th, ask for a rating
            if (RateDialog.checkRatings())
                RateDialog.showRatings(this);
        }
    }
    
    @Override
    protected void initializeViews()
    {
        // findViewById returns null when the layout has no color stripe, so the stripe is shown
        // only if it is found.
        View colorStripedView = m_activityContentView.findViewById(R.id.color_stripe);
        if (colorStripedView != null)
        {
            colorStripedView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onFlagChanged(FlagEvent flagEvent)
    {
        if (!isNavigationMenuSupported())
            return;
        
        // Only these five event types post a refresh; any other type falls through the switch and
        // nothing happens.
        switch(flagEvent.EventType)
        {
            case CLOSED:
            case DELETED:
            case MARKED_READ:
            case MARKED_UNREAD:
            case OPENED:
                // Posting to the handler moves the refresh out of the event callback and onto the
                // handler's thread.
                m_handler.post(mUpdateFlagCountRunnable);
                break;
        }
    }
    
    /**
     * The fragment is looked up on every run instead of being held, so a recreated fragment is
     * still found under the same tag.
     */
    private final class UpdateFlagCountRunnable implements Runnable
    {
        public void run()
        {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment frag = fm.findFragmentByTag(LIST_FRAGMENT_TAG);
            // If the fragment exists, update the flag count
            if (frag != null)
            {
                ((DashboardFragment)frag).updateFlagCount();
            }
        }
    }
    
    private final class UpdateNewMentionsRunnable implements Runnable
    {
        public void run()
        {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment frag = fm.findFragmentByTag(LIST_FRAGMENT_TAG);
            // If the fragment exists, show the "newMentions" badge
            if (frag != null)
            {
                ((DashboardFragment)frag).updateMentionsTile();
            }
        }
    }
    
    @Override
    public void onNewMentions()
    {
        // Posts the badge refresh so the fragment update runs on the handler's thread.
        m_handler.post(mUpdateNewMentionsRunnable);
    }    
    
    /**
     * Does the same lookup as UpdateFlagCountRunnable, but runs at once on the caller's thread
     * instead of going through the handler.
     */
    protected void updateFlagCount()
    {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment frag = fm.findFragmentByTag(LIST_FRAGMENT_TAG);
        // If the fragment exists, update the flag count
        if (frag != null)
        {
            ((DashboardFragment)frag).updateFlagCount();
        }        
    }   
    
    private Runnable mUpdateFlagCountRunnable;
    private Runnable mUpdateNewMentionsRunnable;
}
