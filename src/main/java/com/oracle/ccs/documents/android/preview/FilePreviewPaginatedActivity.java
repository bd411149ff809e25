/*
 * Opens a pager over a copy of a folder's item list, starting at the file the user browsed, with
 * left and right buttons that step one page and hide at either end. onCreate looks up the folder's
 * registered list manager, wraps it in a preview copy, builds the adapter from that copy and only
 * then wires the pager, buttons and HUD, in that order. When the HUD hides, the buttons'
 * visibility is saved, and it is restored when the HUD shows again. Inserting a reference uses the
 * file on the current page. Any non-empty delete or move event refreshes the adapter and closes
 * the activity.
 */
package com.oracle.ccs.documents.android.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.dam.DigitalAssetsListManager;
import com.oracle.ccs.documents.android.dam.PaginatedPreviewDigitalAssetsListManager;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.ItemListManagersAdministrator;
import com.oracle.ccs.documents.android.item.ItemsDeletedCallback;
import com.oracle.ccs.documents.android.item.async.ItemsMovedEvent;
import com.oracle.ccs.documents.android.log.ConsoleCrashLog;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.mobile.android.events.InsertReferenceEvent;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

/**
 * Preview when invoked for paging viewing of item collection
 * @see FilePreviewSingleActivity
 */
public final class FilePreviewPaginatedActivity extends AbstractFilePreviewActivity
{
    /**
     * Read from the launching intent and handed unchanged to the pager adapter.
     */
    protected RequestContext requestContext;
    private boolean invokedFromDAM;       // True if invoked from the Digital Assets Manager (DAM)
    private boolean invokedFromAR;
    private CollectionFolder collectionFolder;
    private ResourceId paginatedFolderResourceId;
    /**
     * Stays null when onCreate finishes early; the instanceof checks in onDestroy are then false,
     * so nothing is unregistered.
     */
    private AbstractDataManager paginatedDataManager = null;
    private PaginatedPreviewViewPagerWithoutSwipe pager;
    private FrameLayout pagerButtonsLayout;
    private ImageView pagerLeftButton;
    /**
     * Captured in hideActionBarAndPaginationButtons; until then these are 0, which is View.VISIBLE
     * in Android, so a show before any hide makes both buttons visible.
     */
    private int pagerLeftButtonPreviousVisibility;
    private ImageView pagerRightButton;
    private int pagerRightButtonPreviousVisibility;
    private PaginatedPreviewPagerAdapter pagerAdapter;
    private final static Logger LOGGER = LogUtil.getLogger(FilePreviewPaginatedActivity.class); 

    /**
     * GeneralEventHandler is registered on scopedBus at construction, before onCreate runs.
     */
    public FilePreviewPaginatedActivity() {
        scopedBus.register(new GeneralEventHandler());
    }   
    
    /**
     * Lets cloneItemListManager return both the data manager copy and the browsed file's position
     * in it.
     */
    public static final class PreviewDataManagerCreationInfo
    {
        final AbstractDataManager previewDataManager;
        final int currentFileIndex;
        
        PreviewDataManagerCreationInfo(AbstractDataManager previewDataManager, int currentFileIndex)
        {
            this.previewDataManager = previewDataManager;
            this.currentFileIndex = currentFileIndex;
        }
    }    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LOGGER.log(Level.FINEST, "File Preview in pagination mode");
        Intent passedIntent = getIntent();
        Bundle extras = passedIntent.getExtras();
        requestContext = (RequestContext) extras.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        invokedFromDAM = extras.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM"); 
        invokedFromAR = extras.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_AR");
        collectionFolder = (CollectionFolder)extras.getSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION");
    	//Clone the itemListManager
    	paginatedFolderResourceId = (ResourceId)extras.getSerializable("oracle.wcc.intent.extra.PREVIEW_BROWSED_FOLDER_RESOURCE_ID");
        File currentPreviewFile = (File)extras.getSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_BROWSED_FILE");

