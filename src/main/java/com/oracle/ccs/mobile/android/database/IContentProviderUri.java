package com.oracle.ccs.mobile.android.database;

import android.net.Uri;

/**
 * One URI form a provider answers. matchUri returns it, getTableInformation names the table to
 * use, and getContentType supplies the result of getType.
 */
public interface IContentProviderUri {

    /**
     * Gets the additional path segments that are included in this notation
     * 
     * @return the value of the additional path to the general content uri
     */
    String getPath();

    /**
     * Gets the full representation of the type that this URI represents
     * 
     * @return a directory or item MIME type response based on the design of the Uri
     */
    String getContentType();

    /**
     * Extract the general provider URI for this entry
     * 
     * @return a {@link Uri} that represents this element and the path (if included) that distinguishes it as a content type
     */
    Uri getUri();
    
    /**
     * Extracts the specific content Uri to add a unique ID to the path.
     * 
     * @param uniqueId the row ID to append to the path
     * @return a {@link Uri} that represents this item
     */
    Uri getUri(long uniqueId);
    
    /**
     * Gets the table information.
     * 
     * @return a {@link BaseTable} that represents this element and its associated values
     */
    BaseTable getTableInformation();
}
