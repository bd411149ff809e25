/*
 * Supplies the tabs of an asset's details pager by mapping each pager position through the
 * inherited tabs table to a tab id, then building the title and fragment for that id. The
 * constructor registers only the properties tab (id 0), so the conversation (id 2) and CaaS
 * properties (id 3) branches are reached only when those ids are in the table.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.AbstractTabbedDetailsPagerAdapter;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.ar.CAASItemPropertiesFragment;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.item.ConversationFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Asset;

public final class AssetDetailsPagerAdapter extends AbstractTabbedDetailsPagerAdapter {
	public static final int CAAS_PROPERTIES = 3;
	private final Asset asset;

	public AssetDetailsPagerAdapter(final FragmentManager fm, final Asset asset, RequestContext requestContext) {
		super(fm, requestContext);
		this.asset = asset;
		// Position 0 maps to tab id 0, the properties tab; tabCount has to match the number of
		// entries placed in tabs.
		tabs.put(0, 0);
		tabCount = 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (tabs.get(position)) {
			case 0:
				return ContentApplication.appCtx().getString(R.string.item_properties_properties_tab);
			case CAAS_PROPERTIES:
				return "CAAS Properties";
			case 2:
				return ContentApplication.appCtx().getString(R.string.osn_conversation_fragment);
			default:
				// Any tab id not handled here gets a null title.
				return null;
		}
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		switch (tabs.get(position)) {
			case 0:
				fragment = AssetPropertiesFragment.newInstance(asset, requestContext);
				break;
			case CAAS_PROPERTIES:
				// forces ThumbnailKey initialization
				new ThumbnailKey(asset);
				fragment = CAASItemPropertiesFragment.newInstance(asset.getARCaaSGUID());
				break;
			case 2:
				// The conversation id, chat id and name come from fields inherited from the base
				// adapter.
				fragment = ConversationFragment.newInstance(conversationId, lChatId, conversationName, false, asset, null, null);
				break;
		}
		// An unknown tab id leaves the fragment null.
		return fragment;
	}

	@Override
	protected int getConversationTabId() {
		// This has to match the case 2 branches in getPageTitle and getItem so that the inherited
		// conversation handling targets the right tab.
		return 2;
	}

}
