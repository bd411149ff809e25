package com.oracle.ccs.documents.android.item;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.VirusScanEnum;
import oracle.webcenter.sync.impl.FFlags;

/**
 * This class provides the funcionalty to simulate fake virus scan status.
 */
public final class VirusScanFileSimulation {
	
 	/**
 	 * Marker in a file name that starts a simulated flags value. The value ends at ';'.
 	 */
 	final static String DFLAG_TAG = "&dFlags=";
    
 	/**
 	 * Maps the DAM bitwise flags to the file's virus scan, encrypted and PDF encrypted status.
 	 * @param file the file to update
 	 * @param curDFlags the flags to apply
 	 */
 	public static void setVirusScanStatus(final File file ,int curDFlags) {
 		file.setFlags(curDFlags);
 		// Bits 4 and 8 decide the scan status, 512 chooses between requested and unavailable, and
 		// 256 and 1024 set the encryption flags. Example: 536 has 8 and 512 but not 4, which gives
 		// SKIPPED.
 		boolean isClean = FFlags.checkAny(curDFlags, 4);
 		boolean isOK = FFlags.checkAny(curDFlags, 8);
 		boolean isViewable = FFlags.checkAny(curDFlags, 512);
 		if (isClean && isOK) {
 			file.setVirusScanStatus(VirusScanEnum.CLEAN);
 		} else if (isClean && !isOK) {
 			file.setVirusScanStatus(VirusScanEnum.INFECTED);
 		} else if (!isClean && !isOK) {
 			if (isViewable) {
 				file.setVirusScanStatus(VirusScanEnum.REQUESTED);
 			} else {
 				file.setVirusScanStatus(VirusScanEnum.UNAVAILABLE);
 			}
 		} else if(!isClean && isOK) {
 			// Virus Scanning is Skipped
 			file.setVirusScanStatus(VirusScanEnum.SKIPPED);
 		}
 		
 		// set the encrypted status
		boolean isDownloadableOnly = FFlags.checkAny(curDFlags, 256);
		file.setEncrypted(isDownloadableOnly);
		
		// set the pdfencrypted status
		boolean isPdfEncrypted = FFlags.checkAny(curDFlags, 1024);
		file.setIsPDFEncryptedFile(isPdfEncrypted);
 	}
 	
 		/**
 		 * Simulates the virus scan status from dFlags appended to the file name.
         *<blockquote><pre>
         *e.g <i><italic>"&dFlags=536;"</italic></i> where 536 is the dFlags
    	 *</pre></blockquote>
    	 *<em>e.g filename&lt;&dFlags=536;&gt.txt .</em>
    	 * @param file dam file
     	 */
	 	public static void simulateVirusStatus(File file) {
	 		
	 		final String filename = file.getName(); 
	 		if (filename.contains(DFLAG_TAG)) {
	 			int pos1 = 0,pos2 = 0, dFlags = 0 ;
	 			// The first ';' after the marker ends the value. If the value is not a number,
	 			// parseInt throws.
	 			pos2 = filename.indexOf(DFLAG_TAG) + DFLAG_TAG.length();
	 			pos1 = filename.indexOf(";", pos2);
	 			if (pos1 > 0) {
	 				final int length = pos1 - pos2;
	 				String dFlag = filename.substring(pos2, pos2+length);
	 				dFlags = Integer.parseInt(dFlag);
	 			   	setVirusScanStatus(file, dFlags);
	 			}
	 		}
	 		
	}

}
