/*
 * Fragment that builds the details tab pager for one item and feeds the pager data that arrives
 * later. onCreate reads the item, optional request context, preview flags, chat id and any cached
 * custom actions from its arguments or saved state. It then asks ItemCache for a fresh copy of the
 * item and starts a conversations lookup. Ordinary items use GetItemConversationsTask; assets and
 * content items use GetAssetConversationsTask, which reports back through onAsyncTaskResponse. The
 * EventHandler registered in the constructor handles bus events matched by item id. These events
 * fetch or reapply custom actions, set the conversation id and name on the pager adapter, and jump
 * to the conversation tab. Custom actions are kept across recreation through onSaveInstanceState.
 */
package com.oracle.ccs.documents.android.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.oracle.ccs.documents.android.AbstractBaseDetailsActivity;
import com.oracle.ccs.documents.android.AbstractTabbedDetailsFragment;
import com.oracle.ccs.documents.android.AbstractTabbedDetailsPagerAdapter;
import com.oracle.ccs.documents.android.AbstractTabbedDetailsWithCustomActionsPagerAdapter;
import com.oracle.ccs.documents.android.actionfmwk.AFGetActionsTask;
import com.oracle.ccs.documents.android.actionfmwk.AFGetActionsTaskResponse;
import com.oracle.ccs.documents.android.file.FileDetailsPagerAdapter;
import com.oracle.ccs.documents.android.folder.FolderDetailsPagerAdapter;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationSelectedEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.ViewConversationSelectedEvent;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public final class ItemDetailsTabbedFragment extends AbstractTabbedDetailsFragment implements IAsyncTaskCallback
    {
        /**
         * Item taken from the arguments; every event handler compares incoming ids against this
         * item's id.
         */
        private Item item;
        /**
         * Set only when the arguments contain a request context, otherwise null; it is passed
         * unchanged to the pager adapters and to ItemCache.
         */
        private RequestContext requestContext;
        //True if we are viewing properties for the parent of a file object - need to show a message to the user at the top of the fragment
        private boolean viewingPropsForFileParent = false;
        //Attributes values when this class is used for preview
        protected boolean invokedFromDAM;
        /**
         * Preview-only state that, together with invokedFromDAM, is forwarded to
         * FileDetailsPagerAdapter.
         */
        protected CollectionFolder collectionFolder = null;
        /**
         * Chat id from the arguments (0 when absent), forwarded to the pager together with the
         * conversation info.
         */
        private long lChatId;

        /**
         * A null value means the actions have not been obtained yet, which makes onItemsRetrieved
         * request them instead of reapplying a cached list.
         */
        private ArrayList<AFAction> afCustomActions = null;

        /**
         * The bundle is used as given and must hold the CONTENT_ITEM extra, because onCreate reads
         * it unconditionally.
         */
        public static ItemDetailsTabbedFragment newInstance(Bundle arguments)
            {
                final ItemDetailsTabbedFragment fragment = new ItemDetailsTabbedFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

        /**
         * The request context is stored only when non-null and the initial tab only when it is 0
         * or more. The collection folder is always stored, even as null, so onCreate sees the key
         * and assigns null.
         */
        public static ItemDetailsTabbedFragment newInstanceForPreview(File file, RequestContext requestContext, boolean invokedFromDAM, CollectionFolder collectionFolder, int initialTabId, long lChatId)
            {
                final Bundle extras = new Bundle();
                extras.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", file);
                if (requestContext != null)
                	extras.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
                extras.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDAM);
                extras.putSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", collectionFolder);
                if (initialTabId > -1)
                	extras.putInt("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", initialTabId);
                extras.putLong("osn.intent.chat.id", lChatId);
                final ItemDetailsTabbedFragment fragment = new ItemDetailsTabbedFragment();
                fragment.setArguments(extras);
                return fragment;
            }
        
        public ItemDetailsTabbedFragment()
        {
            // Registered at construction, so bus events can reach the handler before onCreate has
            // filled the fields.
            scopedBus.register(new ItemDetailsTabbedFragment.EventHandler());
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);

            // The list is saved only once it is known; onCreate restores it, overriding any copy
            // held in the arguments.
            if(afCustomActions != null)
            {
                outState.putSerializable("oracle.wcc.intent.extra.AF_ACTION_LIST", afCustomActions);
            }
        }
        
		private final class EventHandler
		{
			public EventHandler()
			{
			}

			@Subscribe
			public void onItemsRetrieved(final ItemsRetrievedCallback itemsRetrievedCallback)
			{
				// Only the first entry with this item's id counts; after it the loop stops.
				for (Item retrievedItem : itemsRetrievedCallback.items)
				{
					if (StringUtils.equals(retrievedItem.getId(), item.getId()))
					{
						if (afCustomActions == null)
						{
							// The actions are not known yet, so they are requested;
							// onCustomActionsRetrieved stores the list when a matching non-menu
							// response is posted.
							AFGetActionsTask.getCustomActions(getActivity(), item, false);
						}
						else
						{
							updatePagerWithAFActions();
						}
						break;
					}
				}
			}

			@Subscribe
			public void onCustomActionsRetrieved(final AFGetActionsTaskResponse response)
			{
				// Responses meant for menus and responses for other items are ignored.
				if (!response.forMenus && StringUtils.equals(response.item.getId(), item.getId()))
				{
					afCustomActions = response.actions;
					updatePagerWithAFActions();
				}
			}
			
			@Subscribe
			public void onItemConversationsObtained(ItemConversationsObtainedEvent event) {
				if(StringUtils.equals(event.item.getId(), item.getId())){
					
					String cvName = null;
					long cvId = 0;
					
					// A pinned conversation is used only when its id is non-blank and not
					// inherited; Long.parseLong throws NumberFormatException if the id is not
					// numeric.
					if(event.conversations != null && StringUtils.stripToNull(event.conversations.getPinnedConversationId()) != null && event.conversations.isPinnedConversationInherited() == false) {
						cvId = Long.parseLong(event.conversations.getPinnedConversationId());
					}
					
					// With no own pinned conversation (missing, zero or negative), the id becomes
					// -1 and the name is derived from the item, e.g. "notes.txt" gives "notes".
					if(cvId <= 0){
						cvId = -1;
						cvName = getConversationNameFromItemName(item);
					}
					
					setConversationInfoAndAdjustTabBar(cvId, cvName, lChatId);
				}
			}
			
			@Subscribe
			public void onAnnotationSelectedEvent(AnnotationSelectedEvent eve) {
				handleDisplayingConvTab(eve.previewObject);
			}
				
			@Subscribe
			public void ViewConversationSelectedEvent(ViewConversationSelectedEvent eve) {
				handleDisplayingConvTab(eve.previewObject);
			}
			
			private void handleDisplayingConvTab(PreviewObject previewObject){
				// Compares the preview object's prefixed id with the item id; tab index 2 is the
				// conversations tab.
				if(StringUtils.equals(previewObject.getPrefixedId(), item.getId())){
					//The annotation is for this item so we can view this item's conversations (if there are any)
					goToTab(2);
				}
			}
		}



        @Override
        public void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                // When the host is not a details activity, setConversationInfoAndAdjustTabBar also
                // hides the tab bar if only one tab remains.
                fragmentDisplayedInOwnActivity = getActivity() instanceof AbstractBaseDetailsActivity;

                final Bundle arguments = getArguments();
                item = (Item)arguments.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
                if (arguments.containsKey("oracle.wcc.intent.extra.REQUEST_CONTEXT"))
                	requestContext = (RequestContext)arguments.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
                if (arguments.containsKey("oracle.wcc.intent.extra.AF_ACTION_LIST"))
                	afCustomActions = (ArrayList<AFAction>)arguments.getSerializable("oracle.wcc.intent.extra.AF_ACTION_LIST");
                // Read after the arguments, so actions from saved state win over those in the
                // arguments.
                if (savedInstanceState != null && savedInstanceState.containsKey("oracle.wcc.intent.extra.AF_ACTION_LIST"))
                	afCustomActions = (ArrayList<AFAction>)savedInstanceState.getSerializable("oracle.wcc.intent.extra.AF_ACTION_LIST");
                viewingPropsForFileParent = arguments.getBoolean("oracle.wcc.intent.extra.EXTRA_VIEWING_PARENT_PROPERTIES", false);
                invokedFromDAM = arguments.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM");
                if (arguments.containsKey("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION"))
                	collectionFolder = (CollectionFolder)arguments.getSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION");
                this.lChatId = arguments.getLong("osn.intent.chat.id", 0);                

                // Requests a fresh copy of the item before the conversations lookup starts.
                getItem();
            	// The cast below requires that items typed "asset" or "content_item" are Asset
            	// instances; otherwise it throws ClassCastException.
            	if(!StringUtils.equals(item.getType(), "asset") && !StringUtils.equals(item.getType(), "content_item"))
            	{
            		GetItemConversationsTask.createAndExecuteTask(item);
            	}
            	else
            	{
                	//Get the conversations for this asset
                	Asset asset = (Asset)item;
                	BaseConversationFragment.log("GetAssetConversationsTask!");
                	// The single task parameter is the asset's language variation set id; the
                	// result comes back to onAsyncTaskResponse or onAsyncTaskError on this
                	// fragment.
                	new GetAssetConversationsTask(this).execute(new String[]{(new String(asset.getARLanguageVariationSetId()))});
            	}
            }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            {
                View view = super.onCreateView(inflater, container, savedInstanceState);

                // The banner appears only when parent properties are shown, and tapping it hides
                // it for this view.
                if(viewingPropsForFileParent)
                {
                    final TextView infoBanner = (TextView)view.findViewById(R.id.file_parent_membership_warning);
                    infoBanner.setVisibility(View.VISIBLE);

                    infoBanner.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            infoBanner.setVisibility(View.GONE);
                        }
                    });
                }

                return view;
            }

        @Override
        protected AbstractTabbedDetailsPagerAdapter createPagerAdapter()
            {
                final FragmentManager fragmentManager = getChildFragmentManager();
                
                // A folder outside the trash gets the folder adapter and an item typed "file" gets
                // the file adapter. Anything else, including a trashed folder not typed "file",
                // gets null.
                if (item.isFolder() && !item.isInTrash())
                	return new FolderDetailsPagerAdapter(fragmentManager, (Folder)item, requestContext);
                else if (StringUtils.equals(item.getType(), "file"))
                	return new FileDetailsPagerAdapter(fragmentManager, (File)item, requestContext, invokedFromDAM, collectionFolder);

                return null;
            }

        protected void getItem()
    	{
            ItemCache itemCache = ItemCache.instance();
            // Type codes passed to ItemCache: 0 for folders, 1 for items typed "file", 3 for
            // everything else.
            int itemType = 0;	//Default value when item isFolder
            if(!item.isFolder())
            {
            	//If file
            	if(StringUtils.equals(item.getType(), "file")) 
            		itemType = 1;
            	else
            		itemType = 3;
            }
            // Looks the item up by its resolved resource id rather than by getId().
            itemCache.getItemAsync(item.getResolvedResourceId(), itemType, 7, requestContext);
    	}
    
		public static String getConversationNameFromItemName(Item item)
		{
			String cvName = "";
			
			// Folders keep their whole name; other items lose path and extension through
			// getBaseName, so "docs/plan.doc" gives "plan".
			if(item.isFolder() == false)
				cvName = FilenameUtils.getBaseName(item.getName());
			else
				cvName = item.getName();
			
			return cvName;
		}		
      	
    	@Override
		public void onAsyncTaskError(int taskResourceTableId, ResultType resultType, Bundle progessIndicatorInfo, Exception caughtException, int errorMessageId)
		{
		    BaseConversationFragment.log("Error getting asset conversation:" + caughtException);
		}

		@Override
		public void onAsyncTaskResponse(int taskResourceTableId, Bundle response)
		{
			// Bundle.getLong returns 0 when the key is missing.
			long cvId = response.getLong("osn.intent.conversation.id");
			String cvName = "";
			
	    	BaseConversationFragment.log("Successfully got conversation id:" + cvId);
			// Only a real Asset typed "asset" gets a name, e.g. "photo.jpg" gives "photo"; every
			// other item keeps the empty name.
			if(StringUtils.equals(item.getType(), "asset") && item instanceof Asset){
				Asset asset = (Asset)item;
				cvName = FilenameUtils.removeExtension(asset.getName());
				BaseConversationFragment.log("Asset conversation name!" + cvName); 
			}
			setConversationInfoAndAdjustTabBar(cvId, cvName, lChatId);
		}
		
		private void setConversationInfoAndAdjustTabBar(long convId, String convName, long lChatId){
			// pagerAdapter is inherited and must already exist when conversation info arrives.
			pagerAdapter.setConversationIdAndName(convId, convName, lChatId);

			// When opened on tab 2, the switch waits until the conversation is set, so the tab has
			// something to show.
			if(initialTabId == 2){
				//Now the conversation is set, display it
    	        goToTab(initialTabId);
			}
			
			if(!fragmentDisplayedInOwnActivity)
				adjustTabVisibilityIfOnlyOneTab();
		}
		
		private void updatePagerWithAFActions()
        {
            if(afCustomActions != null)
            {
                FragmentPagerAdapter fragmentPagerAdapter = getPagerAdapter();
                // Only adapters that support custom actions receive the list; for any other
                // adapter the list is kept but not applied.
                if(fragmentPagerAdapter != null && fragmentPagerAdapter instanceof AbstractTabbedDetailsWithCustomActionsPagerAdapter)
                {
                    if(afCustomActions != null)
                    {
                        ((AbstractTabbedDetailsWithCustomActionsPagerAdapter)fragmentPagerAdapter).setActions(afCustomActions);
                    }
                }
            }
        }
        
		@Override
		protected String getPropertiesCoachMarkPreferenceKey() {
			String preferenceKey;
				
			// Anything that is not a file, folders included, uses the folder tutorial key.
			if (item.isFile()) {
				preferenceKey = InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PROPERTIES_TUTORIAL.getId();
			} else {
				preferenceKey = InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FOLDER_PROPERTIES_TUTORIAL.getId();
			}
			
			return preferenceKey;
		}
	}
