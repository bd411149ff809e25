package com.oracle.ccs.documents.android.item;

import android.content.res.Resources;

import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ClientVersion;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.VirusScanEnum;
import oracle.webcenter.sync.impl.SyncContentSpiException;

/**
 * This class provides the funcionalty to display virus scan status.
 * <p>
 * public methods of this class will encapsulate all logic related to virus file checks.
 * The class looks into the preferences to determine if the virus scan test mode is set.
 * if yes ,then it simulates virus scan status.
 * It further look for <code>isNewVirusScanner</code> flag to determine feature behavior.
 */
public class VirusScanStatus {
	
	// cache member to return value of preferences
	static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();
	
	// new server behavior
	static boolean isNewVirusScanner = false;
	
	/**
	 * virusScanTestMode returns the async virus test preference.
	 * If it is true then the virus testing mode is enabled and
	 * the status is simulated from dam flags.
	 */
	static boolean virusScanTestMode() {
		// The preference is read on every call rather than kept in a field.
		return ((BasePreferencesCache) s_applicationPreferencesCache).getBoolean(
				ApplicationPreference.ADVANCED_PREFERENCE_ASYNC_VIRUS_TEST);
	}
	
	/**
	 * enableNewVirusBehavior is utilised for enabling the virus new behavior
	 */
	public static void enableNewVirusBehavior(SyncClient syncClient) {
		
		// Without server info the flag keeps its previous value, although test mode below still
		// forces it on.
		if (syncClient != null && syncClient.getServerInfo() != null) {

			ClientVersion clientVersion = syncClient.getServerInfo().getPreferredClientVersion();

			if (clientVersion != null) {
				LoginLoggingUtils.log("Server version:" + clientVersion.getMajor());
				// A preferred client major version of 168 or higher turns the new behavior on; a
				// lower version turns it off.
				isNewVirusScanner = (clientVersion.getMajor() >= 168) 
						? true : false;
			}
		}
		
		// Test mode forces the new behavior regardless of server version, so simulated statuses
		// are enforced.
		if (virusScanTestMode()) {
			isNewVirusScanner = true;
		}
	}
	
	/**
	 * checkOperationAllowed
	 * @param item is generic (assets & files)
	 * @return true if it's allowed to perform the action on a given file, false otherwise.
	 */
	static boolean checkOperationAllowed(Item item) {
		// Only File items are checked. Any other item is always allowed.
		boolean ret = true;
		if (item instanceof File){
			ret = isOperationAllowed((File)item);
		}
		return ret;
	}
	
 	/**
 	 * isOperationAllowed
 	 * @param file
 	 * @return true if it's allowed to perform the action on a given file, false otherwise.
 	 */
 	static boolean isOperationAllowed(File file) {

 		boolean ret = false;
 		// Simulation overwrites the file's flags and status from its name before the status is
 		// read.
 		if (virusScanTestMode()) {
 			VirusScanFileSimulation.simulateVirusStatus(file);
 		}
 		
 		// On old servers these operations are never blocked, whatever the status.
 		if (isNewVirusScanner) { // new server behavior
 			ret = !isInfectedOrBlockedStatus(file);
 		} else { // old server behavior
 			ret = true;
 		}

 		return ret;
 	}
	
	
	/**
	 * getVirusStatusString returns the VirusStatus as a string
	 * @param file item tile for DAM files
	 * @param resources app resources (used to obtain the String operation)
	 * @return human readable virus scan status
	 */
	public static String getVirusStatusString(File file, Resources resources) {
		
		String message = null;
		boolean ignoreEncryption = false;
		
        if (virusScanTestMode()) {
            VirusScanFileSimulation.simulateVirusStatus(file);
        }

		// INFECTED and REQUESTED keep their own message even for encrypted files. For any other
		// status, an encrypted file shows the encrypted message instead.
		switch (file.getVirusScanStatus()) {
		case INFECTED:
			ignoreEncryption = true;
			message = resources.getString(R.string.file_is_infected);
			break;  
		case CLEAN:
			message = resources.getString(R.string.virus_file_scan_clean);
			break;               
		case SKIPPED:
			message = resources.getString(R.string.virus_file_scan_skipped);
			break;   
		case REQUESTED:
			ignoreEncryption = true;
			message = resources.getString(R.string.virus_file_scan_requested);
			break;                               
		default:
			message = resources.getString(R.string.virus_file_not_scanned);
			break;
		}

		// Encrypted file override
		if ((!ignoreEncryption) && (file.isEncrypted())) {
			message = resources.getString(R.string.virus_file_scan_encrypted);
		}

		return message;
	}
	
    /**
     * Returns the appropriate icon image id for the type provided. Returns -1 if 
     * the type does not have an icon associated with it.
     */
    public static int getVirusStatusIcon(File file) {
    	
        // -1 means no icon. Only REQUESTED and INFECTED have one.
        int resource = -1;
        
        if (virusScanTestMode()) {
            VirusScanFileSimulation.simulateVirusStatus(file);
        }
        
        switch (file.getVirusScanStatus()) {
      	  case REQUESTED:
      		resource = R.drawable.ic_virus_scan;
      		break;     
      	  case INFECTED:
      		resource = R.drawable.virus_infected;
      		break;
      	  default:
      		resource = -1;
      		break;             		
      	}              
    	
        return resource;
    }
	
