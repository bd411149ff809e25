/*
 * Callbacks a preview fragment uses to reach its host activity: HUD show, hide, toggle and delayed
 * hide, HUD item and event registration, connection-loss reporting, and the max-pages banner.
 * AbstractPreviewFragmentAnnotations reaches this interface through its activity only to hide and
 * show the HUD around full screen.
 */
package com.oracle.ccs.documents.android.preview;

import com.oracle.ccs.mobile.ConnectionState;

/**
 * File Preview Activity
 *
 */
public interface FilePreviewActivityInterface
{
    public void  onConnectionLost (ConnectionState connectionState);

    public void  addItemToHUDItems (AbstractFilePreviewActivity.HUDControllerItem hudItem);

    public void  registerForHUDEvents (Object eventConsumer);
    
    public void  unregisterForHUDEvents (Object eventConsumer);
    
    public void  hideActionBarAndPaginationButtons();

    public void  showActionBarAndPaginationButtons();

    public boolean  isHUDShowing   ();

    public void  hideHUD           ();

    public void  showHUD           ();

    public void  toggleHUD         ();

    public void  delayHideHUD      ();
    
    public void onMaxPagesReached (int bannerTextId);
    
    /** Do the hide of the max pages warning notification now. */
    public void hideMaxPagesWarning();
}