        // Returns null when no item list manager is registered for the folder. There is then
        // nothing to page through (the pager adapter needs the data manager), so the preview closes.
        PreviewDataManagerCreationInfo previewDataManagerCreationInfo = cloneItemListManager(this, paginatedFolderResourceId, currentPreviewFile);
        int currentPreviewFileIndex = 0;
        if (previewDataManagerCreationInfo != null)
        {
            paginatedDataManager = previewDataManagerCreationInfo.previewDataManager;
            currentPreviewFileIndex = previewDataManagerCreationInfo.currentFileIndex;
        }
        else
        {
            finish();
            return;
        }
    	
        // Must run after paginatedDataManager is set, because the adapter is built from it.
        pagerAdapter = createPagerAdapter();      
        pager = (PaginatedPreviewViewPagerWithoutSwipe) findViewById(R.id.preview_files_pager);
        pager.setAdapter(pagerAdapter);
        // Set after the adapter is attached so the pager opens on the browsed file; an index of 3
        // shows the fourth item.
        pager.setCurrentItem(currentPreviewFileIndex);
        pagerLeftButton = (ImageView)findViewById(R.id.file_preview_next_left);
        pagerRightButton = (ImageView)findViewById(R.id.file_preview_next_right);
        pagerButtonsLayout = (FrameLayout) findViewById(R.id.file_preview_buttons);
        pager.setVisibility(View.VISIBLE);
    
