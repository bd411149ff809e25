/*
 * Operations a container performs on each preview fragment: matching by file and version id,
 * building, preparing and handling option menus, visibility changes, and the annotations-mode
 * query.
 */
package com.oracle.ccs.documents.android.preview;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface FilePreviewFragmentInterface
{
    public boolean isFragmentForFile (String fileId, String versionId);
    
    public void handleAddingToOptionsMenus (Menu optionsMenu, Menu bottomActionBarMenu, MenuInflater inflater);

    public void handlePreparingOptionsMenus (Menu... menus);
    
    public boolean handleOptionsMenusOnClick (MenuItem item);
    
    public void hiding();
    
    public void showing();
    
    public boolean isInAnnotationsMode();
}
