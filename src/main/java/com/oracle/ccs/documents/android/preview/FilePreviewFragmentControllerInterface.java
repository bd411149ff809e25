/*
 * Callbacks a parent container provides to child previews: loading notifications, visibility, the
 * properties side bar and bottom toolbar control.
 */
package com.oracle.ccs.documents.android.preview;

public interface FilePreviewFragmentControllerInterface
{
    public void contentLoaded();
    
    public void contentLoading();
    
    public boolean isFragmentVisible();
    
    public void updatePropertiesSideBarVisibility();
    
    public boolean isDisplayPropertiesInPreview();
    
    public boolean  isBottomToolbarUsed ();
    
    public void hideBottomToolbar ();

    public void showBottomToolbar ();
}
