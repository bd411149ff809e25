/*
 * Runs the add-account flow. It shows the account settings form at once. Done asks that form to
 * validate and start login, which swaps in a login progress fragment. Login results arrive from
 * the event bus, which is registered in onCreate and unregistered in onDestroy, and OAuth results
 * arrive through onActivityResult. Both go through handleLoginResult, which opens the default
 * startup screen, restarts the progress step, or shows the form again with the result. The
 * fragment tags used in the replace calls are the ones onDone and onBackPressed look up, so they
 * must stay in step.
 */
package com.oracle.ccs.mobile.android.application;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.session.LoginAccountFragment;
import com.oracle.ccs.documents.android.session.LoginEvent;
import com.oracle.ccs.documents.android.session.LoginProgressFragment;
import com.oracle.ccs.documents.android.session.LoginTask;
import com.oracle.ccs.documents.android.session.oauth2.OAuth2Exception;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLogger;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLogin;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLoginManager;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

/**
 * Activity for adding a new account.
 */
public final class AddAccountActivity extends DoneDiscardActivity implements LoginAccountFragment.AccountSettingsCallback
{
	private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Registered before any login can start, so every LoginEvent posted while the activity
        // lives reaches onLoginResult.
        BusProvider.eventBus().register(this);

        // need to display a login screen.
		setContentView(R.layout.main_no_nav);
        initializeActionBar();

        // The action bar is only captured after initializeActionBar. The methods that show or hide
        // it dereference this field, so they must not run before this point.
        actionBar = getSupportActionBar();
        actionBar.show();

        // Immediately invoke account settings so that the user can enter the new account connection information
        invokeAccountSettings(new ConnectionProfile(), null);
	}

    @Override
    public void setDoneButtonEnabled(boolean enabled)
    {
        actionBar.show();
        // The menu item may not exist yet, so the flag is kept in doneEnabled as well as applied
        // when the item is present.
        doneEnabled = enabled;
        if (doneMenuItem != null)
            doneMenuItem.setEnabled(doneEnabled);
        
        actionBar.show();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();

        BusProvider.eventBus().unregister(this);
    }
 
    @Subscribe
    public final void onLoginResult(LoginEvent loginEvent) 
    {
        handleLoginResult(loginEvent.result, loginEvent.task.getProfile());
    }
    
    private void handleLoginResult(LoginTask.LoginResult result, ConnectionProfile profile)
    {
        // standard app specific login workflows.
        switch (result) 
        {
        // A full login opens the default startup screen and finishes this activity, so it drops
        // out of the back stack.
        case SUCCESS:
            // got through full login
            Intent startupIntent = GeneralIntentGenerator.buildDefaultStartupIntent(ContentApplication.from(this));
            startActivity(startupIntent);
            finish();
            break;
        // A successful OAuth step runs the login progress again with the same profile.
        case OAUTH_SUCCEEDED:
            onEditDone(profile);
            break;
        // Any other result, including CANCELLED and FAILED, puts the settings form back with the
        // profile and the result.
        default:
            invokeAccountSettings(profile, result);
            break;
        }
    }

    private void  invokeAccountSettings(ConnectionProfile profile, LoginTask.LoginResult result)
    {
        LoginAccountFragment loginProgressFragment = LoginAccountFragment.newInstance(profile, result, false);
        FragmentManager manager = getSupportFragmentManager();
        // This tag is what onDone looks up; replace discards whatever fragment was in the content
        // frame.
        manager.beginTransaction().replace(R.id.content_frame, loginProgressFragment, "create-account-fragment").commit();
    }

	@Override
	public void onBackPressed() 
    {
        // While login is in progress, back removes the progress fragment and posts a CANCELLED
        // result by hand. handleLoginResult then restores the settings form instead of leaving the
        // screen.
        LoginProgressFragment progressFragment = (LoginProgressFragment) getSupportFragmentManager().findFragmentByTag("login-progress-fragment");
        if (progressFragment != null) 
        {
            getSupportFragmentManager().beginTransaction().remove(progressFragment).commit();

            // Don't trigger the authentication failure flow as the result of a user cancel during the login sequence.
            this.onLoginResult(new LoginEvent(progressFragment.getTask(), LoginTask.LoginResult.CANCELLED));
		}
        else
        {
        	super.onBackPressed();
        }
	}

    @Override
    public void onDone()
    {
        // Get the login account fragment, and verify that the connection detail info is valid.  If not valid, then the error dialog will be shown.
        LoginAccountFragment fragment = (LoginAccountFragment)getSupportFragmentManager().findFragmentByTag("create-account-fragment");
        // With no settings form showing, Done does nothing.
        if (fragment != null)
            fragment.verifyDataAndStartLogin();
    }

    @Override
    protected int getDoneButtonText()
    {
        return R.string.button_add;
    }

	@Override
	public void onConnectionDetailsValidationFailed() 
	{
        actionBar.show();
	}

	@Override
	public void onEditDone(ConnectionProfile profile) 
	{
        // The action bar stays hidden during login; validation failure and setDoneButtonEnabled
        // show it again.
        actionBar.hide();

        // Kick off the login process.
        LoginProgressFragment fragment = LoginProgressFragment.newInstance(profile, false, true);
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, fragment, "login-progress-fragment")
            .commit();
	}

    // OAuth login related.
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    	// Declared outside the try so the catch can still use it. If getActiveLogin throws, it
    	// stays null and no result is handled.
    	ConnectionProfile profile = null;
        OAuthLogin activeOauthLogin;
        try
        {
            activeOauthLogin = OAuthLoginManager.getInstance().getActiveLogin();
            profile = activeOauthLogin.getConnectionProfile();
            activeOauthLogin.handleActivityResult(requestCode, resultCode, data);
        }
        catch(OAuth2Exception e) 
        {
            OAuthLogger.logError("AddAccount:onActivityResult exception:" , e);

            // Check to see if we have a profile to go forward with trying to login with.
            if (profile != null)
            	handleLoginResult(LoginTask.LoginResult.FAILED, profile);
        }
        
        // The base class receives the activity result whether or not the OAuth handling succeeded.
        super.onActivityResult (requestCode, resultCode, data);
    }

}
