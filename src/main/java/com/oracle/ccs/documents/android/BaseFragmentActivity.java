package com.oracle.ccs.documents.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewStub;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.oracle.ccs.documents.android.async.ScopedBus;
import com.oracle.ccs.documents.android.session.SecurityManager;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressLint("Registered")
public abstract class BaseFragmentActivity extends AppCompatActivity
{
    /**
     * Uses the PERF log category.
     */
    private static final Logger s_logger = Logger.getLogger(LogCategory.PERF.getCategory());

    /**
     * While this constant is false, log() writes nothing at any level.
     */
    static final boolean LOG_ACTIVITY = false;

    /**
     * The message string is only built when both the flag and INFO level allow it.
     */
    public static void log(final String activityName, final String message)
    {
        if (LOG_ACTIVITY && s_logger.isLoggable(Level.INFO))
        {
            s_logger.log(Level.INFO, "ACTIVITY[" + activityName + "]: " + message);
        }
    }

    /**
     * Paused in onPause and resumed in onResume, after the superclass call each time.
     */
    public final ScopedBus scopedBus = new ScopedBus();

    /**
     * Cached account ID
     */
    protected String accountId;

    @Override
    protected void onPause()
    {
        super.onPause();

        scopedBus.pause();

        // SecurityManager is told of pause, resume and stop for every activity built on this
        // class.
        SecurityManager.instance().onPaused(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        scopedBus.resume();

        SecurityManager.instance().onResumed(this);
    }

    /**
     * Initialize the action bar. The view layout must be inflated first.
     */
    protected void initializeActionBar()
    {
        // Needs toolbar_stub in the content view, so setContentView must run first. A second call
        // finds no stub, because an inflated ViewStub is replaced in the layout.
        ViewStub toolbarStub = (ViewStub) findViewById(R.id.toolbar_stub);
        toolbarStub.setLayoutResource(R.layout.toolbar);
        toolbarStub.inflate();

        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar so that it returns the bar for this toolbar.
        setSupportActionBar(mToolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            // Set custom theme colors on the toolbar
            mToolbar.setTitleTextColor(getResources().getColor(getActionBarTextColor()));

            // Dark-gray activities switch bar color, text color, up icon and cancel icon together
            // through isDarkGrayDialogActivity.
            supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                                                                             .getColor(getActionbarColor())));

            // Show home up
            boolean shouldShowHomeUpEnabled = showHomeAsUpEnabled();
            supportActionBar.setDisplayHomeAsUpEnabled(shouldShowHomeUpEnabled);

            // The indicator and its description are only set when up navigation is shown.
            if (shouldShowHomeUpEnabled)
            {
                // Initialize up action drawable
                supportActionBar.setHomeAsUpIndicator(getHomeUpIconDrawableResId());

                // Initialize up description label
                mToolbar.setNavigationContentDescription(getHomeUpContentDescription());
            }

            // Null (title resource ID 0) leaves the title as it is. Otherwise both the bar and the
            // activity title get the same string.
            String titleResId = getActionBarTitle();
            if (titleResId != null)
            {
                supportActionBar.setTitle(titleResId);
                setTitle(titleResId);
            }
        }
    }

    /**
     * Get the title for the action bar.
     *
     * @return the string for {@link #getActionBarTitleResourceId()} or
     * {@code null} if that value is {@code 0}.
     */
    protected String getActionBarTitle()
    {
        int titleResId = getActionBarTitleResourceId();

        return titleResId == 0 ? null : getString(titleResId);
    }

    /**
     * Override this to provide a custom action bar title resource ID.
     * The default implementation returns {@code 0}.
     *
     * @return resource ID for setting the custom Activity title
     */
    protected int getActionBarTitleResourceId()
    {
        return 0;
    }

    /**
     * Get the actionbar color
     *
     * @return color for the actionbar
     */
    public int getActionbarColor()
    {
        return isDarkGrayDialogActivity() ? R.color.DARKGRAY : R.color.actionbar_background;
    }

    /**
     * Get the action bar text color.
     *
     * @return the color resource ID
     */
    protected int getActionBarTextColor()
    {
        return isDarkGrayDialogActivity() ? R.color.actionbar_icon_color_white : R.color.actionbar_text_color;
    }

    /**
     * Determine if this is a "Dark Gray" background dialog activity.
     *
     * @return {@code true} if the activity uses the dark gray styling.
     */
    protected boolean isDarkGrayDialogActivity()
    {
        return false;
    }

    /**
     * Set to true to display the up navigation in the action bar
     *
     * @return {@code true} to display the up navigation in the action
     * bar
     */
    protected boolean showHomeAsUpEnabled()
    {
        return false;
    }

    /**
     * Get the up drawable to use for the action bar
     *
     * @return the drawable resource ID
     */
    protected int getHomeUpIconDrawableResId()
    {
        return isDarkGrayDialogActivity() ? R.drawable.ic_ico_arrow_back_alt_white :
                R.drawable.ic_ico_arrow_back_alt;
    }

    /**
     * Defines the content description of the home up navigation.
     *
     * @return the resource ID of the {@code String} used as the content
     * description string
     */
    protected int getHomeUpContentDescription()
    {
        return R.string.screen_reader_navigation_menu_up;
    }

    /**
     * Returns the resource for the 'cancel' icon drawable for the
     * Activity.
     *
     * @return the drawable resource
     */
    protected int getCancelIconDrawableResId()
    {
        return isDarkGrayDialogActivity() ? R.drawable.ic_ico_multiply_white :
                R.drawable.ic_ico_multiply;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Notify SecurityManager that the Activity stopped
        SecurityManager.instance().onStopped(this);
    }

    /**
     * Get the current account ID. Caches the value.
     *
     * @return the account ID.
     */
    public String getAccountId()
    {
        // Read once and cached. A null result is read again on the next call. setAccountId
        // replaces the cached value without persisting it.
        if (accountId == null)
        {
            accountId = ServerAccountManager.getLastAccessedAccountId();
        }

        return accountId;
    }

    /**
     * Set the current account ID. Doesn't persist it.
     *
     * @param accountId
     */
    protected void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    /**
     * Generate an accessibility text message announcement for the screen
     * reader.
     *
     * @param message
     */
    protected void doAccessibilityAnnouncement(String message)
    {
        // Announced on the decor view, so no particular content view is needed.
        getWindow().getDecorView().announceForAccessibility(message);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Registered before super.onCreate, because the created callback is sent from inside it.
        // Registering later would miss the onCreate log.
        getApplication().registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks(this));

        super.onCreate(savedInstanceState);
    }

    /**
     * Application-level callbacks receive events for every activity, so each instance ignores all
     * but the one it was built for.
     */
    public static class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
        /**
         * Holds the activity until its destroy callback unregisters this listener.
         */
        private Activity activity;

        public MyActivityLifecycleCallbacks(final Activity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onActivityCreated(final Activity activity, final Bundle savedInstanceState)
        {
            if (this.activity == activity)
            {
                BaseFragmentActivity.log(activity.getClass().getSimpleName(),
                                         "onCreate(Bundle)");
            }
        }

        @Override
        public void onActivityStarted(final Activity activity)
        {
            if (this.activity == activity)
            {
                BaseFragmentActivity.log(activity.getClass().getSimpleName(), "onStart()");
            }
        }

        @Override
        public void onActivityResumed(final Activity activity)
        {
            if (this.activity == activity)
            {
                BaseFragmentActivity.log(activity.getClass().getSimpleName(), "onResume()");
            }
        }

        @Override
        public void onActivityPaused(final Activity activity)
        {
            if (this.activity == activity)
            {
                BaseFragmentActivity.log(activity.getClass().getSimpleName(), "onPause()");
            }
        }

        @Override
        public void onActivitySaveInstanceState(final Activity activity,
                                                final Bundle outState)
        {
            if (this.activity == activity)
            {
                BaseFragmentActivity.log(activity.getClass().getSimpleName(),
                                         "onSaveInstanceState(Bundle)");
            }
        }

        @Override
        public void onActivityStopped(final Activity activity)
        {
            if (this.activity == activity)
            {
                BaseFragmentActivity.log(activity.getClass().getSimpleName(), "onStop()");
            }
        }

        @Override
        public void onActivityDestroyed(final Activity activity)
        {
            if (this.activity == activity)
            {
                BaseFragmentActivity.log(activity.getClass().getSimpleName(), "onDestroy()");
                // Unregistering here drops the application's reference to the listener and so to
                // the activity.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }
}