	/**
	 * isInfectedOrBlocked
	 * @param file dam file
	 * @return true if the file is infected or blocked
	 */
    public static boolean isInfectedOrBlocked(File file) {
    	
    	boolean yesorno = false;
    
    	// A null file counts as not blocked, so canPreview and canDownload return true for null.
    	if (file == null)
    		return yesorno;
    	
        if (virusScanTestMode()) {
            VirusScanFileSimulation.simulateVirusStatus(file);
            
        }
        
        if (isInfectedOrBlockedStatus(file))
        	yesorno = true;            
        
        return yesorno;
    }	
	
	/**
	 * Unlike isInfectedOrBlocked, this applies no test-mode simulation and does not accept null.
	 */
	public static boolean isInfectedOrBlockedStatus(File file) {
		boolean yesorno = false;
		
		VirusScanEnum virusScanStatus = file.getVirusScanStatus();
		
		// With the new behavior, files still awaiting a scan are blocked too. Otherwise only
		// infected files are blocked.
		if (isNewVirusScanner) {
			if (virusScanStatus == VirusScanEnum.REQUESTED
					|| virusScanStatus == VirusScanEnum.INFECTED) {
				yesorno = true;
			}
		} else if (virusScanStatus == VirusScanEnum.INFECTED) {
			yesorno = true;
		}
		return yesorno;
	}	
	
	/**
	 * Same rule as the File overload, applied to a preview status.
	 */
	public static boolean isInfectedOrBlockedStatus(PreviewStatus previewStatus) {
		boolean yesorno = false;
		
		VirusScanEnum virusScanStatus = previewStatus.getVirusScanStatus();
		
		if (isNewVirusScanner) {
			if (virusScanStatus == VirusScanEnum.REQUESTED
					|| virusScanStatus == VirusScanEnum.INFECTED) {
				yesorno = true;
			}
		} else if (virusScanStatus == VirusScanEnum.INFECTED) {
			yesorno = true;
		}
		return yesorno;
	}
	
	/**
	 * canPreview
	 * @param file
	 * @return boolean if the file can be previewed or not.
	 */
	public static boolean canPreview(File file) {
		// Unlike canCopy, this blocks infected files even when the new behavior is off.
		boolean yesorno = true;
		if (isInfectedOrBlocked(file)){
			yesorno = false;
		}

		return yesorno;
	}
	
	/**
	 * canDownload
	 * @param file 
	 * @return boolean if user can download the file or not.
	 */
	public static boolean canDownload(File file) {
    	boolean yesorno = true;
        if (VirusScanStatus.isInfectedOrBlocked(file)){
        	yesorno = false;
        }
        
		return yesorno;			
	}
		
	/**
	 * canCopy
	 * @param file
	 * @return boolean if the file can be copied to a new location
	 */
	public static boolean canCopy(Item file) {
		// Always allowed for non-File items. Files are blocked only when the new behavior is on.
		return checkOperationAllowed(file);
	}
	
	/**
	 * canViewCreateLink
	 * @param item
	 * @return boolean if user can viewCreateLink
	 */
	public static boolean canViewCreateLink(Item item) {
		return checkOperationAllowed(item);
	}
	
	/**
	 * canSync
	 * @param item
	 * @return boolean if file can be synched
	 */
	public static boolean canSync(Item item) {
		return checkOperationAllowed(item);
	}
	
	/**
	 * canFavorite
	 * @param item
	 * @return boolean if this file can be favorited
	 */
	public static boolean canFavorite(Item item) {

		// Favoriting, locking and moving do not depend on scan status.
		return true;
	}

	/**
	 * canLock
	 * @param item
	 * @return boolean if user can lock
	 */
	public static boolean canLock(Item item) {

		return true;
	}

	/**
	 * canMove
	 * @param item
	 * @return boolean if user can move
	 */
	public static boolean canMove(Item item) {

		return true;
	}
	
	/**
	 * No status is hidden.
	 * @param virusEnumStatus
	 * @return false
	 */
	public static boolean isStatusHidden(VirusScanEnum virusEnumStatus ){
		return false;
	}
	
	/**
	 * VirusScanBlockedMsgId returns the appropriate message ID when trying 
	 * to open a file that is currently being scanned or has an infected status.
	 * @param t thrown exception
	 * @return the message id, or -1 if none applies
	 */
	public static int getVirusScanBlockedMsgId(Throwable t){
		// Returns -1 for other exception types or when neither key appears. The message must not
		// be null.
		int msgId = -1;	
		if(t instanceof SyncContentSpiException) {
			String msg = ((SyncContentSpiException) t).getMessage();
			// When both keys appear, the not-clean message wins.
			if (msg.contains("csCleanFileRequired")) {
				msgId = R.string.notification_blocked_virus_not_clean_text;
			} else if (msg.contains("csVirusScanInProgress")) {
				msgId = R.string.virus_file_scan_requested;
			}
		}
		return msgId;
	}
}
