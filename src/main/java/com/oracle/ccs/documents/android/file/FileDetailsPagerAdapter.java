/*
 * Builds the ordered tab list for a file's details pager and maps each position to a title and a
 * fragment. The constructor fills tabs, which maps position to tab type. It always starts with the
 * properties tab, then adds links and version history only for non-public-link access to items of
 * type "file", and version history also needs the DOWNLOAD capability. getPageTitle and getItem
 * both look up the type by position, fall back to the base class's custom-action methods for other
 * types, and pass the DAM flag and collection folder on to the fragments they create.
 */
package com.oracle.ccs.documents.android.file;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.AbstractTabbedDetailsWithCustomActionsPagerAdapter;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.item.ConversationFragment;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.LinksFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;

public final class FileDetailsPagerAdapter extends AbstractTabbedDetailsWithCustomActionsPagerAdapter {

	protected CollectionFolder collectionFolder;
	private boolean invokedFromDAM;

	public FileDetailsPagerAdapter(FragmentManager fm, File file,  RequestContext requestContext, boolean isInvokedFromDAM, CollectionFolder collectionFolder) {
		super(fm, requestContext);
		this.file = file;
		this.invokedFromDAM = isInvokedFromDAM;
		this.collectionFolder = collectionFolder;
		// showDetailsTab gates the links tab, not the properties tab, which always sits at
		// position 0.
		boolean showDetailsTab = !ItemActions.isPublicLinkAccess(requestContext) && "file".equals(file.getType());
		boolean showVHTab = file.getCapability(CapabilityEnum.DOWNLOAD) && !ItemActions.isPublicLinkAccess(requestContext) && "file".equals(file.getType());

		// Positions are packed with tabCount++, so skipped tabs leave no gaps. A downloadable file
		// opened normally gives 0 details, 1 links and 2 version history, while public-link access
		// gives only position 0.
		tabs.put(0, detailsTab);
		tabCount = 1;
		if(showDetailsTab) {
			tabs.put(tabCount++, linksTab);
		}
		if(showVHTab) {
			tabs.put(tabCount++, versionHistoryTab);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence pageTitle = null;
		Integer tabType = tabs.get(position);
		switch(tabType) {
		case detailsTab:
			pageTitle = ContentApplication.appCtx().getString(R.string.item_properties_properties_tab);
			break;
		case linksTab:
			pageTitle = ContentApplication.appCtx().getString(R.string.item_properties_links_tab);
			break;
		case versionHistoryTab:
			pageTitle = ContentApplication.appCtx().getString(R.string.item_properties_vh_tab_cloud);
			break;
		case conversationsTab:
			pageTitle = ContentApplication.appCtx().getString(R.string.osn_conversation_fragment);
			break;
		default:
			pageTitle = getCustomActionTabTitle(tabType);
			break;
		}
		return pageTitle;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		Integer tabType = tabs.get(position);
		switch(tabType) {
		case detailsTab:
			fragment = FilePropertiesFragment.newInstance(file, requestContext, invokedFromDAM, collectionFolder);
			break;
		case conversationsTab:
			// The conversation fields come from the base adapter. This constructor never adds
			// conversationsTab, so this case runs only if other code puts that type into tabs.
			fragment = ConversationFragment.newInstance(conversationId, lChatId, conversationName, false, file, null, null);
			break;
		case linksTab:
			fragment = LinksFragment.newInstance(file);
			break;
		case versionHistoryTab:
			fragment = VersionHistoryFragment.newInstance(file, invokedFromDAM, collectionFolder);
			break;
		default:
			fragment = getCustomActionTabFragment(tabType, file);
			break;
		}
		return fragment;
	}


	private final File file;

	/**
	 * This is a tab-type id, not a position: without links, version history sits at position 1 yet
	 * keeps type 3.
	 */
	public static final int VERSION_HISTORY = 3;

	// Tab types, as in FolderDetailsPagerAdapter; the public ids select the initial tab.
	private static final int detailsTab = PROPERTIES;
	private static final int linksTab = LINKS;
	private static final int conversationsTab = CONVERSATION;
	private static final int versionHistoryTab = VERSION_HISTORY;
	
	@Override
	protected int getConversationTabId() {
		// Exposes the conversation tab type to the base class.
		return conversationsTab;
	}
	
}
