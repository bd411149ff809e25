package com.oracle.ccs.documents.android.sync.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.oracle.ccs.documents.android.database.offline.InternalFilesContentProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.upload.UploadService;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;

import org.apache.commons.lang3.StringUtils;

/**
 * FileSyncService is a service that provides the Android Framework with a bound
 * SyncAdapter. The service implementation is deliberately very thin as it only
 * provides access to an instance of FileSyncAdapter in order to execute in the
 * context of the service. The bulk of the synchronisation logic is implemented
 * in the FileSyncAdapter represented by the syncAdapter field.
 * <p/>
 * It also offers static helpers to manage the sync accounts held by the
 * AccountManager and to request, cancel and configure syncs for them.
 */
public class FileSyncService extends Service {

	public static final String TAG = "[sync]";

	private static final Logger LOG = LogUtil
			.getLogger(FileSyncService.class);

	public static final String KEY_PREF_SYNC_AUTO = "pref_sync_auto";
	public static final boolean DEFAULT_PREF_SYNC_AUTO = false;

	/**
	 * Period in seconds, as a string for setSyncFrequency: 86400 s = 24 h.
	 */
	public static final String DEFAULT_PREF_SYNC_FREQ = "86400";

	/**
	 * Milliseconds: 300000 / 60000 = 5 minutes.
	 */
	public static final long INTERNAL_REFRESH_SYNC_INTERVAL = 300000; // 5 min.

	private static final Object SYNC_ADAPTER_LOCK = new Object();
	private static FileSyncAdapter syncAdapter = null;

	private static final Status STATUS = new Status();
	private static final Logger s_logger = Logger.getLogger(LogCategory.CAAS_SDK.getCategory());

	final static ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

