/*
 * Reads the app's managed configuration to fill a ConnectionProfile with a server URL and account
 * name, and can register a receiver for configuration-change broadcasts. checkForEMMConfiguration
 * hands off to resolveAccountSettings, which walks the restriction keys declared in the manifest
 * and reads the two known keys from the currently applied restriction bundle. The profile is
 * written only when a server URL is present. start and stop share one receiver field on the lazily
 * created instance: start does nothing if a receiver is already registered, and stop does nothing
 * if none is.
 */
package com.oracle.ccs.documents.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class EMMAccountManager {

	/**
	 * Prefix that log() puts in front of every message, so these lines can be picked out of the
	 * shared category.
	 */
	private static final String TAG = "[emm]";
	
	public static final String LOGGING_CATEGORY = LogCategory.OSN.getCategory();
	public static final Logger s_logger = Logger.getLogger(LOGGING_CATEGORY);
	
	private static final String KEY_ACCOUNT_NAME = "AccountName_Android_OracleContent_MDM";
	private static final String KEY_SERVER_URL = "ServerURL_Android_OracleContent_MDM";
	private static final String DEFAULT_ACCOUNT_NAME = "Oracle Content";
	
	private static final String TEST_ACCOUNT = "Oradocs Android Account";
	private static final String TEST_URL = "https://content-server.example/";
	private static final boolean TEST_ENABLED = false;
	
	public static void log(String s)
	{
		s_logger.info(TAG + s);
	}
	
	private static EMMAccountManager SINGLETON = null;
	/**
	 * Creates the instance on the first call and returns that same one afterwards, so every caller
	 * of start and stop works on the same receiver field.
	 */
	public static EMMAccountManager getInstance()
	{
		if(SINGLETON == null)
			SINGLETON = new EMMAccountManager();
		
		return SINGLETON;
	}
	
	private EMMAccountManager()
	{}
	
	public static boolean checkForEMMConfiguration(Activity context, ConnectionProfile profile)
	{
		log("check for EMM configuration...");
		
		return EMMAccountManager.resolveAccountSettings(context, profile);
	}
	
	/**
	 * Returns true only when a server URL was found and written to the profile. It returns false
	 * when the manifest declares no restrictions, when no URL is set, or when anything thrown is
	 * caught below and logged.
	 */
	private static boolean resolveAccountSettings(Activity context, ConnectionProfile profile)
	{
		log("resolveAccountSettings");
		
		boolean res   = false;	
		
		try
		{
			// get managed config
			RestrictionsManager restrictionsManager = (RestrictionsManager)context.getSystemService(Context.RESTRICTIONS_SERVICE);
			Bundle restrictions = restrictionsManager.getApplicationRestrictions();
			
			// The manifest entries decide which keys are examined, and the values come from the
			// applied bundle. If the manifest declares no entries, the method returns false even
			// if the bundle holds values.
			List<RestrictionEntry> entries = restrictionsManager.
					getManifestRestrictions(context.getApplicationContext().getPackageName());
			
			if( entries == null || entries.isEmpty() )
			{
				log("ERROR: no entries set!");
				return false;			
			}
			
			String serverUrl = null;
			String accountName = null;
			
			for(Iterator<RestrictionEntry> it = entries.iterator(); it.hasNext();)
			{
				RestrictionEntry entry = it.next();
				String key = entry.getKey();
				log("key:" + key);
				if(key.equals(KEY_ACCOUNT_NAME))
				{
					// getString yields null when the key is absent from the applied bundle, which
					// lets the default-name and missing-URL checks below take over.
					accountName = restrictions.getString(key);

				}
				else if(key.equals(KEY_SERVER_URL))
				{
					serverUrl = restrictions.getString(key);
				}
			}				
			
			log("serverUrl=" + serverUrl);
			log("accountName=" + accountName);
			
			// A URL with no name still counts as configured; for example, serverUrl set and
			// accountName null gives a profile named DEFAULT_ACCOUNT_NAME.
			if(accountName == null)
			{
				accountName = DEFAULT_ACCOUNT_NAME;
				log("use default account name:" + accountName);

			}
			
			if(serverUrl == null)
			{
				log("Server url is null - EMM not configured");
			}
			else
			{
				log("EMM configuration set!");
				profile.setDOCSServerUri(serverUrl);
				profile.setName(accountName);
				res = true;
			}
		}
		catch(Throwable t)
		{
			log("Exception getting restrictions!" + t);
		}
		
		return res;
	}
	
	/*
	 * 	config change notification
	 */
	
	private BroadcastReceiver sAppConfigChangedReceiver = null;
	
	public void start(Activity context)
	{
		log("START");
		
		// Guards against registering a second receiver, which would then receive each broadcast
		// twice.
		if(sAppConfigChangedReceiver != null)
		{
			log("config receiver already active");		
			return;
		}		
		
		// receiver to handle EMM config changed
		sAppConfigChangedReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				log("config receiver onReceive()");				
			}
		};
		
		// The receiver is registered on this Activity, so stop should be given the same Activity
		// to unregister it.
		context.registerReceiver(sAppConfigChangedReceiver, 
				new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
		
		log("config receiver registered");
	}
	
	public void stop(Activity context)
	{
		log("STOP");
		
		if(sAppConfigChangedReceiver != null)
		{
			context.unregisterReceiver(sAppConfigChangedReceiver);
			// Clearing the field lets a later start register again.
			sAppConfigChangedReceiver = null;	
			
			log("config receiver un-registered");
		}
	}	
}