        // Both selection and scrolling refresh the buttons so they follow the page; any scroll
        // state change shows the HUD.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                setPagingButtonsVisibility();
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setPagingButtonsVisibility();                    
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                showHUD(); 
            }
        });   
        
        pagerLeftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int currentPosition = pager.getCurrentItem();
                // On the first page (position 0) the click does nothing.
                if(currentPosition > 0) {
                    pager.setCurrentItem(currentPosition - 1);
                }
            }
        });   
        
        pagerRightButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int currentPosition = pager.getCurrentItem();
                // With 5 items the last index is 4, so a click at position 4 does nothing.
                if(currentPosition < (paginatedDataManager.size() - 1)) {
                    pager.setCurrentItem(currentPosition + 1);
                }
            }
        });   
        
        // Sets the buttons for the starting page before any page event fires; starting at index 0
        // hides the left button.
        setPagingButtonsVisibility();
        
        // Add pagination button to the HUD
        addItemToHUDItems(new HUDControllerItem(pagerButtonsLayout, true));
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The data manager's handler has been on the shared bus since the manager was built in
        // onCreate. It is taken off here, so the bus neither keeps nor refreshes a closed preview.
        if (paginatedDataManager instanceof PaginatedPreviewItemListManager)
            ((PaginatedPreviewItemListManager) paginatedDataManager).unregisterEventHandler();
        else if (paginatedDataManager instanceof PaginatedPreviewDigitalAssetsListManager)
            ((PaginatedPreviewDigitalAssetsListManager) paginatedDataManager).unregisterEventHandler();
    }

    @Override
    public void delayHideHUD()
    {
        // The HUD is not auto-hidden in pagination mode
    }    
    
    protected PaginatedPreviewPagerAdapter createPagerAdapter()
    {
        return new PaginatedPreviewPagerAdapter(getSupportFragmentManager(), requestContext, paginatedDataManager, null, invokedFromDAM, collectionFolder, invokedFromAR);    	
    }   
    
    /**
     * Each button is hidden at its end of the list. With one item, index 0 hides both; with zero
     * items, 0 >= -1 also hides the right one.
     */
    private void setPagingButtonsVisibility() {
        
        int pagerCurrentIndex = pager.getCurrentItem();
        if(pagerCurrentIndex <= 0) {
            pagerLeftButton.setVisibility(View.GONE);
        }
        else {
            pagerLeftButton.setVisibility(View.VISIBLE);
        }
        
        if(pagerCurrentIndex >= (this.paginatedDataManager.size() - 1)) {
            pagerRightButton.setVisibility(View.GONE);        
        }
        else {
            pagerRightButton.setVisibility(View.VISIBLE);           
        }        
    }    
    
    /**
     * Visibility is saved before hiding, so a later show brings back only the buttons that were
     * visible; on the first page the left button stays GONE.
     */
    @Override
    public void hideActionBarAndPaginationButtons() {
        super.hideActionBarAndPaginationButtons();
        
        // Remember pagination button current visibility and set to invisible
       
        pagerLeftButtonPreviousVisibility = pagerLeftButton.getVisibility();
        pagerRightButtonPreviousVisibility = pagerRightButton.getVisibility();
        
        pagerLeftButton.setVisibility(View.GONE);
        pagerRightButton.setVisibility(View.GONE);       
    }
    
    @Override
    public void showActionBarAndPaginationButtons() {
        super.showActionBarAndPaginationButtons();       
        
        pagerLeftButton.setVisibility(pagerLeftButtonPreviousVisibility);
        pagerRightButton.setVisibility(pagerRightButtonPreviousVisibility);
    }   
    
    /**
     * The item is read from the pager's current position, not from the file passed at launch. A
     * null item or one that is not a file posts nothing.
     */
    @Override
    protected void handleInsertReference(final String reference) {
        // Make sure we are computing with the correct file in paginated preview
        final Item item = (Item)paginatedDataManager.get(pager.getCurrentItem());
        if ((item != null) && item.isFile())
        {
            final ResourceId fileResourceId = item.getResourceId();
            final String revisionId = ((File) item).getRevisionId();
            // The event is not posted inline but through m_handler, so it goes out after this
            // method returns.
            m_handler.post(new Runnable() {
                  @Override
                  public void run() {
                      BusProvider.eventBus().post(new InsertReferenceEvent(fileResourceId, revisionId, reference));             
                  }
                });  
        }    
    }
    
    //Clone an ItemListManager
	private PreviewDataManagerCreationInfo cloneItemListManager(Context context, ResourceId previewBrowsedFolderResourceId, File browsedFile) {
		
		// Lookup is keyed by the browsed folder's resource id. A miss is logged, and null is
		// returned so onCreate finishes.
		AbstractItemListManager itemsListManager = ItemListManagersAdministrator.getItemListManager(previewBrowsedFolderResourceId);
		if(itemsListManager == null)
		{
		    ConsoleCrashLog.log("FilePreviewPaginatedActivty.cloneItmeManager - itemListManager is null");
		    return null;
		}

		AbstractItemListManager dataManager = null;
		// The digital-assets copy is used only when the folder id equals "@digitalAssets" and the
		// registered manager is a DigitalAssetsListManager; every other case gets the general
		// copy.
		if (StringUtils.equals(previewBrowsedFolderResourceId.id, "@digitalAssets") && (itemsListManager instanceof DigitalAssetsListManager))
		    dataManager = new PaginatedPreviewDigitalAssetsListManager(context, (DigitalAssetsListManager)itemsListManager); 
		else
		    dataManager = new PaginatedPreviewItemListManager(context, itemsListManager);
		// The browsed file's position in the copy becomes the pager's starting page.
		int index = dataManager.getIndexForPreview(browsedFile);
		
		return new PreviewDataManagerCreationInfo(dataManager, index);
	}    
    
    /**
     * Neither handler checks which folder the items came from, so any delete or move with items
     * closes this preview.
     */
    private final class GeneralEventHandler
    {
        @Subscribe
        public void onItemDeleted(ItemsDeletedCallback event) {
            
            // An event with an empty list is ignored and the preview stays open.
            if(!event.items.isEmpty()) {
                pagerAdapter.notifyDataSetChanged();
                FilePreviewPaginatedActivity.this.finish();              // Paginated collection potentially modified so close
            }
        }        
        
        @Subscribe
        public void onItemsMoved(ItemsMovedEvent event) {
            
            if(!event.sourceItems.isEmpty()) {
                pagerAdapter.notifyDataSetChanged();
                FilePreviewPaginatedActivity.this.finish();              // Paginated collection potentially modified so close
            }
        }          
    }
}