	/**
	 * Returns false when the preferences cache is unavailable or the verbose-sync preference is
	 * off.
	 */
	public static boolean isVerboseSyncEnabled() {

		if (s_applicationPreferencesCache != null && s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_SYNC)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Messages go to the CAAS_SDK logger with the TAG prefix, and only when verbose sync is
	 * enabled.
	 */
	public static void log(String s) {
		if (isVerboseSyncEnabled()) {
			s_logger.info(TAG + s);
		}
	}

	/**
	 * Called by the OS to create this service i.e. the first time the the
	 * service is required.
	 */
	@Override
	public void onCreate() {
		log("FileSyncServerice.onCreate");
		super.onCreate();
		synchronized (SYNC_ADAPTER_LOCK) {
			if (syncAdapter == null) {
				// A single adapter is kept per process under SYNC_ADAPTER_LOCK, so recreating the
				// service reuses the existing adapter instead of building another.
				syncAdapter = new FileSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	/**
	 * The sync adapter's link to the UploadService follows this connection. It is set on connect
	 * and cleared on disconnect, so the adapter must cope with a null upload service.
	 */
	private final ServiceConnection m_serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			/** Get the LocalService instance */
			UploadService.LocalBinder binder = (UploadService.LocalBinder) service;
			/** Retrieve the Service instance from the LocalBinder object */
			syncAdapter.setUploadService(binder.getService());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			syncAdapter.setUploadService(null);
		}
	};

	/**
	 * Returns a binder to the syncAdapter. Called by the OS if bindService is
	 * performed whilst the service is running. Also binds the UploadService so
	 * that the syncAdapter can use it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Bind the UploadService for use by the sync adapter
		bindService(new Intent(this, UploadService.class), m_serviceConnection, Context.BIND_AUTO_CREATE);

		// The adapter was created in onCreate, which the OS runs before onBind.
		return syncAdapter.getSyncAdapterBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Releases the UploadService binding made in onBind.
		unbindService(m_serviceConnection);
		// Returning false means onRebind is not called for later clients.
		return false;
	}

	public static String getAuthority() {
		return InternalFilesContentProvider.getAuthority();
	}

	public static String getServerAccountId(Context context, Account account) {
		AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		return am.getUserData(account, "oracle.wcc.intent.extra.ACCOUNT_ID");
	}

	public static Account getFileSyncAccount(Context context, String accountId) {
		AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		// This account type and the ACCOUNT_ID user-data key must match the ones used in
		// createFileSyncAccount, or created accounts are never found.
		for (Account account : am.getAccountsByType("com.oracle.webcenter.cloud.documents.android")) {
			// StringUtils.equals treats two nulls as equal, so a null accountId matches an account
			// that has no ACCOUNT_ID stored. The first match wins.
			if (StringUtils.equals(am.getUserData(account, "oracle.wcc.intent.extra.ACCOUNT_ID"), accountId)) {
				return account;
			}
		}
		return null;
	}

	public static void initFileSyncAccount(Context context, ConnectionProfile connectionProfile) {
		// Creates the account only when none exists for this id, so repeated calls leave a single
		// account.
		if (getFileSyncAccount(context, connectionProfile.getDOCSAccountId()) == null) {
			createFileSyncAccount(context, connectionProfile.getDOCSAccountId(), connectionProfile.getName());
		}
	}

	private static Account createFileSyncAccount(Context context, String accountId, String accountName) {
		AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		final Account account = new Account(accountName, "com.oracle.webcenter.cloud.documents.android");
		final Bundle userData = new Bundle();
		userData.putString("oracle.wcc.intent.extra.ACCOUNT_ID", accountId);

		// addAccountExplicitly returns false if the account already exists or cannot be added. The
		// Account object is returned either way.
		if (!am.addAccountExplicitly(account, /* password */null, userData)) {
			LOG.log(Level.SEVERE, "Error creating file sync adapter account");
		}
		return account;
	}

	/**
	 * The AccountManager allows account to be created with an associated name,
	 * but does not allow an account to be renamed. If a rename is required the
	 * alternative is to delete the existing account and create a new one
	 * With the same settings and associated with the same account.
	 * 
	 * @param context
	 *           The callers context.
	 * @param accountId
	 *           The server account id stored with the sync account
	 * @param newName
	 *           The name to associate with this account.
	 */
	public static void renameFileSyncAccount(Context context, String accountId, String newName) {
		AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account oldAccount = getFileSyncAccount(context, accountId);
		if (oldAccount == null) { // Nothing to do!
			return;
		}
		// The new account is created and given the old one's auto-sync flag and period before the
		// old one is removed, because removing it discards those settings. Until removal, both
		// accounts carry the same account id.
		Account newAccount = createFileSyncAccount(context, accountId, newName);
		boolean isAutoSync = ContentResolver.getSyncAutomatically(oldAccount, getAuthority());
		ContentResolver.setSyncAutomatically(newAccount, getAuthority(), isAutoSync);
		long syncFrequency = getSyncFrequency(oldAccount);
		if (syncFrequency != -1) {
			ContentResolver.addPeriodicSync(newAccount, getAuthority(), new Bundle(), syncFrequency);
		}
		am.removeAccount(oldAccount, null, null);
	}

	public static void removeFileSyncAccount(Context context, String accountId) {
		AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account account = getFileSyncAccount(context, accountId);
		if (account != null) {
			am.removeAccount(account, null, null);
		}
	}

	public static void removeAllFileSyncAccounts(Context context) {
		AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account accounts[] = am.getAccountsByType("com.oracle.webcenter.cloud.documents.android");
		for (Account account : accounts) {
			am.removeAccount(account, null, null);
		}
	}

	public static void requestSync(Context context, String accountId, boolean force) {
		requestSync(context, accountId, new Bundle(), force);
	}

	/**
	 * Helper function to initiate a file sync. Unless forced, the sync is
	 * skipped when automatic sync is off or when the profile syncs on Wi-Fi
	 * only and Wi-Fi is not active.
	 *
	 * @param context
	 *           The context of the caller.
	 * @param accountId
	 *           The identity of the account as known to external providers of
	 *           the OracleCS account.
	 * @param extras
	 *           Extras passed along with the sync request.
	 * @param isForce
	 *           Whether to sync regardless of the sync settings.
	 */
	public static void requestSync(Context context, String accountId, Bundle extras, boolean isForce) {
		log("FileSyncServer.requestSync()");
		final Account account = getFileSyncAccount(context, accountId);
		ConnectionProfile connectionProfile = AccountProvider.INSTANCE.getConnectionProfile(context.getContentResolver(),
				accountId);

		if (account != null && connectionProfile != null) {
			if (isForce) {
				log("FORCE sync!");
				// A forced request bypasses the auto-sync and Wi-Fi-only checks below.
				extras.putBoolean("athena.extra.force.sync", true);
			} else {
				final boolean syncWifiOnly = connectionProfile.isSyncOnWifiOnly();
				final boolean isActive = ConnectivityUtils.isWifiActive(context);
				final boolean syncAutomatically = getSyncAutomatically(context, accountId);
				// Skips when auto sync is off, or when the profile is Wi-Fi-only and Wi-Fi is not
				// active.
				if (syncAutomatically == false || (syncWifiOnly == true && isActive == false)) {
					log(">>SKIP sync!");
					log("syncWifiOnly=" + syncWifiOnly);
					log("isWifiActive=" + isActive);
					log("syncAutomatically=" + syncAutomatically);
					return;
				}
			}

			// Marked PENDING before the request so that waiters on the status see it before the
			// sync starts.
			getStatus().setState(State.PENDING);
			// MANUAL and EXPEDITED ask the framework to run now regardless of the account's
			// auto-sync setting. DO_NOT_RETRY stops it from rescheduling a failed sync.
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);

			log("ContentResolver.requestSync!");

			try {
				ContentResolver.requestSync(account, getAuthority(), extras);
			} catch(Exception e) {
				log("ContentResolver.requestSync exception!:" + e);
				// Logged and rethrown, so the caller still sees the failure. The status stays
				// PENDING.
				throw e;
			}

		} else {
			log("File or server account is null!");
		}
	}

	public static void cancelSync(Context context, String accountId) {
		Account account = getFileSyncAccount(context, accountId);
		if (account != null) {
			ContentResolver.cancelSync(account, getAuthority());
		}
	}

	public static void cancelAllSyncs() {
		// A null account cancels syncs of this authority for every account.
		ContentResolver.cancelSync(null, getAuthority());
	}

	public static boolean getSyncAutomatically(Context context, String accountId) {
		final Account account = getFileSyncAccount(context, accountId);
		if (account == null) {
			return false;
		}
		return ContentResolver.getSyncAutomatically(account, getAuthority());
	}

	public static void setSyncAutomatically(Context context, String accountId, boolean enable) {
		final Account account = getFileSyncAccount(context, accountId);
		if (account == null) {
			return;
		}
		ContentResolver.setSyncAutomatically(account, getAuthority(), enable);
	}

	private static long getSyncFrequency(Account account) {
		List<PeriodicSync> periodicSyncs = ContentResolver.getPeriodicSyncs(account, getAuthority());
		if (periodicSyncs.size() > 0) {
			// Only the first periodic sync's period, in seconds, is reported.
			return periodicSyncs.get(0).period;
		} else {
			// -1 means no periodic sync is registered.
			return -1;
		}
	}

	public static String getSyncFrequency(Context context, String accountId) {
		Account account = getFileSyncAccount(context, accountId);
		if (account != null) {
			long frequency = getSyncFrequency(account);
			if (frequency != -1) {
				return Long.toString(frequency);
			}
		}
		// Null when there is no account or no periodic sync.
		return null;
	}

	public static void setSyncFrequency(Context context, String accountId, String value) {
		Account account = getFileSyncAccount(context, accountId);
		if (account != null && value != null) {
			// Non-numeric input throws NumberFormatException. Adding a periodic sync with the same
			// account, authority and empty extras updates the existing period rather than adding a
			// second one.
			long frequency = Long.parseLong(value);
			ContentResolver.addPeriodicSync(account, getAuthority(), new Bundle(), frequency);
		}
	}

	public static boolean isSyncActive(Context context, String accountId) {
		Account account = getFileSyncAccount(context, accountId);
		return account != null && ContentResolver.isSyncActive(account, getAuthority());
	}

	public static void startSyncFiles(Context context, String accountId, List<File> files) {
		Account account = getFileSyncAccount(context, accountId);
		if (account == null) {
			return;
		}

		// Only the account's existence is checked here. The task gets the id and files, not the
		// context.
		new SyncFilesTask(accountId, files).execute();
	}

	public static void startResyncSingleFile(Context context, String accountId, String fileId) {
		List<String> fileIds = Collections.singletonList(fileId);
		startResyncFiles(context, accountId, fileIds);

	}

	public static void startResyncFiles(Context context, String accountId, List<String> fileIds) {
		Account account = getFileSyncAccount(context, accountId);
		if (account == null) {
			return;
		}

		Bundle extras = new Bundle();
		extras.putBoolean("athena.extra.resync", true);
		extras.putString("athena.extra.list.file.ids", FileSyncAdapter.concatIds(fileIds));
		// Resync is always forced, so the auto-sync and Wi-Fi settings never block it. The ids
		// travel as one string built by concatIds.
		requestSync(context, accountId, extras, true);
	}

	public static void startUnsyncFiles(Context context, String accountId, List<String> fileIds) {
		Account account = getFileSyncAccount(context, accountId);
		if (account == null) {
			return;
		}
		new UnsyncFilesTask(accountId, fileIds).execute();
	}

	public static Status getStatus() {
		return STATUS;
	}

	public enum State {
		INACTIVE, PENDING, ACTIVE,
	}

	/**
	 * Shared sync state. setState wakes every thread waiting on this object's monitor.
	 */
	public static class Status {
		private State state = State.INACTIVE;

		public synchronized State getState() {
			return this.state;
		}

		/**
		 * Package-private, so state changes come only from this package, for example requestSync
		 * marking a request PENDING.
		 */
		synchronized void setState(State state) {
			this.state = state;
			notifyAll();
		}
	}

}
